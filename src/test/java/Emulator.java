import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the suite headless in MicroEmulator from its JAD, as the host starts it, and waits on
 * what the MIDlet shows. Every wait has a time limit.
 */
abstract class Emulator {

    /** How long a wait may take before the test fails. */
    static final long LIMIT = 15000;

    /** The condition that await polls for. */
    abstract boolean done() throws Exception;

    /** Polls done() until it holds; fails with the given text when the time limit passes. */
    final void await(String what) throws Exception {
        // Polls every 20 ms for at most LIMIT, which is 15 s.
        long end = System.currentTimeMillis() + LIMIT;
        while (!done()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Starts WRAPPER with record stores in memory; extra arguments such as "--resizableDevice",
     * "128", "128" go before the MIDlet's name.
     */
    static WRAPPER start(String[] extra) throws Exception {
        // Five fixed arguments plus the MIDlet's name. For example, three extras give 9 arguments:
        // the extras at indices 5 to 7 and "WRAPPER" at 8.
        String[] args = new String[extra.length + 6];
        args[0] = "--usesystemclassloader";
        args[1] = "--rms";
        args[2] = "memory";
        args[3] = "--propertiesjad";
        args[4] = "PickNShootII.jad";
        System.arraycopy(extra, 0, args, 5, extra.length);
        args[args.length - 1] = "WRAPPER";
        // Each start in a real emulator loads the MIDlet's classes afresh; here they are loaded
        // once, so the statics that the game counts on are put back first.
        GameCanvas.loadedAssets = 0;
        GameCanvas.fastAnimation = false;
        // Captured so that a WRAPPER left from an earlier start in the same JVM does not count as
        // the new one.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(args);
        new Emulator() {
            boolean done() {
                MIDlet current = MIDletBridge.getCurrentMIDlet();
                return current instanceof WRAPPER && current != before;
            }
        }.await("WRAPPER to start");
        return (WRAPPER) MIDletBridge.getCurrentMIDlet();
    }

    static WRAPPER start() throws Exception {
        return start(new String[0]);
    }

    /**
     * Starts WRAPPER with record stores in files under the given home folder, so that they last
     * from one start to the next.
     */
    static WRAPPER startWithFiles(File home) throws Exception {
        // Set before the start, so the file-based record stores are created under this folder.
        System.setProperty("user.home", home.getPath());
        return start(new String[] { "--rms", "file" });
    }

    /** Ends the game as the player does: Exit Game, then Yes. */
    static void exitGame(final WRAPPER midlet) throws Exception {
        choose(midlet, Strings.exitGameLabel);
        new Emulator() {
            boolean done() {
                return Strings.warningTitle.equals(Display.getDisplay(midlet).getCurrent().getTitle());
            }
        }.await("the question whether to exit");
        press(midlet, Strings.yesLabel);
        awaitDestroyed(midlet);
    }

    /** A new, empty folder for startWithFiles. */
    static File newHome() throws Exception {
        // createTempFile gives a unique name, which is then turned into a folder. The "target"
        // folder must already exist.
        File home = File.createTempFile("home", "", new File("target"));
        home.delete();
        home.mkdir();
        return home;
    }

    /** Waits until the MIDlet shows a screen of the given class, and returns it. */
    static Displayable awaitScreen(final MIDlet midlet, final Class type) throws Exception {
        new Emulator() {
            boolean done() {
                return type.isInstance(Display.getDisplay(midlet).getCurrent());
            }
        }.await(type.getName());
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the MIDlet has ended and the emulator has gone back to its launcher. */
    static void awaitDestroyed(final MIDlet midlet) throws Exception {
        new Emulator() {
            boolean done() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        }.await("the MIDlet to end");
    }

    /**
     * Picks Start on the start menu, waits on the splash until its assets are loaded, presses a
     * key and waits for the game's main menu.
     */
    static GameCanvas startGame(final WRAPPER midlet) throws Exception {
        ((MenuScreen) awaitScreen(midlet, MenuScreen.class)).keyPressed(Canvas.KEY_NUM5);
        GameCanvas canvas = (GameCanvas) awaitScreen(midlet, GameCanvas.class);
        new Emulator() {
            boolean done() {
                return GameCanvas.loadedAssets == GameCanvas.totalAssets;
            }
        }.await("the splash to load its assets");
        // Loading must end while the canvas is still in state 22, before any key is pressed.
        if (canvas.state != 22) throw new AssertionError("no splash, state " + canvas.state);
        canvas.keyPressed(Canvas.KEY_NUM1);
        awaitShown(midlet, midlet.currentMenu);
        return canvas;
    }

    /** Picks New Game on the main menu and waits until the game runs. */
    static GameCanvas newGame(WRAPPER midlet) throws Exception {
        GameCanvas canvas = startGame(midlet);
        choose(midlet, Strings.newGameLabel);
        awaitState(canvas, 1);
        return canvas;
    }

    /** Waits until the MIDlet shows the given screen. */
    static void awaitShown(final MIDlet midlet, final Displayable screen) throws Exception {
        new Emulator() {
            boolean done() {
                return Display.getDisplay(midlet).getCurrent() == screen;
            }
        }.await("the screen " + screen);
    }

    /** Waits until the screen changes queued on the display so far have run. */
    static void awaitQueue(Display display) throws Exception {
        // A one-element array, because the anonymous Runnable can only capture final locals.
        final boolean[] queueRun = new boolean[1];
        display.callSerially(new Runnable() {
            public void run() {
                queueRun[0] = true;
            }
        });
        new Emulator() {
            boolean done() {
                return queueRun[0];
            }
        }.await("the queued screen changes");
    }

    /** Waits until the game's thread is in the given state. */
    static void awaitState(final GameCanvas canvas, final int state) throws Exception {
        new Emulator() {
            boolean done() {
                return canvas.state == state;
            }
        }.await("state " + state);
    }

    /** Presses a key on the game, waits until the game has acted on it, and releases it. */
    static void hold(GameCanvas canvas, int key, Emulator acted, String what) throws Exception {
        canvas.keyPressed(key);
        acted.await(what);
        canvas.keyReleased(key);
    }

    /** Moves one of the game's clocks back, as if that many seconds had passed. */
    static void passTime(GameCanvas canvas, String clock, int seconds) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(clock);
        field.setAccessible(true);
        // Multiplied as a long, so a large number of seconds cannot overflow int; 40 s moves the
        // clock back 40000 ms.
        field.setLong(canvas, field.getLong(canvas) - seconds * 1000L);
    }

    /** Empties the game's grid. */
    static void clear(byte[][] grid) {
        for (int col = 0; col < grid.length; col++) {
            // -1 marks an empty cell, as the grid tests expect.
            for (int row = 0; row < grid[col].length; row++) grid[col][row] = -1;
        }
    }

    /** Selects the entry of the current menu with the given text, as the player does. */
    static void choose(WRAPPER midlet, String entry) {
        List menu = midlet.currentMenu;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(entry)) {
                menu.setSelectedIndex(i, true);
                // Calls the listener directly with SELECT_COMMAND in place of the device's select
                // key.
                midlet.commandAction(List.SELECT_COMMAND, menu);
                return;
            }
        }
        // Entries are matched by their exact text.
        throw new AssertionError("no entry " + entry);
    }

    /** Presses the soft key with the given label on the current screen, as the player does. */
    static void press(MIDlet midlet, String label) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                // The command runs on the test thread, not on the emulator's event thread.
                access.commandAction(command, access.getCurrent());
                return;
            }
        }
        throw new AssertionError("no soft key " + label);
    }
}
