/*
 * Fetches data over HTTP through the MIDP Connector. getResponseFromURL and getByteArrayFromURL
 * open a connection and require status 200. They pass the input stream to a private reader that
 * drains it into a String or a byte array and closes it, and their own finally closes the
 * connection. Building an instance starts a background thread whose run encodes spaces in the URL,
 * opens a connection and an input stream, then closes both, swallowing every error.
 */
package io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import utils.StringUtils;

public class HttpHandler implements Runnable {

    private String strUrl = "";

    /**
     * strUrl is assigned before start, so the new thread sees the URL; run begins as soon as the
     * constructor returns.
     */
    public HttpHandler(String strUrl) {
        this.strUrl = strUrl;
        Thread t = new Thread(this);
        t.start();
    }

    public void run() {
        HttpConnection hcon = null;
        DataInputStream dis = null;
        try {
            // Each space becomes %20, so "a b" turns into "a%20b"; no other character is escaped.
            strUrl = StringUtils.replace(strUrl, " ", "%20");
            hcon = (HttpConnection) Connector
                    .open(strUrl);            
            dis = new DataInputStream(hcon.openInputStream());

        } catch (Exception e) {
        } finally {
            try {
                if (hcon != null) {
                    hcon.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Only HTTP 200 yields a body; any other status throws IOException. The connection is closed
     * on every path.
     */
    public static String getResponseFromURL(String url) throws IOException {

        HttpConnection conn = (HttpConnection) Connector.open(url);
        try {
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                return HttpHandler.getStringFromInputStream(conn.openDataInputStream());
            } else {
                throw new IOException();
            }
        } finally {
            conn.close();
        }

    }

    /**
     * Follows the same flow as getResponseFromURL but returns the raw body bytes with no character
     * decoding.
     */
    public static byte[] getByteArrayFromURL(String url) throws IOException {

        HttpConnection conn = (HttpConnection) Connector.open(url);
        try {
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                return HttpHandler.getBytesFromInputStream(conn.openDataInputStream());
            } else {
                throw new IOException();
            }
        } finally {
            conn.close();
        }

    }

    /**
     * Decodes the stream with the platform default encoding, 32 characters per read until -1. Any
     * failure while reading or closing becomes an IOException without message or cause, and the
     * stream is closed on every path.
     */
    private static String getStringFromInputStream(DataInputStream dis) throws IOException {
        StringBuffer stringBuffer = null;
        try {
            InputStreamReader characterInput =
                    new InputStreamReader(dis);
            char[] buffer = new char[32];
            int count;
            stringBuffer = new StringBuffer();
            while ((count =
                    characterInput.read(buffer, 0, buffer.length)) > -1) {
                stringBuffer.append(buffer, 0, count);
            }
        } catch (Exception e) {
            throw new IOException();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException ioe) {
                throw new IOException();
            }
        }
        return stringBuffer.toString();
    }
    
    
  /**
   * Copies the stream in 32-byte chunks into an in-memory buffer until read returns -1, so the
   * result grows to the full body length. An empty body gives a zero-length array.
   */
  private static byte[] getBytesFromInputStream(DataInputStream dis) throws IOException {
    ByteArrayOutputStream strmBytes = null;
    DataOutputStream strmDataType = null;
    byte[] record = null;
    try {
            strmBytes = new ByteArrayOutputStream();
            strmDataType = new DataOutputStream(strmBytes); 
            byte[] buffer = new byte[32];
            int count;
            while ((count =
                    dis.read(buffer, 0, buffer.length)) > -1) {
                strmDataType.write(buffer, 0, count);
                strmDataType.flush();
            }
            // The array is copied out before reset clears the buffer, so the reset does not touch
            // the returned bytes.
            record = strmBytes.toByteArray();
            strmBytes.reset();
    } catch (Exception e) {
            throw new IOException();
    } finally {
      try {
        if (dis != null) {
          dis.close();
        }
      } catch (IOException ioe) {
        throw new IOException();
      }
    }
    return record;
  }
}
