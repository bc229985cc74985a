/*
 * Checks that SaveManager, built on the running canvas, writes and reads back three setting flags,
 * and writes and reads back a grid together with the score, level, pending rows, cannon depth,
 * combo and cannon side. saveData and saveGrid must return true, and each value is changed after
 * the save so that only a load can bring it back. A last load with a null cannon must still
 * succeed and restore the other fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Settings and a saved grid read back as they were written, on the running game's canvas. */
public class SaveManagerTest {

    @Test
    public void settingsAndGridReadBackAsWritten() throws Exception {
        GameCanvas canvas = Emulator.startGame(Emulator.start());
        SaveManager progress = new SaveManager(canvas);

        GameCanvas.fastMode = false;
        GameCanvas.musicOn = true;
        GameCanvas.fastAnimation = false;
        // Each flag is set to the opposite value after saving, so the asserts below show that
        // loadData read the stored values.
        assertTrue(progress.saveData());
        GameCanvas.fastMode = true;
        GameCanvas.musicOn = false;
        GameCanvas.fastAnimation = true;
        progress.loadData();
        assertFalse(GameCanvas.fastMode);
        assertTrue(GameCanvas.musicOn);
        assertFalse(GameCanvas.fastAnimation);

        // The array is one larger in each dimension than the board. The cells hold (col * 3 + row)
        // % 9 - 1, which ranges from -1 to 7; for example, column 2, row 1 gives 7 % 9 - 1 = 6.
        byte[][] grid = new byte[GameCanvas.columns + 1][GameCanvas.rows + 1];
        for (int col = 0; col < GameCanvas.columns; col++) {
            for (int row = 0; row < GameCanvas.rows; row++) grid[col][row] = (byte) ((col * 3 + row) % 9 - 1);
        }
        // A seven-digit score checks that a large value survives the stored format.
        canvas.score = 9876543;
        canvas.level = 12;
        canvas.pendingLeftRows = 4;
        canvas.pendingRightRows = 9;
        canvas.cannon = new Point3D(0, 0, 5);
        canvas.combo = 2;
        canvas.cannonSide = 1;
        assertTrue(progress.saveGrid(GameCanvas.columns, GameCanvas.rows, grid));

        // Zeroed so that each value asserted below must come from loadGrid.
        canvas.score = canvas.level = canvas.pendingLeftRows = canvas.pendingRightRows = 0;
        canvas.cannon.posZ = canvas.combo = canvas.cannonSide = 0;
        byte[][] read = new byte[GameCanvas.columns + 1][GameCanvas.rows + 1];
        assertTrue(progress.loadGrid(read));
        for (int col = 0; col < GameCanvas.columns; col++) {
            for (int row = 0; row < GameCanvas.rows; row++) assertEquals(grid[col][row], read[col][row]);
        }
        assertEquals("seven digits", 9876543, canvas.score);
        assertEquals(12, canvas.level);
        assertEquals(4, canvas.pendingLeftRows);
        assertEquals(9, canvas.pendingRightRows);
        assertEquals(5, canvas.cannon.posZ);
        assertEquals(2, canvas.combo);
        assertEquals(1, canvas.cannonSide);

        // With no cannon object, loadGrid still returns true and restores the combo, side and
        // pending rows; the cannon depth is not checked.
        canvas.cannon = null;
        canvas.combo = canvas.cannonSide = canvas.pendingLeftRows = canvas.pendingRightRows = 0;
        assertTrue("a grid read before the first game", progress.loadGrid(read));
        assertEquals(2, canvas.combo);
        assertEquals(1, canvas.cannonSide);
        assertEquals(4, canvas.pendingLeftRows);
        assertEquals(9, canvas.pendingRightRows);
    }
}
