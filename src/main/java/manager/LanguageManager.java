/*
 * Loads the user-interface texts for the configured language and exposes them as public string
 * fields for the rest of the program to read. The constructor asks the given PropertyManager for
 * its language setting, then loads the matching properties resource through that same manager. It
 * copies one entry into each field, and each field reads the key spelled exactly like its own
 * name. The PropertyManager must already hold its settings, because reading the language goes
 * through its in-memory properties.
 */
package manager;

import dataholder.Properties;

/**
 * The fields are filled only once, in the constructor; if the language resource cannot be read,
 * they all stay null.
 */
public class LanguageManager {
	public String COMMAND_EXIT;
	public String COMMAND_OK;
	public String COMMAND_LOAD;
	public String COMMAND_CANCEL;

	public String LABEL_DEFAULT;
	public String LABEL_URL;
	public String LABEL_SETTINGS;
	public String LABEL_EXAMPLE;
	public String LABEL_PREDEFINED_URL;
	public String LABEL_PREDEFINED_FILE;
	public String LABEL_PREDEFINED_EXAMPLE;
	public String LABEL_RESTORE_DEFAULT;
	public String LABEL_MAP_IMAGE;
	public String LABEL_MAP_SOURCE;
	public String LABEL_MP3_SERVER;
	public String LABEL_REMOTE_SERVER;
	public String LABEL_LOCAL_MP3_DIRECTORY; 
	public String LABEL_MODE;
	public String LABEL_MODE_LIVE;
	public String LABEL_MODE_DEMO;
	public String LABEL_MODE_REMOTE;
	
	public String LABEL_RANDOM_PLAYLIST;
	public String LABEL_RANDOM;
	public String LABEL_ORDERED;

	public String TOOLTIP_STARTUP;
	public String TOOLTIP_PENCIL;
	public String TOOLTIP_PLAYLIST;
	public String TOOLTIP_DELETE;
	public String TOOLTIP_RANDOMIZE;
	public String TOOLTIP_RUBBER;
	public String TOOLTIP_PENCIL_START;

	public String FORM_LOAD_SETTINGS;
	public String FORM_RESTORE_SETTINGS;
	public String FORM_CHANGE_SETTINGS;
	public String FORM_IMPORT_SETTINGS;



	public String ALERT_SUCCESS;
	public String ALERT_ERROR;

	public String MESSAGE_SETTINGS_LOADED;
	public String MESSAGE_SETTINGS_RESTORED;
	public String MESSAGE_SETTINGS_STORE_ERROR;
	public String MESSAGE_SETTINGS_STORED;
	public String MESSAGE_RMS_NO_ACCESS;
	public String MESSAGE_RESOURCE_NOT_FOUND;

	public LanguageManager(PropertyManager pm) {
		
		// The language value becomes the file name, so a setting of "en" leads to
		// "/resources/en.properties".
		String sResources="/resources/"+pm.getProperty(PropertyManager.LANGUAGE)+".properties";
		// This call also overwrites the manager's stored text of the last loaded resource. It
		// returns null when no text comes back for the resource.
		dataholder.Properties p=pm.loadPropertiesFromResource(sResources);
		// On a null result every field keeps its default null, so callers reading a text must
		// allow for null.
		if (p!=null) {
			// The keys are literal strings that match the field names, so renaming a field does
			// not change the key it reads; the key text and the resource entries must be kept in
			// step.
			COMMAND_EXIT=p.getProperty("COMMAND_EXIT");
			COMMAND_OK=p.getProperty("COMMAND_OK");
			COMMAND_LOAD=p.getProperty("COMMAND_LOAD");
			COMMAND_CANCEL=p.getProperty("COMMAND_CANCEL");
	
			LABEL_DEFAULT=p.getProperty("LABEL_DEFAULT");
			LABEL_URL=p.getProperty("LABEL_URL");
			LABEL_EXAMPLE=p.getProperty("LABEL_EXAMPLE");
			LABEL_SETTINGS=p.getProperty("LABEL_SETTINGS");
	
			LABEL_PREDEFINED_URL=p.getProperty("LABEL_PREDEFINED_URL");
			LABEL_PREDEFINED_FILE=p.getProperty("LABEL_PREDEFINED_FILE");
			LABEL_PREDEFINED_EXAMPLE=p.getProperty("LABEL_PREDEFINED_EXAMPLE");
	
			LABEL_RESTORE_DEFAULT=p.getProperty("LABEL_RESTORE_DEFAULT");
			LABEL_MAP_IMAGE=p.getProperty("LABEL_MAP_IMAGE");
			LABEL_MAP_SOURCE=p.getProperty("LABEL_MAP_SOURCE");
			LABEL_MP3_SERVER=p.getProperty("LABEL_MP3_SERVER");
	
			LABEL_REMOTE_SERVER=p.getProperty("LABEL_REMOTE_SERVER");
			LABEL_LOCAL_MP3_DIRECTORY=p.getProperty("LABEL_LOCAL_MP3_DIRECTORY");
			LABEL_MODE=p.getProperty("LABEL_MODE");
			LABEL_MODE_LIVE=p.getProperty("LABEL_MODE_LIVE");
			LABEL_MODE_DEMO=p.getProperty("LABEL_MODE_DEMO");
			LABEL_MODE_REMOTE=p.getProperty("LABEL_MODE_REMOTE");
	
			LABEL_RANDOM_PLAYLIST=p.getProperty("LABEL_RANDOM_PLAYLIST");
			LABEL_RANDOM=p.getProperty("LABEL_RANDOM");
			LABEL_ORDERED=p.getProperty("LABEL_ORDERED");
	
			
			TOOLTIP_STARTUP=p.getProperty("TOOLTIP_STARTUP");
			TOOLTIP_PENCIL=p.getProperty("TOOLTIP_PENCIL");
			TOOLTIP_PLAYLIST=p.getProperty("TOOLTIP_PLAYLIST");
			TOOLTIP_DELETE=p.getProperty("TOOLTIP_DELETE");
			TOOLTIP_RANDOMIZE=p.getProperty("TOOLTIP_RANDOMIZE");
			TOOLTIP_RUBBER=p.getProperty("TOOLTIP_RUBBER");
	
			TOOLTIP_PENCIL_START=p.getProperty("TOOLTIP_PENCIL_START");
			FORM_LOAD_SETTINGS=p.getProperty("FORM_LOAD_SETTINGS");
			FORM_RESTORE_SETTINGS=p.getProperty("FORM_RESTORE_SETTINGS");
			FORM_CHANGE_SETTINGS=p.getProperty("FORM_CHANGE_SETTINGS");
			FORM_IMPORT_SETTINGS=p.getProperty("FORM_IMPORT_SETTINGS");
	
			ALERT_SUCCESS=p.getProperty("ALERT_SUCCESS");
			ALERT_ERROR=p.getProperty("ALERT_ERROR");
	
			MESSAGE_SETTINGS_LOADED=p.getProperty("MESSAGE_SETTINGS_LOADED");
			MESSAGE_SETTINGS_RESTORED=p.getProperty("MESSAGE_SETTINGS_RESTORED");
			MESSAGE_SETTINGS_STORE_ERROR=p.getProperty("MESSAGE_SETTINGS_STORE_ERROR");
			MESSAGE_SETTINGS_STORED=p.getProperty("MESSAGE_SETTINGS_STORED");
			MESSAGE_RMS_NO_ACCESS=p.getProperty("MESSAGE_RMS_NO_ACCESS");
			
			MESSAGE_RESOURCE_NOT_FOUND=p.getProperty("MESSAGE_RESOURCE_NOT_FOUND");
		}		
	}

}
