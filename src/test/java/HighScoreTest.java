/*
 * Runs two game overs with record stores kept as files in a new home folder, then starts again in
 * that folder to show that the top entry lasts. Each game over is forced: the score is set
 * directly, a piece is put at column 3, row 0, and the row-drop clock is aged by 40 seconds. The
 * test then waits for state 5 and for the return to state 0.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;

/** A qualifying score asks for a name; Done stores it and shows the table, which lasts. */
public class HighScoreTest {

    /** Types into the focused text field, a character at a time, through the emulator's keyboard input. */
    private static void type(String text) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        // Pasting one character per call feeds the field separately with each one, and the
        // three-character cap asserted below cuts "ABCDE" to "ABC".
        for (int i = 0; i < text.length(); i++) input.clipboardPaste(text.substring(i, i + 1));
    }

    /** Plays until the game is over with the given score, and waits for what follows. */
    private static void gameOver(WRAPPER midlet, GameCanvas canvas, int score) throws Exception {
        Emulator.choose(midlet, Strings.newGameLabel);
        Emulator.awaitState(canvas, 1);
        canvas.score = score;
        canvas.grid[3][0] = 1;
        Emulator.passTime(canvas, "lastRowDropTime", 40);
        Emulator.awaitState(canvas, 5);
        Emulator.awaitState(canvas, 0);
    }

    @Test
    public void nameIsAskedStoredCutShownAndKept() throws Exception {
        File home = Emulator.newHome();
        WRAPPER midlet = Emulator.startWithFiles(home);
        GameCanvas canvas = Emulator.startGame(midlet);

        gameOver(midlet, canvas, 50);
        Form form = (Form) Emulator.awaitScreen(midlet, Form.class);
        assertEquals("New High Score", form.getTitle());
        type("ABCDE");
        assertEquals("the name field takes three characters", "ABC", canvas.nameField.getString());
        Emulator.press(midlet, Strings.doneLabel);
        Emulator.awaitShown(midlet, canvas);
        // After Done the canvas must pass through state 18, where it shows the table, before it
        // returns to 0.
        Emulator.awaitState(canvas, 18);
        Emulator.awaitState(canvas, 0);
        assertEquals("ABC", canvas.highScores.playerNames[0]);
        assertEquals(50, canvas.highScores.scores[0]);

        gameOver(midlet, canvas, 30);
        Emulator.awaitScreen(midlet, Form.class);
        Emulator.press(midlet, Strings.doneLabel);
        Emulator.awaitShown(midlet, canvas);
        // Done with nothing typed leaves the second row as a new table reads it, "AAA" with 0,
        // even though 30 would rank second.
        assertEquals("an empty name stores nothing", "AAA", canvas.highScores.playerNames[1]);
        assertEquals(0, canvas.highScores.scores[1]);

        Emulator.press(midlet, Strings.menuLabel);
        Emulator.choose(midlet, Strings.highScoresLabel);
        Emulator.awaitShown(midlet, canvas);
        Emulator.awaitState(canvas, 18);
        Emulator.awaitState(canvas, 0);

        Emulator.exitGame(midlet);
        // This start reads the files written before the exit, so the fresh table below sees the
        // stored 50 for "ABC".
        Emulator.startWithFiles(home);
        HighScoreTable kept = new HighScoreTable();
        assertEquals("ABC", kept.playerNames[0]);
        assertEquals(50, kept.scores[0]);
    }
}
