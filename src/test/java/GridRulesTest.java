import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The pop and compaction rules of the grid as play shows them, on the 176 wide screen: the
 * cannon sits in row 5, in columns 4 and 5; pieces land against columns 0 and 10.
 */
public class GridRulesTest {

    private GameCanvas canvas;

    /** Holds the key until the cannon holds that many pieces of the colour. */
    private void pick(int key, final int color, final int count) throws Exception {
        Emulator.hold(canvas, key, new Emulator() {
            boolean done() {
                // Done when posZ holds the colour and combo holds the count.
                return canvas.cannon.posZ == color && canvas.combo == count;
            }
        }, count + " pieces picked");
    }

    /** Shoots with the key and waits until the shot has landed and the game runs again. */
    private void shoot(int key) throws Exception {
        Emulator.hold(canvas, key, new Emulator() {
            boolean done() {
                // posZ goes back to -1 once the shot has left the cannon.
                return canvas.cannon.posZ == -1;
            }
        }, "the shot");
        Emulator.awaitState(canvas, 1);
    }

    @Test
    public void popsNeedThreeAlikeBesidesThoseJustPlacedAndRowsCloseOutward() throws Exception {
        canvas = Emulator.newGame(Emulator.start());
        byte[][] grid = canvas.grid;

        Emulator.clear(grid);
        // Two pieces of colour 1 sit at the walls in row 5; one is picked from the left and lands
        // beside the other.
        grid[0][5] = 1;
        grid[10][5] = 1;
        pick(Canvas.KEY_NUM4, 1, 1);
        shoot(Canvas.KEY_NUM6);
        assertEquals("two alike stay", 1, grid[9][5]);
        assertEquals(1, grid[10][5]);
        assertEquals(0, canvas.score);

        Emulator.clear(grid);
        // All three pieces come from one shot, so they land at columns 8 to 10 without popping.
        grid[1][5] = grid[2][5] = grid[3][5] = 4;
        pick(Canvas.KEY_NUM4, 4, 3);
        shoot(Canvas.KEY_NUM6);
        assertEquals("three placed by one shot stay", 4, grid[8][5]);
        assertEquals(4, grid[9][5]);
        assertEquals(4, grid[10][5]);
        assertEquals(0, canvas.score);

        Emulator.clear(grid);
        grid[2][5] = grid[3][5] = 6;
        grid[10][5] = 6;
        pick(Canvas.KEY_NUM4, 6, 2);
        shoot(Canvas.KEY_NUM6);
        // Three pieces popping score 15; the four on the left below score 35.
        assertEquals("two placed and one there pop", 15, canvas.score);
        assertEquals(-1, grid[8][5]);
        assertEquals(-1, grid[10][5]);

        // Holding key 5 for 300 ms moves the cannon to side 1, so the next shot goes left.
        canvas.keyPressed(Canvas.KEY_NUM5);
        Thread.sleep(300);
        canvas.keyReleased(Canvas.KEY_NUM5);
        assertEquals(1, canvas.cannonSide);
        Emulator.clear(grid);
        grid[8][5] = 7;
        grid[0][5] = grid[1][5] = 7;
        grid[0][4] = 7;
        grid[1][4] = 3;
        pick(Canvas.KEY_NUM6, 7, 1);
        shoot(Canvas.KEY_NUM4);
        assertEquals("four pop on the left", 35, canvas.score);
        assertEquals(-1, grid[2][5]);
        assertEquals("the piece left in its row moves out to the wall", 3, grid[0][4]);
        assertEquals(-1, grid[1][4]);

        // The colour-1 piece is placed after the pick, so the shot meets it and the game is
        // expected to reach state 5.
        grid[8][5] = 2;
        pick(Canvas.KEY_NUM6, 2, 1);
        grid[3][5] = 1;
        canvas.keyPressed(Canvas.KEY_NUM4);
        Emulator.awaitState(canvas, 5);
    }
}
