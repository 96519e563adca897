/*
 * Persists data in two MIDP record stores: one named by DEFAULT_RMS_NAME holds strings, and one
 * named by DEFAULT_RMS_RESOURCES holds raw byte arrays. storeRecords and storeResources delete
 * their store and rebuild it from a Vector, and the readers fetch records by integer ID from those
 * rebuilt stores. Each public method opens a store and closes it again before returning, so the rs
 * and rsResources fields only carry the handle within one call. Reads turn bytes into text one
 * char per byte rather than through a charset.
 */
package io;

import dataholder.Properties;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RMSHandler {

    private RecordStore rs;
    private RecordStore rsResources;
    private static final String DEFAULT_RMS_NAME = "som";
    private static final String DEFAULT_RMS_RESOURCES = "somresources";
    public static final int MAP_IMAGE = 1;
    public static final int MAP_SOURCE = 2;

    public RMSHandler() {
    }

    /**
     * Replaces the whole resource store: the old one is deleted, so record IDs restart at 1 and
     * follow the order of records. A store that cannot be deleted, such as one still open, throws.
     */
    public void storeResources(Vector records) throws RecordStoreException {
        try {
            RecordStore.deleteRecordStore(DEFAULT_RMS_RESOURCES);
        } catch (RecordStoreNotFoundException ignore) {
        }
        rsResources =
                RecordStore.openRecordStore(DEFAULT_RMS_RESOURCES, true);
        byte[] data;
        try {
            for (int i = 0; i < records.size(); i++) {
                data = (byte[]) records.elementAt(i);
                rsResources.addRecord(data, 0, data.length);
            }
        } finally {
            rsResources.closeRecordStore();
        }

    }

    /**
     * Returns null when the store is missing, the ID is invalid or any other error occurs, so a
     * missing record and a failure look the same to the caller. The store is closed before the
     * result is returned.
     */
    public byte[] loadResource(int i) throws RecordStoreException {
        try {
            rsResources = RecordStore.openRecordStore(DEFAULT_RMS_RESOURCES, false);
            try {
                return rsResources.getRecord(i);
            } finally {
                rsResources.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives the byte length of record i, or -1 on any failure such as a missing store or an
     * unknown ID.
     */
    public int getResourceSize(int i) throws RecordStoreException {
        try {
            rsResources = RecordStore.openRecordStore(DEFAULT_RMS_RESOURCES, false);
            try {
                return rsResources.getRecordSize(i);
            } finally {
                rsResources.closeRecordStore();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The store is closed before decoding because only the bytes are needed after that. Each byte
     * maps to the char of the same value 0–255, so multibyte text is not decoded.
     */
    public String loadResourceToString(int i) throws RecordStoreException {
        try {
            rsResources = RecordStore.openRecordStore(DEFAULT_RMS_RESOURCES, false);
            byte[] bResource;
            try {
                bResource = rsResources.getRecord(i);
            } finally {
                rsResources.closeRecordStore();
            }
            return bytesToString(bResource, bResource.length);
        } catch (Exception e) {
            System.err.println("RMS:" + e.getMessage());
            return null;
        }
    }

    /**
     * Tries to open the record store to see whether it is missing
     * @return true if the record store cannot be opened
     */
    public boolean isEmpty() {
        try {
            rs = RecordStore.openRecordStore(DEFAULT_RMS_NAME, false);
            closeRS();
        } catch (RecordStoreException ex) {
            return true;
        }
        return false;
    }

    /**
     * Tries every ID from 1 up to the next ID the store would assign. IDs of deleted records throw
     * InvalidRecordIDException and are skipped, so gaps do not end the loop. For example, with
     * records 1 and 3 left and next ID 4, IDs 1, 2 and 3 are tried and two strings come back.
     */
    public Vector getRecords() throws RecordStoreException {
        Properties p = new Properties();
        Vector records = new Vector();
        openRS();
        int lastID = rs.getNextRecordID();
        int size;
        byte[] data;
        for (int i = 1; i < lastID; i++) {
            try {
                size = rs.getRecordSize(i);
                data = new byte[size + 1];
                rs.getRecord(i, data, 0);
                records.addElement(bytesToString(data, size));
            } catch (InvalidRecordIDException ignore) {
            }
        }
        closeRS();
        return records;
    }

    /**
     * Bytes come from String.getBytes in the platform default encoding, while getRecords maps each
     * stored byte back to one char.
     */
    public void storeRecords(Vector records) throws RecordStoreNotOpenException, RecordStoreException {
        // Deleting first leaves the new store holding only the given records. A delete that fails,
        // for example because no store exists yet, is ignored.
        deleteRecordStore();
        createRS();
        byte[] data;
        try {
            for (int i = 0; i < records.size(); i++) {
                data = ((String) records.elementAt(i)).getBytes();
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            closeRS();
        }
    }

    private void createRS() throws RecordStoreException {
        rs = RecordStore.openRecordStore(DEFAULT_RMS_NAME, true);
    }

    private void openRS() throws RecordStoreException {
        rs = RecordStore.openRecordStore(DEFAULT_RMS_NAME, false);
    }

    /**
     * Close errors are swallowed so that cleanup never throws. MIDP counts opens per store, so
     * each openRecordStore here is paired with one close.
     */
    private void closeRS() {
        try {
            rs.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
            ;
        } catch (RecordStoreException ex) {
            ;
        }
    }

    private void deleteRecordStore() {
        try {
            RecordStore.deleteRecordStore(DEFAULT_RMS_NAME);
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads only the first size bytes, so the buffer may be longer than size. The & 0xFF keeps
     * bytes 128–255 positive: byte -61 becomes char 195 instead of a sign-extended value.
     */
    private String bytesToString(byte[] data, int size) {
        if (size == 0) {
            return "";
        }
        StringBuffer charLine = new StringBuffer();
        char b;
        for (int i = 0; i < size; i++) {
            b = (char) (data[i] & 0xFF);
            charLine.append(b);
        }
        return charLine.toString();
    }
}
