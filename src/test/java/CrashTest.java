/*
 * Starts a ride and holds RIGHT until the rider enters state 5. It then waits for the blink and
 * for canvas state 5, and checks the name-entry flags, that the score is the crash x, and that the
 * hint was wrapped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: riding into the first obstacle plays the death animation, blinks, then asks for a name. */
public class CrashTest extends GameHarness {

    @Test
    public void crashBlinksThenShowsAHintWithNameEntry() throws Exception {
        startRiding();
        holdUntil(RIGHT, "the crash", 8000, () -> rider.state == 5);
        int x = rider.getX();
        assertTrue("crashed at the first static obstacle, x " + x, x > 200 && x < 400);
        waitFor("the blink", 3000, () -> !rider.isVisible());
        waitFor("name entry", 3000, () -> state() == 5);

        assertTrue((Boolean) get(canvas, "enteringName"));
        assertFalse("a crash is no finish", (Boolean) get(canvas, "finished"));
        // The distance scored is the rider's x at the crash; blinking does not change it.
        assertEquals(x, intField("score"));
        String[] lines = (String[]) get(canvas, "wrappedLines");
        assertTrue(intField("totalLines") >= 2 && lines[intField("totalLines") - 1].length() > 0);
    }
}
