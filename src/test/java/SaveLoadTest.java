/*
 * Checks that Load with nothing saved shows an error alert. It then saves a game with a set score
 * during play, gives up, loads it from the main menu, and compares the score, level, pending rows
 * and every grid cell with the copies taken before the save.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Load with nothing saved fails; Save during play and Load from the main menu restore the game. */
public class SaveLoadTest {

    @Test
    public void saveDuringPlayAndLoadFromTheMainMenu() throws Exception {
        WRAPPER midlet = Emulator.start();
        GameCanvas canvas = Emulator.startGame(midlet);

        Emulator.choose(midlet, Strings.loadLabel);
        Alert alert = (Alert) Emulator.awaitScreen(midlet, Alert.class);
        // The error alert's title and text come from Strings, so those constants must stay in step
        // with the load path.
        assertEquals(Strings.errorTitle, alert.getTitle());
        assertEquals(Strings.loadErrorMessage, alert.getString());

        Emulator.choose(midlet, Strings.newGameLabel);
        Emulator.awaitState(canvas, 1);
        canvas.score = 4321;
        // Each column is cloned because cloning only the outer array would share the columns with
        // the live grid, and the comparison would then always pass.
        byte[][] grid = new byte[canvas.grid.length][];
        for (int col = 0; col < grid.length; col++) grid[col] = (byte[]) canvas.grid[col].clone();
        int left = canvas.pendingLeftRows;
        int right = canvas.pendingRightRows;
        Emulator.press(midlet, Strings.menuLabel);
        Emulator.choose(midlet, Strings.saveLabel);
        alert = (Alert) Emulator.awaitScreen(midlet, Alert.class);
        // The save alert is matched on its literal title, not on a Strings constant.
        assertEquals("Game Saved!", alert.getTitle());

        Emulator.choose(midlet, Strings.giveUpLabel);
        Emulator.choose(midlet, Strings.loadLabel);
        Emulator.awaitShown(midlet, canvas);
        Emulator.awaitState(canvas, 1);
        // 4321 comes only from the save, since a new game would not start with that score.
        assertEquals(4321, canvas.score);
        assertEquals(1, canvas.level);
        assertEquals(left, canvas.pendingLeftRows);
        assertEquals(right, canvas.pendingRightRows);
        for (int col = 0; col < GameCanvas.columns; col++) {
            for (int row = 0; row < GameCanvas.rows; row++) assertEquals(grid[col][row], canvas.grid[col][row]);
        }
    }
}
