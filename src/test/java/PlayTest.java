/*
 * Plays one scripted game on the 176 px wide screen. It flips the cannon with 5 and back, picks a
 * blue piece with 4, and shoots it with 6 into three blues so that four pop. It then makes a
 * column come in from each side, checks that level 2 follows a minute later, and ends the game
 * with a piece in row 0. The state, score, pending-row counters and grid cells are read straight
 * from the canvas.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Play on the 176 wide screen: 11 columns of 16 px, the cannon in columns 4 and 5. */
public class PlayTest {

    @Test
    public void moveFlipPickShootPopAddColumnsAdvanceAndEnd() throws Exception {
        final GameCanvas canvas = Emulator.newGame(Emulator.start());
        assertEquals(1, canvas.level);
        assertEquals("three of level 1's ten columns are in", 7, canvas.pendingLeftRows);

        // The grid is indexed as [column][row], and -1 marks an empty cell.
        final byte[][] grid = canvas.grid;
        Emulator.clear(grid);
        grid[0][6] = 2;
        grid[9][6] = 2;
        grid[10][6] = 2;
        grid[10][5] = 2;
        // The setup places a 2 behind the cannon at (0, 6), blues at (9, 6), (10, 6) and (10, 5),
        // and a 3 at (9, 5).
        grid[9][5] = 3;

        Emulator.hold(canvas, Canvas.KEY_NUM5, new Emulator() {
            boolean done() {
                return canvas.cannonSide == 1;
            }
        }, "5 to flip the cannon");
        Emulator.hold(canvas, Canvas.KEY_NUM5, new Emulator() {
            boolean done() {
                return canvas.cannonSide == 0;
            }
        }, "5 to flip it back");
        canvas.keyPressed(Canvas.KEY_NUM8);
        Thread.sleep(150);
        canvas.keyReleased(Canvas.KEY_NUM8);
        Emulator.hold(canvas, Canvas.KEY_NUM4, new Emulator() {
            boolean done() {
                return canvas.cannon.posZ == 2;
            }
        }, "4 to pick the piece behind the cannon, in the row below");
        // After the pick, the cell behind the cannon is empty.
        assertEquals(-1, grid[0][6]);

        Emulator.hold(canvas, Canvas.KEY_NUM6, new Emulator() {
            boolean done() {
                return canvas.score > 0;
            }
        }, "6 to shoot it to the right, where four alike pop");
        // The shot blue lands at (8, 6) next to the three blues already placed, and four pieces at
        // 5 points each gives 20.
        assertEquals("four pieces at 5 points each", 20, canvas.score);
        Emulator.awaitState(canvas, 1);
        assertEquals(-1, grid[8][6]);
        assertEquals(-1, grid[9][6]);
        assertEquals(-1, grid[10][6]);
        assertEquals(-1, grid[9][5]);
        assertEquals("the piece left in its row moves out to the wall", 3, grid[10][5]);

        Emulator.passTime(canvas, "lastRowDropTime", 40);
        new Emulator() {
            boolean done() {
                // The left counter falls from 7 to 6 as one column comes in from the left.
                return canvas.pendingLeftRows == 6;
            }
        }.await("a column from the left");
        Emulator.passTime(canvas, "lastRowDropTime", 40);
        new Emulator() {
            boolean done() {
                return canvas.pendingRightRows == 6;
            }
        }.await("a column from the right");
        // After both columns, every row except the last has a piece at both walls.
        for (int row = 0; row < GameCanvas.rows - 1; row++) {
            if (grid[0][row] == -1 || grid[10][row] == -1) throw new AssertionError("row " + row + " not filled");
        }

        Emulator.passTime(canvas, "levelStartTime", 61);
        new Emulator() {
            boolean done() {
                return canvas.level == 2;
            }
        }.await("level 2 after a minute");
        // Level 2 starts with 15 columns still to come from the left.
        assertEquals(15, canvas.pendingLeftRows);

        // A piece in row 0 together with a further due column must end the game, which is state 5.
        grid[3][0] = 1;
        Emulator.passTime(canvas, "lastRowDropTime", 40);
        Emulator.awaitState(canvas, 5);
    }
}
