/*
 * Keeps the program's settings as one in-memory properties object, persisted as "key=value"
 * records through RMSHandler and seeded from the bundled conf.properties. initProperties reads the
 * stored records, or, when the store is empty, loads the defaults, writes them and copies the map
 * image and map source resources into the store. resetProperties does the same whether or not the
 * store is empty. getProperty and setProperty work only after initProperties, resetProperties or
 * getPropertiesFromString has set the properties, and setProperty changes memory only until
 * saveProperties is called.
 */
package manager;

import dataholder.Properties;

import io.RMSHandler;
import io.ResourceHandler;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public class PropertyManager {

	public static final String MAP_SOURCE="mapsource";
	public static final String MAP_IMAGE="mapimage";
	public static final String MP3_SERVER="mp3server";
	public static final String REMOTE_SERVER="remoteserver";
	public static final String LOCAL_MP3_DIRECTORY="localmp3directory";
	public static final String PLAYLIST_NAME="playlistname";
	public static final String MODE="mode";
	public static final String LANGUAGE="language";
	public static final String RANDOMIZE_UNIT_ITEMS="randomizeunititems";
	
	private static final String CONFIG_PROPERTIES="/resources/conf.properties";
	
	private RMSHandler rms;
	private ResourceHandler r;
	private dataholder.Properties p;
	/**
	 * Holds the text of the most recently loaded resource; every loadPropertiesFromResource call
	 * overwrites it, including the language load.
	 */
	private String strProperties;
	
	public PropertyManager() {
		rms=new RMSHandler();
		r=new ResourceHandler();
	}

	public void initProperties() throws RecordStoreException {
		if (rms.isEmpty()) {
			try {
				loadDefaultProperties();
				saveProperties();
				saveResourcesToRMS();
			}
			catch(Exception ex) {};
		}
		else {	
			Vector v=rms.getRecords();
			p=convertVectorToProperties(v);
		}
	}

	public void resetProperties() throws RecordStoreException {
		loadDefaultProperties();
		saveProperties();
		saveResourcesToRMS();		
	}

	public void saveProperties() throws RecordStoreException {
		rms.storeRecords(p.convertToVector());
	}
	
	public String getProperty(String key) {
		return p.getProperty(key);
	}
	
	public void setProperty(String key,String value) {
		p.setProperty(key, value);
	}
	
	public dataholder.Properties loadPropertiesFromResource(String resource) {
		strProperties=r.loadResourceAsString(resource);
		return convertStringToProperties(strProperties);
	}
	
	public void getPropertiesFromString(String str) {
		p=convertStringToProperties(str);
	}
	
	private void loadDefaultProperties() {
		p=loadPropertiesFromResource(CONFIG_PROPERTIES);
	}
	
	/**
	 * The settings named by MAP_IMAGE and MAP_SOURCE serve as resource paths, and the image is
	 * added before the source, so storeResources receives them in that order.
	 */
	public void saveResourcesToRMS() throws RecordStoreException {
		Vector resources=new Vector();
		resources.addElement(r.loadResourceAsByteArray(getProperty(MAP_IMAGE)));
		resources.addElement(r.loadResourceAsByteArray(getProperty(MAP_SOURCE)));
		rms.storeResources(resources);
	}
	
	private dataholder.Properties convertStringToProperties(String strProperties) {
		int offset=0;
		// A missing text gives no properties.
		if (strProperties==null) return null;
		dataholder.Properties properties=new dataholder.Properties();
		// Every line, the first and the last too, is read between two newlines.
		strProperties="\n"+strProperties+"\n";
		
		// Each pass takes one line; a pass that starts at the final newline would take no text.
		while (offset<(strProperties.length()-1)) {
			// Java evaluates the arguments left to right: the start uses the old offset, then
			// offset moves to the next newline. Each line therefore keeps its leading newline, so
			// "a=1\nb=2" yields "\na=1" and then "\nb=2".
			String line=strProperties.substring(offset, offset=strProperties.indexOf("\n",offset+1));
			// Index 0 always holds the newline, so this skips any line that contains "#" anywhere
			// and any line that has no "=".
			if (line.indexOf("#")<=0 && line.indexOf("=")>=0) {
				int eq=line.indexOf("=");
				// substring(1, eq) drops the leading newline, and only the first "=" splits the
				// line, so "a=b=c" gives key "a" and value "b=c".
				properties.setProperty(line.substring(1, eq),line.substring(eq+1));
			}
		}
		return properties;
	}

	private dataholder.Properties convertVectorToProperties(Vector v) {
		int c;
		String sElement;
		dataholder.Properties p=new dataholder.Properties();
		
		for (int i=0;i<v.size();i++) {
			sElement=(String)v.elementAt(i);
			// Each stored record must contain "=" and is split at its first one, as in the text
			// parser.
			c=sElement.indexOf("=");
			p.setProperty(sElement.substring(0,c),sElement.substring(c+1));
		}
		return p;
	}
	
}
