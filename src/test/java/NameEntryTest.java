import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 7: multi-tap name entry after a crash, then the distance goes into the score table. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NameEntryTest extends GameHarness {
    /**
     * The clear key's code, sent like the other keys.
     */
    private static final int CLEAR = -8;

    @BeforeClass
    public static void crash() throws Exception {
        startRiding();
        holdUntil(RIGHT, "the crash", 8000, () -> rider.state == 5);
        // Both tests run in name order on this one crash, waiting at name entry (state 5).
        waitFor("name entry", 5000, () -> state() == 5);
    }

    private static String name() {
        // Only the first nameLength chars are the name.
        return new String((char[]) get(canvas, "nameChars"), 0, intField("nameLength"));
    }

    /** Types a key and waits until the name reads as expected. */
    private static void type(int key, String expected) throws Exception {
        key(key);
        // Waits on the name itself, since a key takes effect on a later frame.
        waitFor("the name " + expected, 1000, () -> name().equals(expected));
    }

    /** Presses a digit key once for each expected letter, the name ending in that letter each time. */
    private static void multiTap(char digit, String letters) throws Exception {
        String before = name();
        for (char letter : letters.toCharArray()) {
            // Each press replaces the last letter, so the name's length stays the same.
            type(digit, before + letter);
        }
    }

    @Test
    public void a_lettersByMultiTap() throws Exception {
        // Each key's letters, then its digit, then back to its first letter.
        multiTap('2', "ABC2A");
        multiTap('7', "PQRS7P");
        multiTap('8', "TUV8T");
        multiTap('9', "WXYZ9W");

        // After 2 s the same key starts a new letter, up to six letters.
        type('3', "APTWD");
        // Longer than the 2 s pause, so the same key starts a new letter.
        Thread.sleep(2100);
        type('3', "APTWDD");
        // A seventh letter is refused: six is the limit.
        key('4');
        frames(2);
        assertEquals("APTWDD", name());

        // The clear key and the right soft key delete the last letter.
        type(CLEAR, "APTWD");
        type(RIGHT_SOFT, "APTW");
        for (String left : new String[] {"APT", "AP", "A", ""}) {
            type(CLEAR, left);
        }
    }

    @Test
    public void b_selectStoresTheDistanceInTheTable() throws Exception {
        int score = intField("score");
        // Select with an empty name does nothing.
        key(FIRE);
        frames(3);
        assertTrue("select needs a letter", (Boolean) get(canvas, "enteringName"));
        assertEquals(5, state());

        type('8', "T");
        key(FIRE);
        waitFor("the score table", 3000, () -> state() == 2);
        byte[] first = record("BMXScoresDB", 1);
        // The name is padded with spaces to 6 bytes.
        assertEquals("T     ", new String(first, 0, 6));
        assertEquals(score, first[6] & 0xff | (first[7] & 0xff) << 8 | (first[8] & 0xff) << 16);
        // The table is read after the state change, so it is waited for separately.
        waitFor("the table read", 3000, () -> get(canvas, "scoreNames") != null);
        assertEquals(score, ((int[]) get(canvas, "scores"))[0]);
    }
}
