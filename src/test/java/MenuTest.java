import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 2: moving through the menus with keys and taps. Both tests start on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startAtMenu();
    }

    private static void moveCursor(int key, int expected) throws Exception {
        // Waits for the move, then lets 8 frames pass to check that one press made only one step.
        key(key);
        waitFor("cursor on " + expected, 2000, () -> intField("menuCursor") == expected);
        frames(8);
        assertEquals(expected, intField("menuCursor"));
    }

    @Test
    public void a_cursorWrapsAroundAndSkipsHiddenEntries() throws Exception {
        // UP from row 0 wraps to the last row, 5.
        moveCursor(UP, 5);
        moveCursor(DOWN, 0);

        // With no saved game the continue entry is hidden: the cursor starts past it and skips it.
        choose(0, 6);
        frames(2);
        // Row 0 is hidden, so the cursor starts on row 1.
        assertEquals(1, intField("menuCursor"));
        // UP from row 1 wraps to row 2 without stopping on row 0.
        moveCursor(UP, 2);
        moveCursor(DOWN, 1);

        // Back to the main menu, so the next test starts there.
        choose(2, 0);
    }

    @Test
    public void b_keysAndTapsSelectRows() throws Exception {
        moveCursor(DOWN, 1);
        // FIRE selects row 1, ОПЦИИ.
        key(FIRE);
        waitFor("the options menu", 2000, () -> intField("menuLevel") == 2);
        assertSame(get(canvas, "soundMenuRu"), get(canvas, "currentMenu"));

        // A tap on a drawn row chooses that row: НАЗАД, the third row, goes back.
        choose(2, 0);
        assertSame(get(canvas, "mainMenuRu"), get(canvas, "currentMenu"));

        moveCursor(DOWN, 1);
        // The left soft key selects the same as FIRE.
        key(LEFT_SOFT);
        waitFor("the options menu by the left soft key", 2000, () -> intField("menuLevel") == 2);
    }
}
