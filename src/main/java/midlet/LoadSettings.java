/*
 * Imports a whole set of properties from a location the user enters or from one of two predefined
 * locations, or resets them to defaults. startApp builds a form with a URL field, an example text
 * and an exclusive choice of default, predefined file and predefined URL. The load command uses
 * the URL field when it holds any text and otherwise acts on the selected choice. Everything
 * except the reset goes through the nested Logger. Its worker thread fetches the text, parses it
 * into a new PropertyManager, saves it and copies the referenced resources to the record store.
 */
package midlet;

import io.ResourceHandler;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import manager.LanguageManager;
import manager.PropertyManager;

import utils.DrawUtils;

public class LoadSettings extends MIDlet implements CommandListener {

    private TextField tfURL;

    private Command exitCommand;
    private Command loadCommand;
    private Command cancelCommand;
    private Command okCommand;

    private Display display;

    private StringItem sExample;

    private Form formSettings;
    private ChoiceGroup listSettings;

    private PropertyManager pm;
    private LanguageManager l;

    public void startApp() {

        pm = new PropertyManager();

        // A record store failure is ignored so the form still appears; LanguageManager then gets
        // the PropertyManager in whatever state the failed init left it.
        try {
            pm.initProperties();
        } catch (RecordStoreException ex) {
        }

        l = new LanguageManager(pm);


        // create commands

        exitCommand = new Command(l.COMMAND_EXIT, Command.EXIT, 1);
        loadCommand = new Command(l.COMMAND_LOAD, Command.OK, 1);
        cancelCommand = new Command(l.COMMAND_CANCEL, Command.CANCEL, 1);
        okCommand = new Command(l.COMMAND_OK, Command.OK, 1);

        // Create the items to be shown on the form
        tfURL = new TextField(l.LABEL_URL, null, 200, TextField.ANY);

        sExample = new StringItem(l.LABEL_EXAMPLE, l.LABEL_PREDEFINED_EXAMPLE);


        listSettings = new ChoiceGroup(l.LABEL_SETTINGS, Choice.EXCLUSIVE);
        listSettings.append(l.LABEL_DEFAULT, null);
        listSettings.append(l.LABEL_PREDEFINED_FILE, null);
        listSettings.append(l.LABEL_PREDEFINED_URL, null);


        //create main form

        formSettings = new Form(l.FORM_LOAD_SETTINGS);
        formSettings.append(tfURL);
        formSettings.append(sExample);
        formSettings.append(listSettings);

        formSettings.addCommand(exitCommand);
        formSettings.addCommand(loadCommand);
        formSettings.setCommandListener(this);

        display = Display.getDisplay(this);
        display.setCurrent(formSettings);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            notifyDestroyed();
        } else if (c == loadCommand) {
            // Any text in the URL field, even one character, takes priority over the choice group
            // selection.
            if (tfURL.size() > 0) { // url passed
                display.setCurrent(new Logger(this, d, tfURL.getString()));
            } else { // predefined example selected
                loadPredefinedConfiguration(d);
            }
        }
    }

    private void loadPredefinedConfiguration(Displayable d) {
        // The cases follow the append order of listSettings in startApp.
        switch (listSettings.getSelectedIndex()) {
            // Index 0 resets the properties to their defaults without fetching anything; a record
            // store failure is reported instead of success.
            case 0: // reset configuration
                try {
                    pm.resetProperties();
                    DrawUtils.showAlert(l.ALERT_SUCCESS, l.MESSAGE_SETTINGS_RESTORED, Alert.FOREVER, display);
                } catch (RecordStoreException ex) {
                    DrawUtils.showAlert(l.ALERT_ERROR, l.MESSAGE_RMS_NO_ACCESS, Alert.FOREVER, display);
                }

                break;
            case 1:
                // The localized label text itself is passed as the location to load, so it has to
                // be a resource name or URL that ResourceHandler can open.
                display.setCurrent(new Logger(this, d, l.LABEL_PREDEFINED_FILE));
                break;
            case 2:
                display.setCurrent(new Logger(this, d, l.LABEL_PREDEFINED_URL));
                break;
        }




    }

    static class Logger extends Form implements Runnable, CommandListener {

        private Displayable callingDisplay;
        private StringItem text;
        /**
         * Either the typed URL or one of the predefined label strings, handed to
         * loadResourceAsString.
         */
        private String strConn;
        private final LoadSettings owner;

        Logger(LoadSettings settings, Displayable d, String strConn) {
            super(settings.l.FORM_IMPORT_SETTINGS);

            owner = settings;

            // Append the StringItem to the Form
            text = new StringItem(null, "");
            this.strConn = strConn;
            callingDisplay = d;

            append(text);
            addCommand(owner.cancelCommand);
            setCommandListener(this);

            // Spawn a new thread to run alongside our logger
            Thread t = new Thread(this);
            // The worker runs independently of the UI thread; its result only shows up as text and
            // a command swap on this form.
            t.start();
        }

        public void commandAction(Command c, Displayable d) {
            // Both cancel and the final OK return to the load form; cancel leaves the worker
            // thread running.
            owner.display.setCurrent(callingDisplay);
        }

        public void run() {
            ResourceHandler r = new ResourceHandler();
            String strResponse;

            try {
                // load settings
                strResponse = r.loadResourceAsString(strConn);

                // store it
                PropertyManager pm = new PropertyManager();
                // A fresh PropertyManager is filled from the downloaded text, so owner.pm is not
                // updated by this import.
                pm.getPropertiesFromString(strResponse);
                pm.saveProperties();

                // Runs after saveProperties, so the properties stay stored even if resource
                // copying then fails and the error message is shown.
                pm.saveResourcesToRMS();

                text.setText(owner.l.MESSAGE_SETTINGS_LOADED);
            } catch (Exception ex) {
                // Any failure, including a parse or store error, is reported as resource not
                // found.
                text.setText(owner.l.MESSAGE_RESOURCE_NOT_FOUND);
            }

            // Let lcdui know we are finished
            removeCommand(owner.cancelCommand);
            addCommand(owner.okCommand);

        }
    }
}
