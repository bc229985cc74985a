/*
 * Starts a local sign-in service process on port 8765 once for the class and waits until it
 * accepts connections. Each test then opens the login form from the start menu. A user and
 * password that are both filled in must lead back to the MenuScreen, with UserProfile holding the
 * user, the password and a non-empty session. An empty password must show the refusal alert, keep
 * it current once queued screen changes have run, and leave the stored credentials as they were.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Login from the start menu, against the sign-in stand-in at the JAD's LoginURL. */
public class LoginTest {

    /**
     * The service process is shared by both tests and ended after the last one.
     */
    private static Process service;

    @BeforeClass
    public static void startService() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The service is run from its source file with the same Java as the tests. Port 8765 must
        // match the address the login sends to.
        service = new ProcessBuilder(java, "stubs/SignInService.java", "8765").inheritIO().start();
        // Polls until a TCP connection to the port succeeds, so that no test starts before the
        // server is listening.
        new Emulator() {
            boolean done() {
                try {
                    new Socket("localhost", 8765).close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }.await("the sign-in stand-in");
    }

    @AfterClass
    public static void stopService() {
        service.destroy();
    }

    /** Opens the login form from the start menu and fills it in. */
    private static WRAPPER fillLogin(String user, String password) throws Exception {
        WRAPPER midlet = Emulator.start();
        MenuScreen menu = (MenuScreen) Emulator.awaitScreen(midlet, MenuScreen.class);
        // On the start menu, 8 then 5 opens the login form, one 8 fewer than StartMenuTest uses to
        // reach Exit.
        menu.keyPressed(Canvas.KEY_NUM8);
        menu.keyPressed(Canvas.KEY_NUM5);
        // Item 0 of the form takes the user name and item 1 takes the password.
        Form form = (Form) Emulator.awaitScreen(midlet, Form.class);
        ((TextField) form.get(0)).setString(user);
        ((TextField) form.get(1)).setString(password);
        return midlet;
    }

    @Test
    public void loginThatSucceedsStoresTheCredentialsAndGreetsTheUser() throws Exception {
        WRAPPER midlet = fillLogin("alice", "secret word");
        Emulator.press(midlet, "OK");
        Emulator.awaitScreen(midlet, MenuScreen.class);

        String[] credentials = UserProfile.getCredentials();
        assertEquals("alice", credentials[0]);
        assertEquals("secret word", credentials[1]);
        // The third element holds the session returned by the service.
        assertTrue("a session from the service", credentials[2].length() > 0);
    }

    @Test
    public void refusedLoginShowsTheErrorAndStoresNothing() throws Exception {
        // Copied before the attempt so that a refused login can be shown to store nothing. It is
        // null when nobody has logged in, and assertArrayEquals accepts two nulls as equal.
        String[] before = UserProfile.getCredentials();
        WRAPPER midlet = fillLogin("bob", "");
        final Display display = Display.getDisplay(midlet);
        // Holds the emulator's queue until the error shows or a second has passed, so that the
        // screen changes of the login wait in it, as they do in the window when the reply is fast.
        display.callSerially(new Runnable() {
            public void run() {
                long end = System.currentTimeMillis() + 1000;
                while (!(display.getCurrent() instanceof Alert) && System.currentTimeMillis() < end) Thread.yield();
            }
        });
        Emulator.press(midlet, "OK");
        Alert alert = (Alert) Emulator.awaitScreen(midlet, Alert.class);
        // Lets the screen changes queued behind the blocking runnable run, so that the assertSame
        // below catches any of them replacing the alert.
        Emulator.awaitQueue(display);

        assertSame("the alert stays once the queued screen changes have run", alert, display.getCurrent());
        // The service answers 403 whenever the user or the password is empty.
        assertEquals("Login refused: 403", alert.getString());
        assertArrayEquals(before, UserProfile.getCredentials());
    }
}
