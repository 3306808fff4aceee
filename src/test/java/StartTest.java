import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the MIDlet starts, runs the intro into the main menu, starts the music and creates its stores. */
public class StartTest extends GameHarness {

    @Test
    public void introLeadsToTheMainMenuWithMusicAndStores() throws Exception {
        startGame();
        // State 0 is the intro.
        assertEquals(0, state());
        // introTick counts up: past -40 is the tiled screen, past 0 the splash.
        waitFor("the tiled screen", 5000, () -> intField("introTick") >= -40);
        waitFor("the splash", 5000, () -> intField("introTick") > 0);
        waitFor("the main menu", 5000, () -> state() == 1);

        assertSame(get(canvas, "mainMenuRu"), get(canvas, "currentMenu"));
        frames(2);
        // Pixel (10, 10) shows the menu picture's colour only once a menu frame has been flushed.
        assertEquals("the menu screen's picture is shown", 0x102040, screenPixel(10, 10));
        assertEquals(0, intField("menuCursor"));
        // The intro's tile is released once the intro ends.
        assertNull(get(canvas, "introTile"));
        assertEquals(Player.STARTED, soundState(0));
        // The settings store is created, still empty until an option is saved.
        assertEquals(0, emulator.getRecordStoreManager().openRecordStore("BMXDB", false).getNumRecords());
        for (int id = 1; id <= 5; id++) {
            // All five score slots are created as 14 zero bytes.
            assertArrayEquals(new byte[14], record("BMXScoresDB", id));
        }
    }
}
