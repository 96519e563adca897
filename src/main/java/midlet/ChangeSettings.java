/*
 * Lets the user edit the stored application properties on one form, then saves them along with two
 * downloaded resources. startApp loads the properties through a PropertyManager, fills five text
 * fields and two exclusive choice groups from them, and shows the form. Choosing OK copies every
 * field back into the same PropertyManager and switches to the nested Logger screen. Logger's
 * constructor starts a worker thread that saves the properties, fetches the map image and map
 * source they name, and stores both in the record store. Logger reuses this MIDlet's display,
 * language strings and commands, so it can only be built after startApp has set them.
 */
package midlet;

import io.RMSHandler;
import io.ResourceHandler;

import java.util.Vector;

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

public class ChangeSettings extends MIDlet implements CommandListener {

    private Command mExitCommand;
    private Command okCommand;
    private Command cancelCommand;

    private Display display;

    // properties

    private TextField tfMapImage;
    private TextField tfMapSource;
    private TextField tfMp3Server;
    private TextField tfRemoteServer;
    private TextField tfLocalMp3Directory;

    private Form formSettings;

    private ChoiceGroup cgDemoMode;
    private ChoiceGroup cgRandomPlaylist;

    /**
     * Created once in startApp and shared with Logger through owner.pm, so the values edited on
     * the form are the ones the worker thread saves.
     */
    private PropertyManager pm;
    private LanguageManager l;

