package midlet;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import map.MapItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator headless with its memory record store, as the host starts it,
 * and reads the state of what it shows.
 */
public class Emulator {

    /** MicroEmulator's file system root: file:///c/x is FILES + "/c/x". */
    public static final String FILES = System.getProperty("user.home") + "/.microemulator/filesystem";

    /** Starts the MIDlet with fresh record stores and waits until it shows its first screen. */
    public static MIDlet start(String midletClass) throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", midletClass});
        Class<?> c = Class.forName(midletClass);
        // Both must hold: the named MIDlet is current and has set a screen.
        waitFor(() -> c.isInstance(MIDletBridge.getCurrentMIDlet()) && current() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 polls of 20 ms make up the 10 s limit.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        // Checking once more after the loop lets a condition met during the last sleep still pass.
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    /** The trimmed names of a list of map items, as "[a, b]". */
    public static String names(Vector items) {
        StringBuilder b = new StringBuilder();
        for (Object item : items) {
            b.append(b.length() == 0 ? "[" : ", ").append(((MapItem) item).getTrimmedName());
        }
        return b.append("]").toString();
    }

    /** Reads a field, private or not, declared by the object's class or a superclass. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        try {
            return (T) field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        // Walks up the superclass chain until null, so inherited fields are found.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Lets private fields be read.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }
}
