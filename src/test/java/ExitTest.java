import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** J4 and J12: Exit Game asks, and Yes ends the MIDlet through the wrapper's exit step. */
public class ExitTest {

    @Test
    public void exitGameYesEndsTheMidlet() throws Exception {
        WRAPPER midlet = Emulator.start();
        Emulator.startGame(midlet);

        Emulator.choose(midlet, Strings.exitGameLabel);
        Form confirm = (Form) Emulator.awaitScreen(midlet, Form.class);
        midlet.commandAction(new Command(Strings.yesLabel, Command.SCREEN, 1), confirm);
        Emulator.awaitDestroyed(midlet);
    }
}
