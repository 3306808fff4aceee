import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: ПОМОЩЬ and О ИГРЕ are wrapped pages that scroll by keys and by taps on the arrows. */
public class TextPagesTest extends GameHarness {

    /**
     * Holds the press until the condition holds, then always releases it, so a failed wait leaves
     * no pointer down for later steps.
     */
    private static void touchUntil(int x, int y, String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        access().pointerPressed(x, y);
        try {
            waitFor(what, 2000, condition);
        } finally {
            access().pointerReleased(x, y);
        }
    }

    @Test
    public void pagesScrollAndGoBack() throws Exception {
        startAtMenu();
        tapRow(3);
        waitFor("the help page", 2000, () -> state() == 7 && intField("boxSize") >= 200);
        frames(2);
        // The page must have more lines than fit, or nothing could scroll.
        assertTrue(intField("totalLines") > intField("visibleLines"));

        holdUntil(DOWN, "scrolled down by key", 2000, () -> intField("scrollOffset") > 0);
        // Saved so that the tap must scroll beyond where the keys left off.
        int offset = intField("scrollOffset");
        // The arrows are drawn 100 px below and above the screen centre (120, 160).
        touchUntil(120, 260, "scrolled down by a tap", () -> intField("scrollOffset") > offset);
        holdUntil(UP, "scrolled up by key", 2000, () -> intField("scrollOffset") < offset);
        touchUntil(120, 60, "scrolled up by a tap", () -> intField("scrollOffset") == 0);
        key(LEFT_SOFT);
        waitFor("the menu", 2000, () -> state() == 1);

        tapRow(4);
        waitFor("the about page", 2000, () -> state() == 6 && intField("boxSize") >= 200);
        holdUntil(FIRE, "the menu", 2000, () -> state() == 1);
    }
}
