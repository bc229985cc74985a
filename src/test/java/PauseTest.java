/*
 * Checks that key 0 pauses the game (state 0), that no column arrives while it is paused even
 * after one is due, and that a second 0 resumes it (state 1). Checks that * makes the next paints
 * show the blue piece in the cell where a shot would land. Checks that the host's pauseApp
 * followed by startApp leaves the same canvas on the display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** 0, or the host's pause and resume, keep the game where it was; * shows the aiming hint. */
public class PauseTest {

    /** Whether some paint of the game shows the blue piece (frame 2) in the given cell. */
    private static boolean showsBlueIn(GameCanvas canvas, int col, int row) {
        // Paints up to 12 times, to catch a piece that shows in some paints and not in others. The
        // cell is sampled at its centre: cell (10, 5) gives pixel (168, 88) with 16 px cells.
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        int[] pixel = new int[1];
        for (int i = 0; i < 12; i++) {
            canvas.paint(screen.getGraphics());
            screen.getRGB(pixel, 0, 1, col * 16 + 8, row * 16 + 8, 1, 1);
            // The mask drops the alpha byte, so only pure blue counts.
            if ((pixel[0] & 0xFFFFFF) == 0x0000FF) return true;
        }
        return false;
    }

    @Test
    public void zeroPausesAndResumesAndStarShowsTheHint() throws Exception {
        final GameCanvas canvas = Emulator.newGame(Emulator.start());
        Emulator.clear(canvas.grid);
        // Puts a blue piece (2) in column 0, row 5, where 4 can pick it.
        canvas.grid[0][5] = 2;
        Emulator.hold(canvas, Canvas.KEY_NUM4, new Emulator() {
            boolean done() {
                return canvas.cannon.posZ == 2;
            }
        }, "a blue piece in the cannon");

        canvas.keyPressed(Canvas.KEY_NUM0);
        Emulator.awaitState(canvas, 0);
        // Makes a column due while paused; the 7 pending left rows of a fresh level 1 show that
        // none was added.
        Emulator.passTime(canvas, "lastRowDropTime", 40);
        Thread.sleep(300);
        assertEquals("no column is added while paused", 7, canvas.pendingLeftRows);
        canvas.keyPressed(Canvas.KEY_NUM0);
        Emulator.awaitState(canvas, 1);

        // Before * is pressed, cell (10, 5), at the far end of the piece's row, shows no blue.
        assertFalse(showsBlueIn(canvas, 10, 5));
        canvas.keyPressed(Canvas.KEY_STAR);
        Thread.sleep(300);
        assertTrue("the hint marks where the shot lands", showsBlueIn(canvas, 10, 5));
    }

    @Test
    public void theHostsPauseAndResumeKeepTheGame() throws Exception {
        WRAPPER midlet = Emulator.start();
        GameCanvas canvas = Emulator.newGame(midlet);
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        Emulator.awaitQueue(Display.getDisplay(midlet));
        assertSame("the game goes on where it was", canvas, Display.getDisplay(midlet).getCurrent());
    }
}
