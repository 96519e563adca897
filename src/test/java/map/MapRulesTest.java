/*
 * Checks Grid and MapItemList against the bundled /resources/map.txt. That map is a 4 x 4 grid
 * whose units are numbered row by row from 1 and which holds nine songs. The tests cover the song
 * rotation of getMapItem and the two ways of building a playlist from a path of points: in order
 * with a limit of new songs per point, or at random. Each test parses its own Grid, so the
 * rotation state of one test does not carry into another.
 */
package map;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Vector;

import midlet.Emulator;

import org.junit.Test;

public class MapRulesTest {

    /**
     * Reads the whole resource as text, because Grid parses its map from a String.
     */
    private static Grid bundledGrid() throws Exception {
        try (InputStream in = MapRulesTest.class.getResourceAsStream("/resources/map.txt")) {
            return new Grid(new String(in.readAllBytes()));
        }
    }

    @Test
    public void gridReadsEverySongLineIntoItsRowMajorUnit() throws Exception {
        Grid grid = bundledGrid();
        assertEquals(4, grid.getUNITS_X());
        assertEquals(4, grid.getUNITS_Y());
        // Units are numbered row by row from 1: (3, 2) gives 2 * 4 + 3 + 1 = 12. The same rule
        // gives unit 7 for (2, 1).
        assertEquals(new Integer(12), grid.getUnitId(3, 2));
        int songs = 0;
        for (int id = 1; id <= 16; id++) {
            Vector items = grid.getMapItems(new Integer(id));
            songs += items == null ? 0 : items.size();
        }
        assertEquals(9, songs); // the last line too
        assertEquals(3, grid.getMapItems(grid.getUnitId(2, 1)).size());
        assertEquals("hilltop", ((MapItem) grid.getMapItems(new Integer(16)).elementAt(0)).getTrimmedName());
        // Unit 4 has no songs, so getMapItems returns null rather than an empty Vector.
        assertNull(grid.getMapItems(new Integer(4)));
    }

    @Test
    public void rotationShowsEachSongForFiveCallsAndRestartsOnAnotherUnit() throws Exception {
        Grid grid = bundledGrid();
        Integer mill = grid.getUnitId(2, 1);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Songs come in file order: bridge for the first four calls, then river and mill for
            // five calls each, then bridge again.
            seen.append(grid.getMapItem(mill, true).getTrimmedName().charAt(0));
        }
        assertEquals("bbbbrrrrrmmmmmbb", seen.toString());
        // Asking about another unit restarts its rotation at that unit's first song.
        assertEquals("harbour", grid.getMapItem(grid.getUnitId(0, 0), true).getTrimmedName());
        // With rotation off, getMapItem returns the unit's first song.
        assertEquals("bridge", grid.getMapItem(mill, false).getTrimmedName());
        assertEquals("hilltop", grid.getMapItem(new Integer(16), false).getTrimmedName());
        assertNull(grid.getMapItem(new Integer(4), true));
    }

    @Test
    public void orderedPlaylistTakesAtMostTheLimitOfNewSongsAPoint() throws Exception {
        Grid grid = bundledGrid();
        Vector path = new Vector();
        Integer mill = grid.getUnitId(2, 1);
        path.addElement(new MapPoint(0, 0, mill));
        path.addElement(new MapPoint(1, 0, mill));
        path.addElement(new MapPoint(2, 0, grid.getUnitId(3, 3)));
        MapItemList list = new MapItemList("playlist");
        // With a limit of 1, the first point takes bridge and the second takes river, skipping the
        // song already taken. With a limit of 2, the first point takes bridge and river and the
        // second takes only mill. The third point adds hilltop in both cases.
        list.build(path, grid, false, 1);
        assertEquals("[bridge, river, hilltop]", Emulator.names(list));
        list.build(path, grid, false, 2);
        assertEquals("[bridge, river, mill, hilltop]", Emulator.names(list));
    }

    @Test
    public void randomPlaylistPicksOneSongOfTheUnitAPointWithoutRepeats() throws Exception {
        Grid grid = bundledGrid();
        Vector path = new Vector();
        for (int i = 0; i < 60; i++) {
            path.addElement(new MapPoint(i, 0, grid.getUnitId(2, 1)));
        }
        // A point on a unit without songs adds nothing to the list.
        path.addElement(new MapPoint(0, 0, new Integer(4))); // a unit without songs
        MapItemList list = new MapItemList("playlist");
        list.build(path, grid, true, 1);
        assertEquals(3, list.size()); // sixty picks among three songs leave none out, almost surely
        // The set has the same size as the list, so no song was picked twice.
        assertEquals(3, new HashSet(list).size());
        assertTrue(grid.getMapItems(grid.getUnitId(2, 1)).containsAll(list));
    }
}
