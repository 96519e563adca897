package io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceHandler {

  private static final String RESOURCE = "/";
  private static final String FILE = "file:///";
  private static final String HTTP = "http://";
    
  public ResourceHandler() {
  }

  /**
   * getResourceAsStream gives null for a missing resource, so close throws NullPointerException
   * and the catch turns that into false. An existing resource is opened and closed only to test
   * for it.
   */
  public boolean resourceExists(String resource) {
    try {
      InputStream byteInput = getClass().getResourceAsStream(resource);
      byteInput.close();
      return true;
    } catch (Exception ioProblem) {
      return false;
    }
  }


  public String loadResourceAsString(String resource) {
    try {
      if (resource.startsWith(RESOURCE)) {
        return loadResourceFromInputStream(getClass().getResourceAsStream(resource));
      } else if (resource.startsWith(FILE)) {
        return FileHandler.fileGet(resource);
      } else if (resource.startsWith(HTTP)) {
          return HttpHandler.getResponseFromURL(resource);
      } else {
        return null;
      }
    } catch (Exception ioProblem) {
      System.err.println("Could not read resource: " + resource + " because of " + ioProblem.getMessage());
      return null;
    }
  }
  
  /**
   * Prints each requested name to standard output before loading.
   */
  public byte[] loadResourceAsByteArray(String resource) {
      System.out.println("getByteArray:" + resource);
      try {
      if (resource.startsWith(RESOURCE)) {
        // A missing JAR resource gives a null stream. The read then fails, is rethrown as
        // IOException, and the catch below prints the error and returns null.
        return getBytesFromInputStream(getClass().getResourceAsStream(resource));
      } else if (resource.startsWith(FILE)) {
        return getBytesFromInputStream(FileHandler.fileGetAsStream(resource));
      } else if (resource.startsWith(HTTP)) {
          return HttpHandler.getByteArrayFromURL(resource);
      } else {
        return null;
      }
      } catch (Exception ioProblem) {
        System.err.println("Could not read resource: " + resource + " because of " + ioProblem.getMessage());
        return null;
      }    
  }
  
  /**
   * Unlike the HttpHandler copy, this version flushes once after the loop. The DataOutputStream
   * adds no framing, so the bytes match the input exactly.
   */
  private static byte[] getBytesFromInputStream(InputStream dis) throws IOException {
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
                }
                strmDataType.flush();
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
 

  /**
   * Decodes with the platform default encoding and closes the stream once it is read.
   */
  private String loadResourceFromInputStream(InputStream byteInput) throws IOException {
    InputStreamReader characterInput = new InputStreamReader(byteInput);
    char[] buffer = new char[32];
    int count;
    StringBuffer stringBuffer = new StringBuffer();
    while ((count = characterInput.read(buffer, 0, buffer.length)) > -1) {
      stringBuffer.append(buffer, 0, count);
    }
    characterInput.close();
    return stringBuffer.toString();
  }
}