    public void startApp() {

        try {
            // initProperties runs before LanguageManager is built, which receives this already
            // initialised PropertyManager; a RecordStoreException skips the rest of the setup and
            // only shows an alert.
            pm = new PropertyManager();
            pm.initProperties();

            l = new LanguageManager(pm);

            // commands

            mExitCommand = new Command(l.COMMAND_EXIT, Command.EXIT, 1);
            okCommand = new Command(l.COMMAND_OK, Command.OK, 1);
            cancelCommand = new Command(l.COMMAND_CANCEL, Command.CANCEL, 1);


            // properies

            tfMapImage = new TextField(l.LABEL_MAP_IMAGE, "", 200, TextField.ANY);
            // Each text field holds up to 200 characters and starts with the current property
            // value, so pressing OK without edits writes the same values back.
            tfMapImage.setString(pm.getProperty(PropertyManager.MAP_IMAGE));

            tfMapSource = new TextField(l.LABEL_MAP_SOURCE, "", 200, TextField.ANY);
            tfMapSource.setString(pm.getProperty(PropertyManager.MAP_SOURCE));

            tfMp3Server = new TextField(l.LABEL_MP3_SERVER, "", 200, TextField.ANY);
            tfMp3Server.setString(pm.getProperty(PropertyManager.MP3_SERVER));

            tfRemoteServer = new TextField(l.LABEL_REMOTE_SERVER, "", 200, TextField.ANY);
            tfRemoteServer.setString(pm.getProperty(PropertyManager.REMOTE_SERVER));

            tfLocalMp3Directory = new TextField(l.LABEL_LOCAL_MP3_DIRECTORY, "", 200, TextField.ANY);
            tfLocalMp3Directory.setString(pm.getProperty(PropertyManager.LOCAL_MP3_DIRECTORY));

            cgDemoMode = new ChoiceGroup(l.LABEL_MODE, Choice.EXCLUSIVE);
            cgDemoMode.append(l.LABEL_MODE_DEMO, null);
            cgDemoMode.append(l.LABEL_MODE_LIVE, null);
            cgDemoMode.append(l.LABEL_MODE_REMOTE, null);
            // Mode is stored as the selected index. Index 0 stays selected for any value other
            // than "1" or "2". For example, "2" selects the third entry, and commandAction writes
            // String.valueOf(2) = "2" back, so the value round-trips.
            cgDemoMode.setSelectedIndex(0, true);
            if (pm.getProperty(PropertyManager.MODE).equals("1")) cgDemoMode.setSelectedIndex(1, true);
            if (pm.getProperty(PropertyManager.MODE).equals("2")) cgDemoMode.setSelectedIndex(2, true);


            cgRandomPlaylist = new ChoiceGroup(l.LABEL_RANDOM_PLAYLIST, Choice.EXCLUSIVE);
            cgRandomPlaylist.append(l.LABEL_ORDERED, null);
            cgRandomPlaylist.append(l.LABEL_RANDOM, null);

            cgRandomPlaylist.setSelectedIndex(0, true);
            // Same index encoding for playlist order: only "1" selects the random entry, and
            // anything else leaves ordered (index 0).
            if (pm.getProperty(PropertyManager.RANDOMIZE_UNIT_ITEMS).equals("1")) cgRandomPlaylist.setSelectedIndex(1, true);

            formSettings = new Form(l.FORM_CHANGE_SETTINGS);


            formSettings.append(tfMapImage);
            formSettings.append(tfMapSource);
            formSettings.append(tfMp3Server);
            formSettings.append(tfRemoteServer);
            formSettings.append(tfLocalMp3Directory);
            formSettings.append(cgDemoMode);
            formSettings.append(cgRandomPlaylist);

            // Only exit and OK go on this form; cancelCommand is created here but only Logger
            // attaches it.
            formSettings.addCommand(mExitCommand);
            formSettings.addCommand(okCommand);
            formSettings.setCommandListener(this);

            display = Display.getDisplay(this);
            display.setCurrent(formSettings);
        } catch (RecordStoreException ex) {
            DrawUtils.showAlert(l.ALERT_ERROR, l.MESSAGE_RMS_NO_ACCESS, 4000, display);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command command, Displayable d) {
        // Exit ignores anything destroyApp throws and then tells the platform the MIDlet has
        // finished.
        if (command == mExitCommand) {
            try {
                destroyApp(false);
            } catch (Exception e) {
            }
            notifyDestroyed();
        }

        // The values are only handed to pm here; writing them to the record store happens later in
        // Logger.run through saveProperties.
        if (command == okCommand) {

            // store new values
            pm.setProperty(PropertyManager.MAP_IMAGE, tfMapImage.getString());
            pm.setProperty(PropertyManager.MAP_SOURCE, tfMapSource.getString());
            pm.setProperty(PropertyManager.MP3_SERVER, tfMp3Server.getString());
            pm.setProperty(PropertyManager.REMOTE_SERVER, tfRemoteServer.getString());
            pm.setProperty(PropertyManager.LOCAL_MP3_DIRECTORY, tfLocalMp3Directory.getString());
            // The selected index (0, 1 or 2) is stored as text, matching the string checks in
            // startApp.
            pm.setProperty(PropertyManager.MODE, String.valueOf(cgDemoMode.getSelectedIndex()));
            pm.setProperty(PropertyManager.RANDOMIZE_UNIT_ITEMS, String.valueOf(cgRandomPlaylist.getSelectedIndex()));

            // d is the settings form; Logger keeps it so its commands can return there.
            display.setCurrent(new ChangeSettings.Logger(this, d, pm));


        }
    }

    /**
     * Progress screen that does the saving and downloading on its own thread instead of inside the
     * command callback.
     */
    static class Logger extends Form implements Runnable, CommandListener {

        private Displayable callingDisplay;
        private StringItem text;
        private final ChangeSettings owner;

        Logger(ChangeSettings settings, Displayable d, PropertyManager pm) {
            super(settings.l.FORM_IMPORT_SETTINGS);

            owner = settings;

            // Append the StringItem to the Form
            text = new StringItem(null, "");
            callingDisplay = d;

            append(text);
            addCommand(owner.cancelCommand);
            setCommandListener(this);

            // Spawn a new thread to run alongside our logger
            Thread t = new Thread(this);
            // The thread starts before the screen is made current; run only touches this form's
            // item and commands, so it may finish before or after setCurrent.
            t.start();
        }

        public void commandAction(Command c, Displayable d) {
            // Both cancel and the later OK land here and just go back; cancelling does not stop
            // the worker thread, which keeps saving.
            owner.display.setCurrent(callingDisplay);
        }

        public void run() {
            ResourceHandler r = new ResourceHandler();
            RMSHandler rms = new RMSHandler();
            // Order matters: element 0 is the map image and element 1 the map source when handed
            // to storeResources.
            Vector resources = new Vector();

            try {
                // Properties are saved first, so they stay stored even if a following download
                // fails.
                owner.pm.saveProperties();

                // get map image
                resources.addElement(r.loadResourceAsByteArray(owner.pm.getProperty(PropertyManager.MAP_IMAGE)));

                // get map source
                resources.addElement(r.loadResourceAsByteArray(owner.pm.getProperty(PropertyManager.MAP_SOURCE)));

                // now save resources
                rms.storeResources(resources);

                text.setText(owner.l.MESSAGE_SETTINGS_STORED);
            } catch (Exception ex) {
                // Any failure in saving, loading or storing ends up here with one generic error
                // message.
                text.setText(owner.l.MESSAGE_SETTINGS_STORE_ERROR);
            }

            // Let lcdui know we are finished
            removeCommand(owner.cancelCommand);
            // Swapping cancel for OK marks completion; either command reaches commandAction, which
            // returns to the settings form.
            addCommand(owner.okCommand);

        }
    }
}
