import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs BMXMax in MicroEmulator's headless runner inside the test's JVM (one MIDlet a JVM: the canvas
 * keeps its state in static fields) and drives it with keys and taps as the emulator delivers them.
 */
abstract class GameHarness {
    /**
     * Negative key codes, passed straight to keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** Row i of every menu is drawn at y = 195 + 21 * i, centred on x = 180. */
    static final int MENU_X = 180;

    static Common emulator;
    static BmxGameCanvas canvas;
    static PlayerSprite rider;

    /** MicroEmulator's device alone, without a MIDlet, as `Headless.main` sets it up. */
    static void startDevice() {
        // Takes Headless's own Common, so the device is set up as its main would set it up.
        emulator = (Common) get(new Headless(), "emulator");
        // Record stores are kept in memory for this JVM only, and the screen is 240 x 320, the
        // size all the tests' coordinates assume.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "BMXMax")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /**
     * Starts the MIDlet as `Headless.main` does. Each store is {name, record 1, record 2, ...}: the
     * records that an earlier run left, laid in before the MIDlet starts.
     */
    static void startGame(Object[]... stores) throws Exception {
        startDevice();
        for (Object[] store : stores) {
            // Created empty, so the records get ids 1, 2, ... in the order given.
            RecordStore records = emulator.getRecordStoreManager().openRecordStore((String) store[0], true);
            for (int i = 1; i < store.length; i++) {
                records.addRecord((byte[]) store[i], 0, ((byte[]) store[i]).length);
            }
            records.closeRecordStore();
        }
        emulator.initMIDlet(true);
        // display() is null until the MIDlet exists, so both checks are needed.
        waitFor("the canvas shown", 10000, () -> display() != null && display().getCurrent() instanceof BmxGameCanvas);
        canvas = (BmxGameCanvas) display().getCurrent();
        rider = (PlayerSprite) get(canvas, "player");
    }

    /** The intro takes about 8 s before the main menu. */
    static void startAtMenu(Object[]... stores) throws Exception {
        startGame(stores);
        // State 1 is the main menu; 20 s leaves room for the intro of about 8 s.
        waitFor("the main menu", 20000, () -> state() == 1);
    }

    /** СТАРТ, then НОВАЯ ИГРА with no saved game: waits until the rider is on the level. */
    static void startRiding() throws Exception {
        startAtMenu();
        // Row 1 of menu 6 is НОВАЯ ИГРА, which starts at once when there is no saved game.
        choose(0, 6);
        tapRow(1);
        waitFor("riding", 8000, () -> state() == 13);
    }

    static Display display() {
        // Null once the MIDlet has ended, which ExitTest waits for.
        return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        access().keyPressed(key);
    }

    static void release(int key) {
        access().keyReleased(key);
    }

    static void key(int key) {
        press(key);
        release(key);
    }

    static void tap(int x, int y) {
        // A press and a release at the same point make one tap.
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
    }

    static void tapRow(int row) {
        // Taps 3 px below the row's drawn y, so row 2 is tapped at y 240.
        tap(MENU_X, 198 + 21 * row);
    }

    /** Taps a menu row and waits for the menu that it opens. */
    static void choose(int row, int menuLevel) throws Exception {
        tapRow(row);
        waitFor("menu level " + menuLevel, 2000, () -> intField("menuLevel") == menuLevel);
    }

    /** Holds a key until the condition holds, then lets it go. */
    static void holdUntil(int key, String what, long millis, Callable<Boolean> condition) throws Exception {
        press(key);
        try {
            waitFor(what, millis, condition);
        } finally {
            // Released even when the wait fails, so no key is left held for the next step.
            release(key);
        }
    }

    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms; the state in the failure message shows where the game stopped.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (state " + state() + ")");
            }
            Thread.sleep(10);
        }
    }

    /** Lets the frame timer (75 ms) run a few frames. */
    static void frames(int count) throws InterruptedException {
        // Sleeps rather than counting frames, so the count is only approximate.
        Thread.sleep(75L * count);
    }

    static int state() {
        // Returns -1 before the canvas exists, so waits can poll state() from the start.
        return canvas == null ? -1 : intField("state");
    }

    static int intField(String name) {
        return (Integer) get(canvas, name);
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        // Walks up the class chain, so inherited fields are found too.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field found = c.getDeclaredField(name);
                found.setAccessible(true);
                return found;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls one of the canvas's own private methods. */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : BmxGameCanvas.class.getDeclaredMethods()) {
            // Matched by name and argument count only; the first match is called, and Integer
            // arguments unbox to int parameters.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(canvas, args);
            }
        }
        throw new AssertionError("no method " + name);
    }

    static byte[] record(String store, int id) throws Exception {
        RecordStoreManager manager = emulator.getRecordStoreManager();
        RecordStore records = manager.openRecordStore(store, false);
        try {
            // getRecord throws for an id that was never added.
            return records.getRecord(id);
        } finally {
            records.closeRecordStore();
        }
    }

    /** A pixel's colour on the emulator's screen, as the frames have flushed it. */
    static int screenPixel(int x, int y) {
        DisplayComponent screen = ((EmulatorContext) get(emulator, "emulatorContext")).getDisplayComponent();
        // Masked to RGB, dropping the alpha byte.
        return ((BufferedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
    }

    static int soundState(int index) {
        return ((javax.microedition.media.Player[]) get(canvas, "sounds"))[index].getState();
    }
}
