import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Exit Game asks; No returns to the menu, Yes ends the MIDlet through the wrapper. */
public class ExitTest {

    @Test
    public void exitGameNoReturnsAndYesEndsTheMidlet() throws Exception {
        WRAPPER midlet = Emulator.start();
        Emulator.startGame(midlet);

        Emulator.choose(midlet, Strings.exitGameLabel);
        // The exit question is the only Form this step shows.
        Emulator.awaitScreen(midlet, Form.class);
        // No comes first, so the same game can then be ended through Yes.
        Emulator.press(midlet, Strings.noLabel);
        Emulator.awaitShown(midlet, midlet.currentMenu);

        Emulator.exitGame(midlet);
    }
}
