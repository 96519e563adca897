/*
 * Reads files through a FileConnection opened on a file URL supplied by the caller. fileGet reads
 * the whole content as text in the platform default encoding, fileGetAsStream returns the opened
 * input stream, and fileExists reports whether the target exists. Each method opens its own
 * connection and closes it in a finally block. fileGet and fileGetAsStream report any failure as a
 * plain IOException with no message or cause, while fileExists reports it as false.
 */
package io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileHandler {
    
    /**
     * Reads 32 characters at a time and appends each chunk until read returns -1, so content of
     * any length is collected.
     */
    public static String fileGet(String strResource) throws IOException {
        DataInputStream dis = null;
        FileConnection fc = null;
        StringBuffer stringBuffer = null;
        try {
            fc = (FileConnection) Connector
                    .open(strResource);
            dis = new DataInputStream(fc.openInputStream());
            InputStreamReader characterInput =
                    new InputStreamReader(dis);
            char[] buffer = new char[32];
            int count;
            stringBuffer = new StringBuffer();
            while ((count =
                    characterInput.read(buffer, 0, buffer.length))
                    > -1) {
                stringBuffer.append(buffer, 0, count);
            }
        } catch (Exception e) {
            // Any failure is rethrown as a message-less IOException, including a URL that does not
            // yield a FileConnection, which fails the cast with ClassCastException.
            throw new IOException();
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException ioe) {
                throw new IOException();
            }
        }
        return stringBuffer.toString();
    }
    
    public static DataInputStream fileGetAsStream(String strResource) throws IOException {
        DataInputStream dis = null;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector
                    .open(strResource);
            dis = new DataInputStream(fc.openInputStream());
            return dis;
        } catch (Exception e) {
            throw new IOException();
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
                
            } catch (IOException ioe) {
                throw new IOException();
            }
        }        
    }
       
    
  /**
   * Returns false instead of throwing when the URL cannot be opened or checked. A failure on close
   * also yields false and overrides an earlier true, because a return in finally replaces the
   * return from try.
   */
  public static boolean fileExists(String strResource)
  {
    FileConnection fc = null;
    try {
            fc = (FileConnection) Connector
                    .open(strResource);
            return fc.exists();
    } catch (Exception e) {
            return false;
    } finally {
      try {
        if (fc != null)
        {
          fc.close();
        }
      } catch (IOException ioe) {
        return false;
      }
    }
  }
  
}
