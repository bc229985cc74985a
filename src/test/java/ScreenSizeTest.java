/*
 * Starts the game on the 128x128 and 96x65 device files. On each it checks the screen class, the
 * art directory, the number of columns and the width of the piece image, picks a piece and gives
 * up. On the 128 px screen, the fourth Help entry must open a text Form titled with the fourth
 * menu title. On the 96 px screen, one score pixel must come out white.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The game starts and plays on the smaller screen classes, each with its own art. */
public class ScreenSizeTest {

    /** Starts a game, checks its screen class and art, picks a piece and gives up. */
    private static GameCanvas play(WRAPPER midlet, int sizeClass, String art, int columns, int cell) throws Exception {
        final GameCanvas canvas = Emulator.newGame(midlet);
        assertEquals(sizeClass, GameCanvas.sizeClass);
        assertEquals(art, GameCanvas.devicePath);
        assertEquals(columns, GameCanvas.columns);
        // The piece image is 8 cells of cell + 1 px each, so 104 px wide for 12 px cells and 72 px
        // wide for 8 px cells.
        assertEquals("its own pieces", 8 * (cell + 1), Image.createImage(art + "/pc.png").getWidth());

        Emulator.clear(canvas.grid);
        // Puts piece 4 in column 0 at mid-height, where the cannon can pick it.
        canvas.grid[0][GameCanvas.rows / 2] = 4;
        Emulator.hold(canvas, Canvas.KEY_NUM4, new Emulator() {
            boolean done() {
                return canvas.cannon.posZ == 4;
            }
        }, "4 to pick the piece behind the cannon");

        Emulator.press(midlet, Strings.menuLabel);
        Emulator.choose(midlet, Strings.giveUpLabel);
        return canvas;
    }

    @Test
    public void screen128WideAndItsKeyGuide() throws Exception {
        WRAPPER midlet = Emulator.start(new String[] { "--device", "devices/128x128.xml" });
        play(midlet, 2, "/7210", 10, 12);

        Emulator.choose(midlet, Strings.helpLabel);
        HelpCanvas help = (HelpCanvas) Emulator.awaitScreen(midlet, HelpCanvas.class);
        // getKeyCode maps the DOWN game action to this device's key, so three presses move to the
        // fourth Help entry.
        for (int i = 0; i < 3; i++) help.keyPressed(help.getKeyCode(Canvas.DOWN));
        Emulator.press(midlet, Strings.selectLabel);
        Form page = (Form) Emulator.awaitScreen(midlet, Form.class);
        assertEquals("on this class the key guide is a text page", Strings.menuTitles[3], page.getTitle());
        Emulator.exitGame(midlet);
    }

    @Test
    public void screen96WideAndItsBitmapScore() throws Exception {
        WRAPPER midlet = Emulator.start(new String[] { "--device", "devices/96x65.xml" });
        GameCanvas canvas = play(midlet, 4, "/3510", 12, 8);

        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Samples pixel (21, height - 5), which is (21, 60) on the 65 px tall screen, inside the
        // drawn score.
        screen.getRGB(pixel, 0, 1, 21, canvas.getHeight() - 5, 1, 1);
        assertEquals("the score is drawn in the bitmap font, white placeholder tiles", 0xFFFFFF, pixel[0] & 0xFFFFFF);
        Emulator.exitGame(midlet);
    }
}
