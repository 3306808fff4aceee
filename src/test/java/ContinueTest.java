import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12, with job 3's other branch: settings saved by an earlier run are in force, ПРОДОЛЖИТЬ shows,
 * НОВАЯ ИГРА first asks ДА/НЕТ, and ПРОДОЛЖИТЬ restarts the saved stage with its distance.
 */
public class ContinueTest extends GameHarness {

    @Test
    public void savedStageIsContinued() throws Exception {
        // Volume step 3 with vibration off, stage 3, distance 0x80FF80 (bytes with the top bit set).
        byte[] settings = {3, 3, (byte) 0x80, (byte) 0xFF, (byte) 0x80};
        // Laid in before the MIDlet starts, so the game reads them as an earlier run's settings.
        startAtMenu(new Object[] {"BMXDB", settings});
        // Step 3 reads as volume 99, and bit 2 (value 4) is clear, so vibration is off.
        assertEquals(99, intField("volumeLevel"));
        assertFalse((Boolean) get(canvas, "vibrationEnabled"));

        choose(0, 6);
        assertEquals("ПРОДОЛЖИТЬ shows and takes the cursor", 0, intField("menuCursor"));
        assertTrue(((String[]) get(canvas, "continueMenuRu"))[0].charAt(0) != '*');

        // With a saved game, НОВАЯ ИГРА asks first (level 5); row 0 declines and goes back to
        // level 6.
        choose(1, 5);
        assertTrue((Boolean) get(canvas, "confirmReset"));
        choose(0, 6);

        tapRow(0);
        waitFor("the level reveal", 2000, () -> state() == 8);
        assertEquals(3, intField("stage"));
        // Each distance byte has its top bit set and still comes back unsigned.
        assertEquals(0x80FF80, intField("score"));
        waitFor("riding", 4000, () -> state() == 13);
        assertNotNull(get(canvas, "obstacles"));
    }
}
