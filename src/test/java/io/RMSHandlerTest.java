/*
 * Checks the record store layer inside a running emulated MIDlet suite. Settings records are
 * stored as a list of strings and read back in the same order. Resources are stored as a list of
 * byte arrays and read one at a time by a number. When the resource store is held open elsewhere,
 * storing fails instead of adding to it. All three tests share the stores of the one suite started
 * before them.
 */
package io;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import midlet.Emulator;

import org.junit.BeforeClass;
import org.junit.Test;

public class RMSHandlerTest {

    @BeforeClass
    public static void startAnEmulator() throws Exception {
        // @BeforeClass runs once for the class, so each test sees whatever records the earlier
        // tests left in the suite's stores.
        Emulator.start("midlet.LoadSettings"); // gives the record stores a running suite
    }

    @Test
    public void recordsAreStoredInOrderAndReplaceTheOldOnes() throws Exception {
        RMSHandler rms = new RMSHandler();
        Vector records = new Vector();
        records.addElement("mode=2");
        records.addElement("language=en");
        records.addElement("remoteserver=http://localhost:8765/play?url=");
        rms.storeRecords(records);
        assertEquals(records, rms.getRecords());

        // With the first record removed, reading back must give exactly the two that remain, so
        // storeRecords replaces the earlier list rather than appending to it.
        records.removeElementAt(0);
        rms.storeRecords(records);
        assertEquals(records, rms.getRecords());
    }

    @Test
    public void resourcesAreAddressedFromOneAndAMissingOneGivesNullAndMinusOne() throws Exception {
        RMSHandler rms = new RMSHandler();
        Vector resources = new Vector();
        resources.addElement(new byte[] {1, 2, 3});
        resources.addElement("4\n4\n".getBytes());
        rms.storeResources(resources);
        // MAP_IMAGE reads the first stored array and MAP_SOURCE the second.
        assertArrayEquals(new byte[] {1, 2, 3}, rms.loadResource(RMSHandler.MAP_IMAGE));
        assertEquals(3, rms.getResourceSize(RMSHandler.MAP_IMAGE));
        assertEquals("4\n4\n", rms.loadResourceToString(RMSHandler.MAP_SOURCE));
        // Each missing read leaves the store closed, so storing again replaces the records.
        assertNull(rms.loadResource(3));
        rms.storeResources(resources);
        // Only two resources are stored, so number 3 is missing and its size is reported as -1.
        assertEquals(-1, rms.getResourceSize(3));
        rms.storeResources(resources);
        assertNull(rms.loadResourceToString(3));
        rms.storeResources(resources);
        assertNull(rms.loadResource(3));
    }

    @Test
    public void resourcesThatCannotReplaceAnOpenStoreFailInsteadOfBeingAppended() throws Exception {
        Vector resources = new Vector();
        resources.addElement(new byte[] {1});
        new RMSHandler().storeResources(resources);
        // Opening with false does not create the store; this handle stays open so the next
        // storeResources cannot replace the store.
        RecordStore open = RecordStore.openRecordStore("somresources", false);
        try {
            new RMSHandler().storeResources(resources);
            fail("stored into the open store");
        } catch (RecordStoreException expected) {
            // The count is still 1 after the failure, so the earlier record was neither deleted
            // nor added to.
            assertEquals(1, open.getNumRecords());
        } finally {
            open.closeRecordStore();
        }
    }
}
