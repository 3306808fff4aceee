import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.midlet.MIDlet;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13: ВЫХОД asks ДА/НЕТ; НЕТ goes back, ДА stops the sounds and the timer and ends the MIDlet. */
public class ExitTest extends GameHarness {

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        startAtMenu();
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        choose(5, 5);
        // Row 0 is НЕТ: back to the main menu, and the same MIDlet is still running.
        choose(0, 0);
        assertSame(game, MIDletBridge.getCurrentMIDlet());

        choose(5, 5);
        // Row 1 is ДА. The MIDlet's end is waited for, not assumed at once.
        tapRow(1);
        waitFor("the MIDlet ended", 3000, () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNull(get(canvas, "timer"));
        // Any state but STARTED passes.
        assertNotEquals(Player.STARTED, soundState(0));
    }
}
