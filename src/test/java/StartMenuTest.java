/*
 * Checks the start menu's title and that no credentials are stored at the first start. Two presses
 * of 8 followed by 5 pick Exit, and the MIDlet must then be destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The start menu, its moves and its picks. */
public class StartMenuTest {

    @Test
    public void startMenuMovesToExitAndPicksIt() throws Exception {
        WRAPPER midlet = Emulator.start();
        MenuScreen menu = (MenuScreen) Emulator.awaitScreen(midlet, MenuScreen.class);
        assertEquals("PickNShootII", menu.getTitle());
        // A null result is what the menu treats as the Unregistered case.
        assertNull("nobody has logged in: Unregistered", UserProfile.getCredentials());

        menu.keyPressed(Canvas.KEY_NUM8);
        menu.keyPressed(Canvas.KEY_NUM8);
        menu.keyPressed(Canvas.KEY_NUM5);
        Emulator.awaitDestroyed(midlet);
    }
}
