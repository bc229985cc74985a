import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The application controller of the start menu: it shows the menu, acts on its items and runs the
 * exit step of the wrapper.
 */
final class App {

    /** The MIDlet that this controller serves. */
    private final MIDlet midlet;

    /** The wrapper that starts and ends the game. */
    private WRAPPER wrapper;

    /** The id that the application sends with a login. */
    private String appId;

    /**
     * Constructs a controller for the given MIDlet.
     * @param midlet The MIDlet that is served.
     */
    public App(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setMidlet(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    public final MIDlet getMIDlet() {
        return midlet;
    }

    /**
     * Shows the start menu with its Start, Login and Exit items.
     */
    public final void onStart() {
        MenuItem[] items = {
            new MenuItem("cmd:start", Resources.startLabel, Command.SCREEN, 1),
            new MenuItem("cmd:login", Resources.loginLabel, Command.SCREEN, 2),
            new MenuItem("cmd:exit", Resources.exitLabel, Command.EXIT, 3)
        };
        Display.getDisplay(midlet).setCurrent(new MenuScreen(this, items));
    }

    /**
     * The exit step of the wrapper: ends the MIDlet.
     */
    public final void onExit() {
        wrapper.exitApp();
    }

    /**
     * Acts on the menu item that the user has chosen.
     * @param item The chosen menu item.
     */
    public final void handleMenuItem(MenuItem item) {
        final String action = item.getActionName();
        if ("cmd:start".equals(action)) {
            wrapper.restartApp();
        } else if ("cmd:exit".equals(action)) {
            wrapper.exitApp();
        }
    }

    public final void addCommand(Command command) {
    }

    public final void reportError(Exception ex) {
    }

    public final void handleError(Exception ex) {
    }

    public final void endTask() {
    }

    public final void finishTask() {
    }

    /**
     * Reads a color written in hex as "0x" and its digits, for example "0xFF9905".
     * @return The color, or the default when the value is missing or unreadable.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value != null && value.startsWith("0x")) {
            try {
                return Integer.parseInt(value.substring(2), 16);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /**
     * Reads "true" or "false".
     * @return The flag, or the default when the value is missing or unreadable.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if ("true".equals(value)) return true;
        if ("false".equals(value)) return false;
        return defaultValue;
    }

    /** Closes a connection that is not null; an IOException is ignored. */
    public static void closeConnection(HttpConnection connection) {
        try {
            if (connection != null) connection.close();
        } catch (IOException e) {
        }
    }

    /** Closes an output stream that is not null; an IOException is ignored. */
    public static void closeOutputStream(OutputStream output) {
        try {
            if (output != null) output.close();
        } catch (IOException e) {
        }
    }

    /** Closes an input stream that is not null; an IOException is ignored. */
    public static void closeInputStream(InputStream input) {
        try {
            if (input != null) input.close();
        } catch (IOException e) {
        }
    }
}
