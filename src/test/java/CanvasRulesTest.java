/*
 * Calls the canvas's private wrapText, saveScore and saveSettings by reflection on one game that
 * is started once and left at the main menu, then checks the fields and record stores that they
 * fill. The score table is read back from records 1 to 5 of BMXScoresDB, each holding a 6-byte
 * name followed by a 24-bit little-endian score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The canvas's rules that the jobs rest on, called on the running game at its main menu. */
public class CanvasRulesTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startAtMenu();
    }

    private static void assertWrapped(String text, String... lines) throws Exception {
        // The call returns the number of lines it produced, so wrappedLines is cut to that count
        // before the comparison; the text itself is the failure message.
        int count = (Integer) call("wrapText", text, 220, 0);
        assertArrayEquals(text, lines, Arrays.copyOf((String[]) get(canvas, "wrappedLines"), count));
    }

    /** Lines are 220 px of 10 px characters: a line breaks when it reaches 22 characters. */
    @Test
    public void wrapTextBreaksLines() throws Exception {
        assertWrapped("AB~CD", "AB", "CD");
        // A leading or doubled ~ yields no empty line.
        assertWrapped("~AB~~CD", "AB", "CD");
        // The line breaks after the comma: "aaaa bbbb cccc dddd," is 20 characters, and adding the
        // next word would pass 22.
        assertWrapped("aaaa bbbb cccc dddd,eeee ffff", "aaaa bbbb cccc dddd,", "eeee ffff");
        // A word longer than a line is cut, so 30 characters split into 21 and 9.
        assertWrapped("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxxxxxxxxxx", "xxxxxxxxx");
    }

    /**
     * Blanks nameChars with spaces before copying the name in, so a short name keeps no letters
     * from an earlier, longer one; the name must fit in nameChars or getChars throws.
     */
    private static void saveScore(String name, int score) throws Exception {
        set(canvas, "score", score);
        char[] nameChars = (char[]) get(canvas, "nameChars");
        Arrays.fill(nameChars, ' ');
        name.getChars(0, name.length(), nameChars, 0);
        call("saveScore");
    }

    private static String table() throws Exception {
        StringBuilder table = new StringBuilder();
        for (int id = 1; id <= 5; id++) {
            byte[] data = record("BMXScoresDB", id);
            // Worked example: 70000 is 0x011170 and is stored as 0x70, 0x11, 0x01 in bytes 6 to 8.
            table.append(new String(data, 0, 6).trim()).append(':')
                    .append(data[6] & 0xff | (data[7] & 0xff) << 8 | (data[8] & 0xff) << 16).append(' ');
        }
        return table.toString().trim();
    }

    @Test
    public void saveScoreKeepsTheTopFiveInOrder() throws Exception {
        // A zero score does not displace the empty slots, so the name ZERO never shows.
        saveScore("ZERO", 0);
        assertEquals(":0 :0 :0 :0 :0", table());
        saveScore("E", 500);
        saveScore("A", 900);
        assertEquals("A:900 E:500 :0 :0 :0", table());
        saveScore("C", 700);
        saveScore("D", 600);
        saveScore("F", 200);
        assertEquals("A:900 C:700 D:600 E:500 F:200", table());
        // A score of 100 is below the fifth entry, 200, so it is dropped.
        saveScore("G", 100);
        assertEquals("A:900 C:700 D:600 E:500 F:200", table());
        // The new best score goes first, and F, now sixth, falls out of the table.
        saveScore("B", 70000);
        assertEquals("B:70000 A:900 C:700 D:600 E:500", table());
    }

    @Test
    public void settingsRecordPacksVolumeVibrationStageAndDistance() throws Exception {
        set(canvas, "stage", 2);
        set(canvas, "score", 0x0180FF);
        // 0x0180FF is written low byte first as 0xFF, 0x80, 0x01, after the byte for stage 2.
        call("saveSettings");
        // Volume 66 is step 2, vibration (on) is bit 2; the distance is 24-bit little-endian.
        assertArrayEquals(new byte[] {2 | 4, 2, (byte) 0xFF, (byte) 0x80, 0x01}, record("BMXDB", 1));
    }
}
