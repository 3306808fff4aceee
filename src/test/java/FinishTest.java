import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Job 6: riding into the end zone shows the congratulation and name entry. */
public class FinishTest extends GameHarness {

    @Test
    public void endZoneShowsTheCongratulation() throws Exception {
        startRiding();
        // Placeholder art collides with its whole frame, so no ride gets past the first obstacles:
        // the rider is placed past the last pedestrian, 31 px before the end zone.
        rider.setPosition(5560, rider.getY());
        // Lets the view catch up with the moved rider.
        frames(3);
        // The view stops at the level's end.
        assertEquals(-(5760 - 240), ((Graphics) get(canvas, "graphics")).getTranslateX());

        holdUntil(RIGHT, "name entry", 3000, () -> state() == 5);
        assertTrue((Boolean) get(canvas, "finished"));
        assertTrue((Boolean) get(canvas, "enteringName"));
        // 5760 − 24 − 145 = 5591.
        assertTrue(intField("score") > 5760 - 24 - 145);
        String[] lines = (String[]) get(canvas, "wrappedLines");
        // The first wrapped line is the start of finishText, so the congratulation is the text
        // shown.
        assertEquals(((String) get(canvas, "finishText")).substring(0, lines[0].length()), lines[0]);
    }
}
