/*
 * Lays two filled slots and three zeroed ones into BMXScoresDB before the MIDlet starts. It then
 * opens РЕКОРДЫ with a tap and checks that the scores and names read back in slot order, that the
 * box grows to full size, and that FIRE returns to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: РЕКОРДЫ reads the five slots of "BMXScoresDB"; FIRE goes back to the menu. */
public class ScoreTableTest extends GameHarness {

    /**
     * Builds a 14-byte slot: the name padded with spaces to 6 bytes, then the score little-endian
     * in bytes 6 to 8, with the rest left zero.
     */
    static byte[] slot(String name, int score) {
        byte[] data = new byte[14];
        System.arraycopy((name + "      ").getBytes(), 0, data, 0, 6);
        data[6] = (byte) score;
        data[7] = (byte) (score >> 8);
        data[8] = (byte) (score >> 16);
        return data;
    }

    @Test
    public void tableShowsTheStoredScores() throws Exception {
        // Zeroed slots read back as score 0.
        startAtMenu(new Object[] {"BMXScoresDB", slot("ANNA", 70000), slot("BOB", 500), new byte[14], new byte[14], new byte[14]});
        tapRow(2);
        waitFor("the score table", 2000, () -> state() == 2 && get(canvas, "scoreNames") != null);

        assertArrayEquals(new int[] {70000, 500, 0, 0, 0}, (int[]) get(canvas, "scores"));
        // Names are kept with their space padding.
        assertEquals("BOB   ", ((String[]) get(canvas, "scoreNames"))[1]);
        waitFor("the box drawn", 2000, () -> intField("boxSize") >= 200);
        holdUntil(FIRE, "the menu", 2000, () -> state() == 1);
    }
}
