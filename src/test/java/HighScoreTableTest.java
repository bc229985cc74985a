/*
 * Checks the ranking of HighScoreTable on the record store of an emulator started first. A second
 * HighScoreTable then reads back what the first one stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the high score table, on the record store of a running emulator. */
public class HighScoreTableTest {

    @Test
    public void orderTiesZeroAndWhatANewTableReads() throws Exception {
        Emulator.start();
        HighScoreTable table = new HighScoreTable();
        assertFalse("a score of 0 never enters", table.isHighScore(0));
        assertTrue(table.isHighScore(1));

        table.insertScore(30, "A");
        table.insertScore(50, "B");
        table.insertScore(30, "C");
        table.insertScore(10, "D");
        table.insertScore(20, "E");
        // Traced: A gets 30; B's 50 goes on top; C's 30 goes above A's equal 30; D gets 10; E's 20
        // fits between A and D. That gives five rows.
        assertArrayEquals("a new score goes above an equal one; the lowest drop off",
                new String[] { "B", "C", "A", "E", "D" }, table.playerNames);
        assertArrayEquals(new int[] { 50, 30, 30, 20, 10 }, table.scores);
        assertTrue("a tie with the lowest entry qualifies", table.isHighScore(10));
        assertFalse(table.isHighScore(9));

        table.insertScore(5, "F");
        // A fresh table reads the store, so equal arrays show that the 5 was never written.
        HighScoreTable kept = new HighScoreTable();
        assertArrayEquals("below every entry: nothing is stored", table.playerNames, kept.playerNames);
        assertArrayEquals(new int[] { 50, 30, 30, 20, 10 }, kept.scores);
    }
}
