/*
 * Drives MapViewer and its MapCanvas in the emulator with pointer and key events, placed relative
 * to the canvas width and height. The canvas's and player's private fields are read by reflection.
 * The icons sit in two rows at h - 35 and h - 10, and what they do depends on whether the map or
 * the playlist is shown. Some tests store changed settings and restart the viewer on them. The
 * tests cover first-start seeding, drawing and pruning a path, panning and zooming, song rotation,
 * playlist editing, and playing in demo, live and remote mode.
 */
package midlet;

import static midlet.Emulator.get;
import static org.junit.Assert.*;

import io.RMSHandler;

import map.MapPoint;

import manager.PropertyManager;

import org.microemu.MIDletBridge;

import player.AudioPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MapViewerTest {

    private MapViewer viewer;
    private MapCanvas canvas;
    private int w, h;

    @Before
    public void startMapViewer() throws Exception {
        viewer = (MapViewer) Emulator.start("midlet.MapViewer");
        canvas = (MapCanvas) Emulator.current();
        // Icon taps and edge touches are given relative to these sizes, so the tests do not depend
        // on the emulated screen size.
        w = canvas.getWidth();
        h = canvas.getHeight();
    }

    private void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    private Vector path() {
        return get(canvas, "mapPoints");
    }

    @Test
    public void firstStartSeedsTheStoresAndShowsTheMap() throws Exception {
        RMSHandler rms = new RMSHandler();
        // Starting on empty stores seeds both of them from the bundled settings and map files.
        assertFalse(rms.isEmpty());
        Vector records = rms.getRecords();
        assertTrue(records.contains("mapimage=/resources/map.png"));
        assertTrue(records.contains("mode=1"));
        assertArrayEquals(bundled("/resources/map.png"), rms.loadResource(RMSHandler.MAP_IMAGE));
        assertEquals(new String(bundled("/resources/map.txt")), rms.loadResourceToString(RMSHandler.MAP_SOURCE));
        // At the starting zoom level the map image is the bundled 480 pixels wide.
        assertEquals(480, ((Image) get(canvas, "mMapImage")).getWidth());
        assertNotNull(get(canvas, "mWhitebar"));
    }

    @Test
    public void drawingAddsPointsThatDeleteIconsAndTheRubberRemove() {
        draw(new int[][] {{30, 40}, {60, 40}, {90, 40}, {130, 40}, {150, 40}});
        assertEquals(5, path().size());
        tap(60, 80); // not drawing: a tap on the map adds no point
        assertEquals(5, path().size());

        // While the map is shown, the icon at x 30 of the upper row deletes the last point (150)
        // and the icon at x 10 deletes the first (30). That leaves three points, from 60 to 130.
        tap(30, h - 35); // delete the last point
        assertEquals(130, ((MapPoint) path().lastElement()).getX());
        tap(10, h - 35); // delete the first point
        assertEquals(60, ((MapPoint) path().firstElement()).getX());
        assertEquals(3, path().size());

        tap(30, h - 10); // the rubber asks first
        assertEquals(3, path().size());
        // The second tap confirms, and the whole path is removed.
        tap(30, h - 10);
        assertTrue(path().isEmpty());
    }

    @Test
    public void arrowsKeysAndEdgesPanUpToTheMapEdgeAndKeysZoom() {
        // One pan step is 13 pixels; a negative iMoveX means the map has moved left.
        tap(w / 2 + 20, h - 25); // right arrow icon
        assertEquals(-13, (int) get(canvas, "iMoveX"));
        tap(w - 5, 60); // touch near the right edge
        assertEquals(-26, (int) get(canvas, "iMoveX"));
        for (int i = 0; i < 30; i++) {
            // Panning stops when the map's right edge reaches the screen, at an offset of w + 1 -
            // 480.
            canvas.keyPressed(-4);
        }
        assertEquals(w + 1 - 480, (int) get(canvas, "iMoveX"));
        for (int i = 0; i < 30; i++) {
            canvas.keyPressed(-3);
        }
        assertEquals(0, (int) get(canvas, "iMoveX"));
        // Key -2 pans one step the other way on the vertical axis, giving iMoveY -13.
        canvas.keyPressed(-2);
        assertEquals(-13, (int) get(canvas, "iMoveY"));

        for (int i = 0; i < 6; i++) {
            canvas.keyPressed(Canvas.KEY_NUM3);
        }
        // Six presses stop at zoom level 4, where the image is 960 pixels high.
        assertEquals(4, (int) get(canvas, "iZoomLevel"));
        assertEquals(960, ((Image) get(canvas, "mMapImage")).getHeight());
        draw(new int[][] {{130, 40}}); // at twice the size: the base map's (65, 26), panned 13 down
        MapPoint point = (MapPoint) path().firstElement();
        // Screen coordinates are mapped back to the base map: x is 130 / 2 = 65, and y is (40 +
        // 13) / 2 = 26 with the remainder dropped. That point lies in unit 1.
        assertEquals(65, point.getX());
        assertEquals(26, point.getY());
        assertEquals(new Integer(1), point.getUnitId());
        for (int i = 0; i < 6; i++) {
            canvas.keyPressed(Canvas.KEY_NUM2);
        }
        assertEquals(0, (int) get(canvas, "iZoomLevel"));
        assertEquals(480, ((Image) get(canvas, "mMapImage")).getWidth());
    }

    @Test
    public void tapsShowTheSongsOfTheUnitInTurn() {
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) {
            // pointedSong is read between press and release. It follows Grid's rotation: the first
            // song for four presses, then the next one.
            canvas.pointerPressed(50, 50);
            shown[i] = get(canvas, "pointedSong");
            canvas.pointerReleased(50, 50);
        }
        assertArrayEquals(new String[] {"harbour", "harbour", "harbour", "harbour", "lighthouse"}, shown);
        canvas.pointerPressed(130, 50);
        // A press on another unit restarts at that unit's first song.
        assertEquals("market", get(canvas, "pointedSong"));
    }

    @Test
    public void playlistIsBuiltFromThePathAndCanBeReorderedAndPruned() {
        draw(new int[][] {{30, 40}, {60, 40}, {90, 40}, {130, 40}, {150, 40}});
        // The icon at (w - 10, h - 35) switches between the map and the playlist.
        tap(w - 10, h - 35); // playlist icon
        assertTrue((Boolean) get(canvas, "bShowPlaylist"));
        // The five points lie on two units; the ordered build with one new song per point gives
        // these three, with no repeats.
        assertEquals("[harbour, lighthouse, market]", names());

        // While the playlist is shown, tapping a row selects it, and the icons at x 30 and x 10
        // move that row down and up instead of deleting points.
        tap(60, 40); // select the first row
        tap(30, h - 35); // move it down
        assertEquals("[lighthouse, harbour, market]", names());
        tap(10, h - 35); // and up again
        assertEquals("[harbour, lighthouse, market]", names());
        // All three rows already fit, so scrolling down leaves the index at 0.
        tap(w / 2 + 10, h - 10); // scroll down: the three rows already show all three
        assertEquals(0, (int) get(canvas, "scrollIndex"));
        tap(30, h - 10); // delete the selected row
        assertEquals("[lighthouse, market]", names());
        tap(w - 10, h - 35); // back to the map
        assertFalse((Boolean) get(canvas, "bShowPlaylist"));

        // The dice icon switches to random order with one song per point. Every matching check
        // below holds whichever songs were picked.
        tap(w - 10, h - 10); // the dice: random order, one song a point
        tap(w - 10, h - 35);
        String random = names();
        assertTrue(random, random.matches("\\[((harbour|lighthouse|market)(, )?){2,3}\\]"));
        assertTrue(random, random.contains("market"));
        assertEquals(new HashSet<>(playlist()).size(), playlist().size());

        tap(w - 10, h - 35);
        tap(w - 10, h - 10); // ordered again
        // Panning fully right puts the next path on other units.
        for (int i = 0; i < 30; i++) {
            canvas.keyPressed(-4);
        }
        draw(new int[][] {{15, 120}, {35, 120}, {55, 120}});
        tap(w - 10, h - 35);
        // The rebuilt list keeps the five earlier points and adds the three new ones, so songs
        // deleted from the list earlier come back.
        assertEquals("[harbour, lighthouse, market, bridge, river, mill]", names());
        for (int i = 0; i < 4; i++) {
            tap(w / 2 + 10, h - 10); // scroll down
        }
        // With six songs and three visible rows, scrolling stops at 6 - 3 = 3, so mill is on the
        // last row.
        assertEquals(3, (int) get(canvas, "scrollIndex")); // mill on the last of three rows
        tap(w / 2 - 10, h - 10);
        assertEquals(2, (int) get(canvas, "scrollIndex"));
    }

    @Test
    public void demoModePlaysNothingAndSaysSoWhileSteppingThroughThePlaylist() throws Exception {
        // Mode 0 is demo mode.
        restart("mode", "0");
        draw(new int[][] {{30, 40}, {60, 40}});
        tap(w - 10, h - 35); // playlist
        // The same icon starts and stops playback.
        tap(w - 40, h - 35); // play
        AudioPlayer player = get(canvas, "player");
        Emulator.waitFor(() -> "No songs are played in demo mode.".equals(player.getCurrentSong()));
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentItemIndex());
        // In demo mode, forward still moves the current index even though nothing plays.
        tap(w - 10, h - 10); // forward
        assertEquals(1, player.getCurrentItemIndex());
        tap(w - 40, h - 35); // stop
        assertFalse(player.isPlaying());
    }

    @Test
    public void liveModePlaysTheDummyClipThenLocalSongsAndSkips() throws Exception {
        byte[] clip = bundled("/song.mp3"); // six seconds of silence
        File music = new File(Emulator.FILES, "c/music");
        music.mkdirs();
        for (String song : new String[] {"harbour", "lighthouse"}) {
            try (FileOutputStream out = new FileOutputStream(new File(music, song + ".mp3"))) {
                out.write(clip);
            }
        } // market.mp3 is left out: it is neither local nor served
        draw(new int[][] {{30, 40}, {60, 40}, {130, 40}});
        tap(w - 10, h - 35); // playlist
        AudioPlayer player = get(canvas, "player");
        tap(w - 40, h - 35); // play
        // The player shows this text before the first song starts.
        Emulator.waitFor(() -> "Prepearing song...".equals(player.getCurrentSong()));
        Emulator.waitFor(() -> plays(player, "harbour"));
        tap(w - 10, h - 10); // forward
        Emulator.waitFor(() -> plays(player, "lighthouse"));
        tap(w - 10, h - 10);
        // market.mp3 cannot be found, so the player shows this message in place of a song name.
        Emulator.waitFor(() -> "Song not found. Check Settings!".equals(player.getCurrentSong()));
        // Backward, at (w - 40, h - 10), goes back to lighthouse, which can be played.
        tap(w - 40, h - 10); // backward
        Emulator.waitFor(() -> plays(player, "lighthouse"));
        tap(w - 40, h - 35); // stop
        assertFalse(player.isPlaying());
    }

    /** The song is shown and its clip has started. */
    private static boolean plays(AudioPlayer player, String song) {
        Player clip = get(player, "player");
        // The media time must be past 0, so the test waits until the clip is actually playing and
        // not only named.
        return song.equals(player.getCurrentSong()) && clip != null && clip.getMediaTime() > 0;
    }

    @Test
    public void remoteModeAsksTheRemoteServerToPlayAndStop() throws Exception {
        // The server handler runs on the server's threads while the test thread reads the list, so
        // a concurrent list is used.
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String local = "http://localhost:" + server.getAddress().getPort();
            // The remote server URL ends in "?url=", so the song's URL on mp3server is appended to
            // it, and "STOP" is appended on stop.
            restart("mode", "2", "remoteserver", local + "/play?url=", "mp3server", local);
            draw(new int[][] {{30, 40}});
            tap(w - 40, h - 35); // play
            Emulator.waitFor(() -> requests.contains("/play?url=" + local + "/music/harbour.mp3"));
            tap(w - 40, h - 35); // stop
            Emulator.waitFor(() -> requests.contains("/play?url=STOP"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void exitLeavesTheMapViewer() throws Exception {
        // Even with a null command, this makes the MapViewer stop being the current MIDlet.
        viewer.commandAction(null, canvas);
        Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MapViewer));
    }

    /** Stores changed settings and starts the MapViewer again on them. */
    private void restart(String... keysAndValues) throws Exception {
        PropertyManager pm = new PropertyManager();
        // The defaults are loaded first, so only the given keys change; the arguments are read as
        // key and value pairs.
        pm.initProperties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            pm.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        pm.saveProperties();
        MapCanvas old = canvas;
        // startApp reads the stored settings again and shows a new canvas; the test waits until
        // that canvas is current and then uses it.
        viewer.startApp();
        Emulator.waitFor(() -> Emulator.current() != old);
        canvas = (MapCanvas) Emulator.current();
    }

    private void draw(int[][] points) {
        // The same icon turns drawing on and, at the end, off again, so later taps do not add
        // points.
        tap(10, h - 10); // pencil on
        canvas.pointerPressed(points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            canvas.pointerDragged(points[i][0], points[i][1]);
        }
        canvas.pointerReleased(points[points.length - 1][0], points[points.length - 1][1]);
        tap(10, h - 10); // pencil off
    }

    private Vector playlist() {
        return get(canvas, "playList");
    }

    private String names() {
        return Emulator.names(playlist());
    }

    private static byte[] bundled(String name) throws Exception {
        try (InputStream in = MapViewerTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
