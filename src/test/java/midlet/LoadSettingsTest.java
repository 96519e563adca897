/*
 * Drives the LoadSettings MIDlet against a local HTTP server that is started on a free port before
 * each test. The server returns a settings file and a 3 x 3 map, and answers 404 for every other
 * path. The tests check three things: importing settings from a typed URL along with the map they
 * name, the message for a wrong location, and restoring the bundled settings by reset or from the
 * predefined file.
 */
package midlet;

import static midlet.Emulator.get;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import io.RMSHandler;

import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import manager.PropertyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoadSettingsTest {

    /**
     * A 3 x 3 map, so after a load the stored map can be told apart from the bundled 4 x 4 one.
     */
    private static final String MAP = "3\n3\nx y song\n2 2 /music/tower.mp3\n";

    private LoadSettings settings;
    private HttpServer server;
    private String local;

    @Before
    public void startLoadSettingsAndAServer() throws Exception {
        // Port 0 makes the system pick a free port, which is read back on the next line to build
        // the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        local = "http://localhost:" + server.getAddress().getPort();
        // The settings name a map on this same server, so loading them also has to fetch that map.
        String conf = "# served settings\nmapimage=/resources/map.png\nmapsource=" + local
                + "/map.txt\nmode=0\nlanguage=en\nrandomizeunititems=0\n";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/conf.properties") ? conf : path.equals("/map.txt") ? MAP : "").getBytes();
            // Paths with no body get a 404, and -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The server is started before the MIDlet so that its URL can be typed into the form.
        settings = (LoadSettings) Emulator.start("midlet.LoadSettings");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Picks a choice, presses Load and returns what the screen it leads to says. */
    private String load(int choice) throws Exception {
        ((ChoiceGroup) get(settings, "listSettings")).setSelectedIndex(choice, true);
        // The screen is saved so the test can wait for a change. An Alert's string is returned
        // directly; other screens fill in their text item later.
        Object before = Emulator.current();
        settings.commandAction(get(settings, "loadCommand"), get(settings, "formSettings"));
        Emulator.waitFor(() -> Emulator.current() != before);
        if (Emulator.current() instanceof Alert) {
            return ((Alert) Emulator.current()).getString();
        }
        StringItem text = get(Emulator.current(), "text");
        Emulator.waitFor(() -> text.getText().length() > 0);
        return text.getText();
    }

    @Test
    public void aTypedUrlIsImportedWithTheMapItNames() throws Exception {
        ((TextField) get(settings, "tfURL")).setString(local + "/conf.properties");
        assertEquals("Settings loaded.", load(0));
        RMSHandler rms = new RMSHandler();
        assertTrue(rms.getRecords().contains("mode=0"));
        assertEquals(MAP, rms.loadResourceToString(RMSHandler.MAP_SOURCE));
    }

    @Test
    public void aWrongLocationSaysNotFound() throws Exception {
        ((TextField) get(settings, "tfURL")).setString(local + "/nothing.properties");
        assertEquals("Settings not found.", load(0));
    }

    @Test
    public void resetAndThePredefinedFileRestoreTheBundledSettings() throws Exception {
        // Stores mode=2 and a 3 x 3 map so that restoring the defaults can be seen in both stores.
        PropertyManager pm = new PropertyManager();
        pm.initProperties();
        pm.setProperty("mode", "2");
        pm.saveProperties();
        Vector other = new Vector();
        other.addElement(new byte[] {1});
        other.addElement(MAP.getBytes());
        new RMSHandler().storeResources(other);
        // With the URL field as it starts, choice 0 restores the bundled settings: mode goes back
        // to 1 and the map source to the 4 x 4 bundled text.
        assertEquals("Default settings restored.", load(0));
        assertTrue(new RMSHandler().getRecords().contains("mode=1"));
        assertTrue(new RMSHandler().loadResourceToString(RMSHandler.MAP_SOURCE).startsWith("4\n4\n"));

        // This writes mode=2 back, so mode=1 afterwards shows that choice 1, the predefined file,
        // was loaded.
        pm.saveProperties();
        assertEquals("Settings loaded.", load(1));
        assertTrue(new RMSHandler().getRecords().contains("mode=1"));
    }
}
