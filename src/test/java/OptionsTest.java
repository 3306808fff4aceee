/*
 * Walks through ОПЦИИ by tapping rows and reads record 1 of BMXDB after each change. The record's
 * first byte holds the volume step in its low bits and vibration as the value 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 10: ОПЦИИ sets the volume and the vibration and saves both to "BMXDB". */
public class OptionsTest extends GameHarness {

    @Test
    public void volumeAndVibrationAreSaved() throws Exception {
        startAtMenu();
        choose(1, 2);
        choose(0, 3);
        // Volume row 2 is 66, the level in force before any setting is saved.
        assertEquals("the cursor starts on the current volume, 66", 2, intField("menuCursor"));
        choose(0, 2);
        assertEquals(0, intField("volumeLevel"));
        assertNotEquals("volume off stops the music", Player.STARTED, soundState(0));
        // 4 means step 0 with vibration on.
        assertEquals(4, record("BMXDB", 1)[0]);

        choose(0, 3);
        // Row 3 sets 100, which is step 3, so the byte becomes 3 | 4.
        choose(3, 2);
        assertEquals(100, intField("volumeLevel"));
        assertEquals(3 | 4, record("BMXDB", 1)[0]);

        // Row 1 of the options menu opens the vibration menu at level 4; its row 1 turns vibration
        // off and clears the 4.
        choose(1, 4);
        choose(1, 2);
        assertFalse((Boolean) get(canvas, "vibrationEnabled"));
        assertEquals(3, record("BMXDB", 1)[0]);
        choose(1, 4);
        choose(0, 2);
        assertTrue((Boolean) get(canvas, "vibrationEnabled"));
        assertEquals(3 | 4, record("BMXDB", 1)[0]);
    }
}
