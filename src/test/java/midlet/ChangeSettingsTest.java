/*
 * Drives the ChangeSettings form in the emulator. Each test edits fields reached by reflection,
 * presses OK by calling commandAction directly, and then waits for the Logger screen to show its
 * text. The tests check the records and map text that were stored, or the error shown when a map
 * location cannot be read.
 */
package midlet;

import static midlet.Emulator.get;
import static org.junit.Assert.*;

import io.RMSHandler;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class ChangeSettingsTest {

    private ChangeSettings settings;

    @Before
    public void startChangeSettings() throws Exception {
        // @Before starts a new MIDlet for every test, so each one begins from the form's default
        // fields.
        settings = (ChangeSettings) Emulator.start("midlet.ChangeSettings");
    }

    /** Presses OK on the form and returns what the Logger screen ends with. */
    private String ok() throws Exception {
        settings.commandAction(get(settings, "okCommand"), Emulator.current());
        // The Logger screen appears before its text is filled in, so the test waits first for the
        // screen and then for non-empty text.
        Emulator.waitFor(() -> Emulator.current() instanceof ChangeSettings.Logger);
        StringItem text = get(Emulator.current(), "text");
        Emulator.waitFor(() -> text.getText().length() > 0);
        return text.getText();
    }

    @Test
    public void okStoresTheEditedSettingsAndLoadsTheNewMap() throws Exception {
        TextField mapSource = get(settings, "tfMapSource");
        assertEquals("/resources/map.txt", mapSource.getString());
        // Uses the layout of the bundled map: the first two lines give the grid size, 2 x 2 here.
        String source = "2\n2\nx y song\n1 1 /music/cellar.mp3\n";
        new File(Emulator.FILES, "c").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(Emulator.FILES, "c/small.txt"))) {
            out.write(source.getBytes());
        }
        mapSource.setString("file:///c/small.txt");
        ((ChoiceGroup) get(settings, "cgDemoMode")).setSelectedIndex(2, true);
        ((ChoiceGroup) get(settings, "cgRandomPlaylist")).setSelectedIndex(1, true);

        // Mode choice 2 is stored as mode=2, and random-playlist choice 1 as randomizeunititems=1.
        assertEquals("Settings stored.", ok());
        RMSHandler rms = new RMSHandler();
        assertTrue(rms.getRecords().contains("mapsource=file:///c/small.txt"));
        assertTrue(rms.getRecords().contains("mode=2"));
        assertTrue(rms.getRecords().contains("randomizeunititems=1"));
        // The map text at the typed location is copied into the resource store.
        assertEquals(source, rms.loadResourceToString(RMSHandler.MAP_SOURCE));
    }

    @Test
    public void anUnreadableMapShowsTheStoreError() throws Exception {
        ((TextField) get(settings, "tfMapImage")).setString("/resources/nowhere.png");
        // The image path does not exist, so storing fails and the Logger shows the map-location
        // error instead of "Settings stored.".
        assertEquals("Settings could not be stored: check the map locations.", ok());
    }
}
