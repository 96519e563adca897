package utils;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * Display helpers shared by the MIDlets and the map canvas.
 */
public class DrawUtils {

    /**
     * Shows an alert with the given title, text and timeout; when it ends the display returns to
     * the screen that was current.
     */
    public static void showAlert(String title, String text, int timeout, Display display) {
        Alert alert = new Alert(title, text, null, null);
        alert.setTimeout(timeout);
        display.setCurrent(alert);
    }

    /**
     * Scales ARGB pixels of width x height to newWidth x newHeight by nearest neighbour.
     */
    public static int[] reescalaArray(int[] argb, int width, int height, int newWidth, int newHeight) {
        int[] scaled = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            // Integer division maps each target row to a source row: height 4 scaled to 8 sends y
            // 5 to row 2, and times width gives that row's first index.
            int row = (y * height / newHeight) * width;
            for (int x = 0; x < newWidth; x++) {
                // Since x < newWidth, x * width / newWidth stays below width, so a read never
                // crosses into the next row.
                scaled[y * newWidth + x] = argb[row + x * width / newWidth];
            }
        }
        return scaled;
    }
}
