/*
 * Starts a ride and drives the rider with emulator keys. It checks that the score follows the
 * rider's x, that the view's translation centres the rider's front, that a jump cut short with
 * FIRE lands back on FLOOR_Y, and that ducking and riding left work.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Job 4: the rider's keys, the scrolling view and the distance in the HUD. */
public class RidingTest extends GameHarness {
    /**
     * Screen height 320 minus 16 and the 121 px frame height gives 183.
     */
    private static final int FLOOR_Y = 320 - 16 - 121;

    @Test
    public void keysMoveJumpDuckAndDropTheRider() throws Exception {
        startRiding();
        holdUntil(RIGHT, "the rider past x 100", 5000, () -> rider.getX() > 100);
        waitFor("the rider coasting to a stop", 3000, () -> rider.state == 0);
        frames(2);
        int x = rider.getX();
        assertEquals(x, intField("score"));
        // The view keeps the rider's front, x + 145/2 + 30, at the screen centre.
        assertEquals(120 - (x + 72 + 30), ((Graphics) get(canvas, "graphics")).getTranslateX());

        key(UP);
        waitFor("the rise", 2000, () -> rider.getY() < FLOOR_Y);
        waitFor("the top of the jump", 2000, () -> rider.state == 4);
        // FIRE at the top of the jump turns the fall into a drop, state 6.
        key(FIRE);
        waitFor("the drop", 1000, () -> rider.state == 6);
        waitFor("the landing", 3000, () -> rider.state == 0);
        assertEquals(FLOOR_Y, rider.getY());

        holdUntil(DOWN, "ducking", 2000, () -> rider.state == 2);
        holdUntil(LEFT, "riding left", 3000, () -> rider.getX() < x - 20);
        // The score tracks x, so riding left lowers it.
        assertTrue(intField("score") < x);
    }
}
