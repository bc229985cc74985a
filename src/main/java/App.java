import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The application controller of the start menu: it shows the menu, acts on its items, runs the
 * login task and runs the exit step of the wrapper.
 */
final class App implements CommandListener {

    /** The MIDlet that this controller serves. */
    private final MIDlet midlet;

    /** The wrapper that starts and ends the game. */
    private WRAPPER wrapper;

    /** The id that the application sends with a login. */
    private String appId;

    /** The start menu. */
    private MenuScreen menu;

    /** The login form, its fields and commands, and the screen shown while the login runs. */
    private Form loginForm;
    private TextField userField;
    private TextField passwordField;
    private Command okCommand;
    private Command backCommand;
    private Form waitScreen;

    /**
     * Constructs a controller for the given MIDlet.
     * @param midlet The MIDlet that is served.
     */
    public App(MIDlet midlet) {
        // Only the MIDlet is set here; the wrapper and the app id come later through their
        // setters.
        this.midlet = midlet;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Must be called before onExit or any menu item is handled, since both call the wrapper.
     */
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
        // The action names must match the strings that handleMenuItem compares against.
        MenuItem[] items = {
            new MenuItem("cmd:start", Resources.startLabel, Command.SCREEN, 1),
            new MenuItem("cmd:login", Resources.loginLabel, Command.SCREEN, 2),
            new MenuItem("cmd:exit", Resources.exitLabel, Command.EXIT, 3)
        };
        menu = new MenuScreen(this, items);
        Display.getDisplay(midlet).setCurrent(menu);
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
        } else if ("cmd:login".equals(action)) {
            // Built on the first Login only and then kept, so text typed into the fields stays
            // there on later visits.
            if (loginForm == null) {
                userField = new TextField(Resources.userLabel, "", 32, TextField.ANY);
                passwordField = new TextField(Resources.passwordLabel, "", 32, TextField.PASSWORD);
                okCommand = new Command(Resources.okLabel, Command.OK, 1);
                backCommand = new Command(Resources.backLabel, Command.BACK, 1);
                loginForm = new Form(Resources.loginLabel);
                loginForm.append(userField);
                loginForm.append(passwordField);
                loginForm.addCommand(okCommand);
                loginForm.addCommand(backCommand);
                loginForm.setCommandListener(this);
                waitScreen = new Form(Resources.loginLabel);
                waitScreen.append(Resources.waitText);
                // The wait screen shares this listener, so commands added later through addCommand
                // arrive in commandAction.
                waitScreen.setCommandListener(this);
            }
            Display.getDisplay(midlet).setCurrent(loginForm);
        }
    }

    /**
     * OK on the login form runs the login task on its own thread; Back returns to the start menu.
     */
    public final void commandAction(Command command, Displayable screen) {
        // Commands are compared by identity, and both are null until the login form exists.
        if (command == okCommand) {
            // The address comes from the suite's LoginURL attribute.
            LoginTask task = new LoginTask(this, midlet.getAppProperty("LoginURL"),
                    userField.getString(), passwordField.getString(), appId);
            task.setCallback(new ChainedTaskListener(this, new AddCommandListener(this, backCommand)));
            // The network call runs off the event thread that calls commandAction, so the UI stays
            // responsive while it runs.
            new Thread(task).start();
        } else if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(menu);
        }
    }

    /** Adds a command to the screen shown while the task runs. */
    public final void addCommand(Command command) {
        waitScreen.addCommand(command);
    }

    /**
     * Shows the error in an alert, then the start menu. Both take the display's queue after the
     * screens asked for before, so none of those covers the alert.
     */
    public final void reportError(Exception ex) {
        Alert alert = new Alert(Resources.errorTitle, ex.getMessage(), null, AlertType.ERROR);
        Display.getDisplay(midlet).setCurrent(menu);
        // The alert is set after the menu so it is the screen left showing; swapping the two lines
        // would let the menu replace it.
        Display.getDisplay(midlet).setCurrent(alert);
    }

    public final void handleError(Exception ex) {
        reportError(ex);
    }

    /** Ends the step that asked for the task: the login form gives way to the wait screen. */
    public final void endTask() {
        Display.getDisplay(midlet).setCurrent(waitScreen);
    }

    /** Shows the start menu again, which reads the new credentials. */
    public final void finishTask() {
        Display.getDisplay(midlet).setCurrent(menu);
    }

    /**
     * Reads a color written in hex as "0x" and its digits, for example "0xFF9905".
     * @return The color, or the default when the value is missing or unreadable.
     */
    public static int parseInt(String value, int defaultValue) {
        // Only a lowercase "0x" prefix is accepted, so "0XFF9905" or "#FF9905" gives the default.
        // For example, "0xFF9905" gives 16750853.
        if (value != null && value.startsWith("0x")) {
            try {
                // Values above 0x7FFFFFFF, such as "0xFF000000", overflow and throw, so they also
                // give the default.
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
        // The match is case-sensitive: "TRUE" or null gives the default.
        if ("true".equals(value)) return true;
        if ("false".equals(value)) return false;
        return defaultValue;
    }

    /** Closes a connection that is not null; an IOException is ignored. */
    public static void closeConnection(HttpConnection connection) {
        try {
            // Close errors are dropped, so these helpers can run in a finally block without
            // replacing an exception already thrown.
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
