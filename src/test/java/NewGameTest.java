import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: with no saved game, НОВАЯ ИГРА starts stage 1 at once, reveals the level, and riding begins. */
public class NewGameTest extends GameHarness {

    @Test
    public void newGameRevealsStageOneThenRides() throws Exception {
        startAtMenu();
        choose(0, 6);
        tapRow(1);
        waitFor("the level reveal", 2000, () -> state() == 8);

        assertEquals(1, intField("stage"));
        // Stage 1's length, a static field set when the level is built.
        assertEquals(5760, BmxGameCanvas.levelLength);
        assertEquals(0, rider.getX());
        // On the floor: 320 − 16 − 121 = 183.
        assertEquals(320 - 16 - 121, rider.getY());
        waitFor("riding", 4000, () -> state() == 13);
    }
}
