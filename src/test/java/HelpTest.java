/*
 * Walks the help canvas with the soft keys as a player would. Select opens an entry, whose form
 * must show the matching title and text; Ok must lead back to the same canvas; then Down moves the
 * cursor to the next entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The help pages open and Ok returns; Key Guide shows; Back returns to the menu. */
public class HelpTest {

    @Test
    public void helpPagesKeyGuideAndBack() throws Exception {
        WRAPPER midlet = Emulator.start();
        Emulator.startGame(midlet);
        Emulator.choose(midlet, Strings.helpLabel);
        HelpCanvas help = (HelpCanvas) Emulator.awaitScreen(midlet, HelpCanvas.class);

        String[] texts = { Strings.helpText, Strings.aboutText, Strings.scoringText };
        // Each page index picks its title from Strings.menuTitles and its text from the array
        // above, in that order: help, about, then scoring.
        for (int page = 0; page < texts.length; page++) {
            Emulator.press(midlet, Strings.selectLabel);
            Form form = (Form) Emulator.awaitScreen(midlet, Form.class);
            assertEquals(Strings.menuTitles[page], form.getTitle());
            assertEquals(texts[page], ((StringItem) form.get(0)).getText());
            Emulator.press(midlet, Strings.okLabel);
            Emulator.awaitShown(midlet, help);
            help.keyPressed(help.getKeyCode(Canvas.DOWN));
        }

        Emulator.press(midlet, Strings.selectLabel);
        Emulator.press(midlet, Strings.backLabel);
        // The key guide leaves no new screen to wait for, so a fixed pause gives the first Back
        // time to act before the current screen is compared.
        Thread.sleep(300);
        assertSame("the first Back only leaves the key guide", help, Display.getDisplay(midlet).getCurrent());
        Emulator.press(midlet, Strings.backLabel);
        Emulator.awaitShown(midlet, midlet.currentMenu);
    }
}
