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
        String[] args = new String[extra.length + 6];
        args[0] = "--usesystemclassloader";
        args[1] = "--rms";
        args[2] = "memory";
        args[3] = "--propertiesjad";
        args[4] = "PickNShootII.jad";
        System.arraycopy(extra, 0, args, 5, extra.length);
        args[args.length - 1] = "WRAPPER";
        Headless.main(args);
        new Emulator() {
            boolean done() {
                return MIDletBridge.getCurrentMIDlet() instanceof WRAPPER;
            }
        }.await("WRAPPER to start");
        return (WRAPPER) MIDletBridge.getCurrentMIDlet();
    }

    static WRAPPER start() throws Exception {
        return start(new String[0]);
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
        if (canvas.state != 22) throw new AssertionError("no splash, state " + canvas.state);
        canvas.keyPressed(Canvas.KEY_NUM1);
        new Emulator() {
            boolean done() {
                return Display.getDisplay(midlet).getCurrent() == midlet.currentMenu;
            }
        }.await("the main menu");
        return canvas;
    }

    /** Selects the entry of the current menu with the given text, as the player does. */
    static void choose(WRAPPER midlet, String entry) {
        List menu = midlet.currentMenu;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(entry)) {
                menu.setSelectedIndex(i, true);
                midlet.commandAction(List.SELECT_COMMAND, menu);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** Presses the soft key with the given label on the current screen, as the player does. */
    static void press(MIDlet midlet, String label) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                access.commandAction(command, access.getCurrent());
                return;
            }
        }
        throw new AssertionError("no soft key " + label);
    }
}
