/*
 * Checks the in-game menu that the Menu soft key opens during play. It must list five entries in a
 * fixed order, Resume Game must bring back the same canvas in state 1, and Give up must bring back
 * the main menu with the canvas in state 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Menu soft key during play: Resume returns to the game, Give up to the main menu. */
public class InGameMenuTest {

    @Test
    public void menuDuringPlayResumesAndGivesUp() throws Exception {
        WRAPPER midlet = Emulator.start();
        GameCanvas canvas = Emulator.newGame(midlet);

        Emulator.press(midlet, Strings.menuLabel);
        Emulator.awaitShown(midlet, midlet.currentMenu);
        String[] entries = { "Resume Game", "Give up", "Save", "Settings. .", "Help. ." };
        assertEquals(entries.length, midlet.currentMenu.size());
        // Compares both the order and the text of the entries, so renaming or moving a menu entry
        // fails here.
        for (int i = 0; i < entries.length; i++) assertEquals(entries[i], midlet.currentMenu.getString(i));
        Emulator.choose(midlet, Strings.resumeGameLabel);
        Emulator.awaitShown(midlet, canvas);
        assertEquals(1, canvas.state);

        Emulator.press(midlet, Strings.menuLabel);
        Emulator.awaitShown(midlet, midlet.currentMenu);
        Emulator.choose(midlet, Strings.giveUpLabel);
        Emulator.awaitShown(midlet, midlet.currentMenu);
        // The main menu is told apart from the in-game menu by its first entry, the New Game
        // label.
        assertEquals(Strings.newGameLabel, midlet.currentMenu.getString(0));
        assertEquals(0, canvas.state);
    }
}
