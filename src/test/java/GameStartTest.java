import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Start shows the splash, loads, waits for a key and shows the game's main menu. */
public class GameStartTest {

    @Test
    public void startLoadsTheGameAndShowsItsMainMenu() throws Exception {
        WRAPPER midlet = Emulator.start();
        Emulator.startGame(midlet);

        List menu = midlet.currentMenu;
        // The exact texts in their order, including "Settings. ." and "Help. .".
        String[] entries = { "New Game", "Load", "High Scores", "Settings. .", "Help. .", "Exit Game" };
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) assertEquals(entries[i], menu.getString(i));
    }
}
