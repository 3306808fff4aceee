import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 11: the right soft key or a hidden canvas pauses the ride; ПРОДОЛЖИТЬ resumes it where it stopped. */
public class PauseTest extends GameHarness {

    @Test
    public void pauseMenuResumesTheRide() throws Exception {
        startRiding();
        holdUntil(RIGHT, "the rider past x 60", 5000, () -> rider.getX() > 60);
        // Waits until the rider stops, so x cannot change between reading it and pausing.
        waitFor("the rider coasting to a stop", 3000, () -> rider.state == 0);
        int x = rider.getX();

        key(RIGHT_SOFT);
        waitFor("the pause menu", 2000, () -> state() == 1 && intField("menuLevel") == 1);
        assertTrue((Boolean) get(canvas, "paused"));
        // ЗВУК in the pause menu saves the settings with the stage and distance of the ride.
        choose(1, 3);
        // Row 2 goes back to the pause menu (level 1).
        choose(2, 1);
        byte[] settings = record("BMXDB", 1);
        assertEquals(1, settings[1]);
        // The saved distance is the rider's x at the pause.
        assertEquals(x, settings[2] & 0xff | (settings[3] & 0xff) << 8 | (settings[4] & 0xff) << 16);

        tapRow(0);
        waitFor("the ride again", 2000, () -> state() == 13);
        // Resuming leaves the rider where it stopped.
        assertEquals(x, rider.getX());
        holdUntil(RIGHT, "the rider moving on", 3000, () -> rider.getX() > x);

        // Showing another screen hides the canvas, which pauses like the soft key.
        display().setCurrent(new Form(""));
        waitFor("the pause menu when hidden", 2000, () -> state() == 1 && intField("menuLevel") == 1);
        // The canvas has to be shown again before a tap reaches it.
        display().setCurrent(canvas);
        tapRow(0);
        waitFor("the ride again", 2000, () -> state() == 13);
    }
}
