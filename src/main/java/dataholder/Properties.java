/*
 * Keeps an ordered list of key/value string pairs, held as inner Property objects in a Vector and
 * looked up by linear scan on exact key equality. setProperty drops any earlier entry with the
 * same key and appends the new pair at the end, so writing a key moves it to the last index. The
 * index-based accessors and convertToVector walk the list in that order.
 */
package dataholder;

import java.util.Vector;

public class Properties {
    
    Property p;
    Vector properties = new Vector();
    
    /** Creates a new instance of Properties */
    public Properties() {
    }
    
    /**
     * Returns the value of the first entry whose key equals key, or null when no entry matches.
     */
    public String getProperty(String key) {
        for (int i = 0; i < properties.size(); i++) {
            if (((Property) properties.elementAt(i)).getKey().equals(key)) {
                return ((Property) properties.elementAt(i)).getValue();
            }
        }
        return null;
    }
    
    /**
     * Matching entries are removed first, then the new pair is appended. For example, with a=1
     * then b=2 stored, setting a=3 leaves the order b=2, a=3.
     */
    public void setProperty(String key, String value) {
        for (int i = 0; i < properties.size(); i++) {
            if (((Property) properties.elementAt(i)).getKey().equals(key)) {
                properties.removeElementAt(i);
            }
        }
        p = new Property(key, value);
        properties.addElement(p);
    }
    
    public int size() {
        return properties.size();
    }
    
    /**
     * Index i runs from 0 to size() - 1; an index outside that range throws from Vector.elementAt.
     */
    public String getKeyAt(int i) {
        return ((Property) properties.elementAt(i)).getKey();
    }
    
    public String getValueAt(int i) {
        return ((Property) properties.elementAt(i)).getValue();
    }
    
    /**
     * Builds one "key=value" string per entry in list order, so key "a" with value "1" gives
     * "a=1".
     */
    public Vector convertToVector() {
        Vector v = new Vector();
        for (int i = 0; i < properties.size(); i++) {
            v.addElement(((Property) properties.elementAt(i)).getKey() + "="
                    + ((Property) properties.elementAt(i)).getValue());
        }
        return v;
    }
    
    class Property {
        
        private String key;
        private String value;
        
        /**
         * Creates a new instance of Property
         */
        public Property(String key, String value) {
            this.key = key;
            this.value = value;
        }
        
        public String getKey() {
            return key;
        }
        
        public void setKey(String key) {
            this.key = key;
        }
        
        public String getValue() {
            return value;
        }
        
        public void setValue(String value) {
            this.value = value;
        }
    }
}
