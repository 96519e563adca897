/*
 * Tests AudioPlayer without any screen. Playlist rows are swapped by moveUp and moveDown, and the
 * time text is built from a media player's state and time. That media player is a dynamic proxy:
 * its getState returns the given state and all its other methods return the given time.
 */
package player;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import manager.PropertyManager;

import map.MapItem;
import map.MapItemList;

import midlet.Emulator;

import org.junit.Test;

public class AudioPlayerTest {

    private static AudioPlayer player() {
        PropertyManager pm = new PropertyManager();
        // The first line, "#", is a comment line, so only mode and playlistname are set.
        pm.getPropertiesFromString("#\nmode=1\nplaylistname=playlist\n");
        return new AudioPlayer(pm);
    }

    @Test
    public void moveUpAndDownSwapWithTheNeighbourAndStopAtTheEnds() {
        MapItemList list = new MapItemList("playlist");
        for (String name : new String[] {"/a.mp3", "/b.mp3", "/c.mp3"}) {
            list.addElement(new MapItem(name));
        }
        AudioPlayer player = player();
        player.initPlayList(list);
        // moveDown(0) swaps rows 0 and 1. Later, moveUp(0) and moveDown(2) at the ends change
        // nothing.
        player.moveDown(0);
        assertEquals("[b, a, c]", Emulator.names(list));
        player.moveUp(2);
        assertEquals("[b, c, a]", Emulator.names(list));
        player.moveUp(0);
        player.moveDown(2);
        assertEquals("[b, c, a]", Emulator.names(list));
    }

    @Test
    public void timeIsShownAsMinutesAndTwoDigitSecondsOrAsTheState() throws Exception {
        AudioPlayer player = player();
        // Before any media player is set, the time text is empty.
        assertEquals("", player.getCurrentTime());
        // Media time is in microseconds: 125000000 is 125 s, which is 2 minutes 5 seconds.
        assertEquals("2:05", player(player, Player.STARTED, 125000000L).getCurrentTime());
        // 59999999 microseconds is 59.999999 s; the fraction is dropped, giving 59 s.
        assertEquals("0:59", player(player, Player.STARTED, 59999999L).getCurrentTime());
        // A REALIZED player with unknown time is shown as prefetching.
        assertEquals("Prefetching...", player(player, Player.REALIZED, Player.TIME_UNKNOWN).getCurrentTime());
        // A CLOSED player shows nothing, even with a time set.
        assertEquals("", player(player, Player.CLOSED, 5000000L).getCurrentTime());
    }

    /** Gives the audio player a media player in the given state at the given time. */
    private static AudioPlayer player(AudioPlayer player, int state, long time) throws Exception {
        Object media = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                (proxy, method, args) -> method.getName().equals("getState") ? (Object) state : (Object) time);
        // The private player field is written directly, so getCurrentTime reads the proxy.
        Field f = AudioPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        f.set(player, media);
        return player;
    }
}
