/*
 * Shows a MapCanvas as the current screen with a single Exit command that ends the MIDlet.
 */
package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * shows the map canvas
 */
public class MapViewer extends MIDlet implements CommandListener {

    /**
     * create the canvas and add an exit command to it
     */
    public void startApp() {
        Command mExitCommand = new Command("Exit", Command.SCREEN, 0);

        MapCanvas mapCanvas = new MapCanvas();
        mapCanvas.addCommand(mExitCommand);
        mapCanvas.setCommandListener(this);

        Display display = Display.getDisplay(this);
        display.setCurrent(mapCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Every command ends the MIDlet; this works because Exit is the only command added to the
     * canvas.
     */
    public void commandAction(Command c, Displayable d) {
        notifyDestroyed();
    }
}
