/*
 * Runs a full-screen side-scrolling riding game as a state machine on one GameCanvas. The
 * constructor builds the label sets, and initialize then loads settings, scores, sounds and images
 * before starting a Timer that runs a FrameTask for this canvas every 75 ms. updateFrame advances
 * whichever screen the static state selects: 0 intro, 1 menus, 2 score table, 3 and 4 level setup,
 * 5 name entry, 6 and 7 scrolling text, 8 level reveal, 13 riding. Key and pointer callbacks
 * mostly set fields such as selectPressed, pointerKey and the name buffer, which the next frame
 * reads, while the pause key switches straight to the pause menu. Everything draws into one shared
 * Graphics whose translation doubles as the camera. Settings persist as a 5-byte record in the
 * BMXDB store and the five best distances as 14-byte records in BMXScoresDB.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

final class BmxGameCanvas extends GameCanvas {

    /**
     * Level width in pixels. The camera clamp in updateFrame and the finish zone in setupLevel
     * both read it, so resetStage must set it to 5760 before setupLevel runs.
     */
    static int levelLength = 240;
    /**
     * Drawing area used for layout, hit tests and clipping; centerX and centerY are derived once
     * from these defaults as 120 and 160.
     */
    private static int screenWidth = 240;
    static int screenHeight = 320;
    private static int centerX = screenWidth >> 1;
    private static int centerY = screenHeight >> 1;
    /**
     * Picks one of three label sets in every menu and text branch: 0 and 1 choose the first two,
     * and any other value the third. With 2 the third set is the one shown.
     */
    private static int language = 2;
    private static boolean initialized = false;
    /**
     * Distance reached: the rider's x in pixels while riding, restored from settings bytes 2 to 4
     * on continue, and stored as 3 bytes in settings and score records.
     */
    private static int score;
    /**
     * Only 1 to 4 are playable: setupLevel and drawGameplay act on nothing else, and a saved value
     * outside that range makes continue start a new game.
     */
    private static int stage;
    /**
     * Screen selector for updateFrame: 0 intro, 1 menu, 2 score table, 3 new game, 4 level setup,
     * 5 name entry, 6 and 7 text pages, 8 level reveal, 13 riding. pauseGame is only called when
     * it is 13 or above.
     */
    private static int state;
    /**
     * State to return to after a pause. updateFrame copies state here at the end of every unpaused
     * frame, so while paused it keeps the value pauseGame stored.
     */
    private int lastState;
    /**
     * One of 0, 33, 66 or 100, or 99 when read back from settings. Dividing by 33 gives the volume
     * menu row 0 to 3 and the two bits stored in settings.
     */
    private static int volumeLevel = 66;
    private boolean vibrationEnabled;
    /**
     * Set by pauseGame. While true, the menu shows a pause heading, back entries of the sound
     * submenus return to the pause menu, and lastState stops updating.
     */
    private boolean paused;
    /**
     * Which menu handleMenu is driving: 0 main, 1 pause, 2 sound, 3 volume, 4 vibration, 5 yes/no
     * confirmation, 6 continue or new game.
     */
    private int menuLevel;
    private int menuCursor;
    /**
     * Labels of the menu on screen. An entry whose first character is '*' is neither drawn nor
     * selectable, and handleMenu moves the cursor off it.
     */
    private String currentMenu[];
    /**
     * Label sets for language 0, built as field initialisers; the matching sets for the other two
     * languages are filled in by the constructor.
     */
    private String mainMenuTc[] = {"\u958b\u59cb", "\u9078\u64c7", "\u5206\u6578", "\u5e6b\u52a9", "\u95dc\u65bc", "\u9000\u51fa"};
    /**
     * In each language's continue menu, entry 0 starts with '*' so continuing stays hidden. It
     * loses the '*' when initialize finds a saved stage, when a name entry finishes, or when the
     * pause menu returns to the main menu.
     */
    private String continueMenuTc[] = {"*\u7e7c\u7e8c", "\u65b0\u904a\u6232", "\u56de\u4e0a\u9801"};
    private String soundMenuTc[] = {"\u8072\u97f3", "\u632f\u52d5", "\u56de\u4e0a\u9801"};
    private String volumeMenuTc[] = {"\u95dc", "\u4f4e", "\u4e2d", "\u9ad8", "\u56de\u4e0a\u9801"};
    private String vibrateMenuTc[] = {"\u958b", "\u95dc", "\u56de\u4e0a\u9801"};
    private String yesNoTc[] = {"\u5426", "\u662f"};
    private String pauseMenuTc[] = {"\u91cd\u65b0\u958b\u59cb", "\u8072\u97f3", "\u632f\u52d5", "\u4e3b\u76ee\u9304"};
    private String mainMenuSc[];
    private String continueMenuSc[];
    private String soundMenuSc[];
    private String volumeMenuSc[];
    private String vibrateMenuSc[];
    private String yesNoSc[];
    private String pauseMenuSc[];
    private String mainMenuRu[];
    private String continueMenuRu[];
    private String soundMenuRu[];
    private String volumeMenuRu[];
    private String vibrateMenuRu[];
    private String yesNoRu[];
    private String pauseMenuRu[];
    /**
     * Owning MIDlet, used to vibrate and to shut the application down from the exit confirmation.
     */
    private BMXMax midlet;
    /**
     * Off-screen buffer from getGraphics, shared by every drawing method. Its translation is the
     * riding camera; the HUD, drawSoftKeys and drawBackground undo it to draw at fixed screen
     * positions.
     */
    private static Graphics graphics;
    private Font smallFont;
    private Font boldFont;
    /**
     * Drives the frame loop; the only cancel is in the exit confirmation.
     */
    private Timer timer;
    /**
     * Rider sprite. A true result from its handleInput ends the ride, and its overlap and
     * collision tests decide finishes and deaths.
     */
    private PlayerSprite player;
    /**
     * Nine animated hazards built by createObstacles and placed by setupLevel; drawGameplay tests
     * and draws each one.
     */
    private PlayerSprite obstacles[];
    /**
     * Holds the intro logo until introTick reaches 0. After that it holds the menu backdrop drawn
     * behind every non-riding screen.
     */
    private Image titleImage;
    private Image introTile;
    private Image splashImage;
    private String scoreNames[];
    private int scores[];
    private Image hudPanel;
    private Sprite boxSprite;
    /**
     * Loaded from the use, ok, cancel, pause, up and down images in that order. Index 1 is the OK
     * soft key, 2 cancel, 3 pause, and 4 and 5 are the scroll arrows.
     */
    private Image buttonImages[];
    /**
     * Set when the rider overlaps an active finish zone.
     */
    private boolean finished;
    private static int walkFrame;
    private Image backgroundImage;
    private String rulesText;
    private String aboutText;
    private String finishText;
    /**
     * Intro frame counter starting at -69. Ticks -68 to -41 reveal the logo, -40 to -1 tile the
     * screen, 0 loads the menu backdrop, 1 to 32 show the splash, and 33 enters the menu. The
     * level reveal reuses it from 0 to 29.
     */
    private int introTick;
    /**
     * Half-size or width of the growing clip used by the intro and level reveals.
     */
    private int transitionSize;
    /**
     * Reveal shape 0 to 4 from nextRandom(5).
     */
    private int transitionType;
    /**
     * Two moving sprites from createObstacles; drawGameplay animates both and tests each for
     * collision.
     */
    private OscillatingSprite dynamicSprites[];
    /**
     * One row per finish area. The four values are passed to overlapsRect in the same left, top,
     * right, bottom order that the obstacle visibility test uses.
     */
    private int finishZones[][];
    /**
     * x and y of each static obstacle, paired by index with staticObstacleImages.
     */
    private int staticObstaclePos[][];
    private Image staticObstacleImages[];
    private boolean finishZoneActive[];
    /**
     * Earliest time of the next key read. handleMenu waits 500 ms between reads and the score and
     * text screens 50 ms, so a held key moves one step per interval.
     */
    private long nextKeyTime;
    /**
     * Horizontal centre of the menu labels: 240 / 2 + 240 / 4 = 180.
     */
    private static int menuX = screenWidth / 2 + screenWidth / 4;
    /**
     * Tells handleMenu what the yes/no menu (level 5) is confirming: discarding saved progress for
     * a new game, or leaving the application.
     */
    private boolean confirmReset;
    private boolean confirmExit;
    /**
     * When true, pointerKey stands in for getKeyStates during riding and on text pages, and
     * handleMenu reads it once.
     */
    private boolean pointerActive;
    /**
     * Synthetic key from the last touch: -6 or -7 for the soft-key corners, -5 for a menu row, or
     * UP_PRESSED or DOWN_PRESSED for the scroll arrows.
     */
    private int pointerKey;
    /**
     * Equals the length of nameChars; the score record stores all six characters.
     */
    private static int maxNameLength = 6;
    private boolean enteringName;
    /**
     * Name being typed. Unused slots stay ' ', so the six saved bytes are space-padded.
     */
    private char nameChars[];
    /**
     * Cursor position and count of committed characters, 0 to maxNameLength.
     */
    private int nameLength;
    /**
     * Number of extra taps of lastKey within the tap window; it picks the letter within that key's
     * cycle.
     */
    private int charRepeat;
    private int lastKey;
    /**
     * Deadline of the current multi-tap window during name entry. Menu transitions also set it,
     * and state 5 advances the cursor once it has passed.
     */
    private long nextInputTime;
    private static long nameTimeout = 2000L;
    /**
     * Latched by the left soft key (-6) in keyPressed and consumed by the next screen that checks
     * it.
     */
    private boolean selectPressed;
    /**
     * Players for /bg.mid, /attack.wav and /die.wav, created once by updateSound. Index 0 loops
     * forever and is the only one this class starts.
     */
    private static Player sounds[];
    /**
     * Reused handle for whichever store is being read or written; each method opens and closes it.
     */
    private RecordStore recordStore;
    /**
     * Five-byte settings record. Byte 0 holds the volume row in bits 0-1 and vibration in bit 2,
     * byte 1 the stage, and bytes 2 to 4 the score from low byte to high.
     */
    private byte settingsBytes[];
    /**
     * Text metrics set by setTextMetrics. Mode 0 fixes 10-pixel characters and lines for wrapText
     * and drawWrappedText; mode 2 takes the small font's real sizes for menu hit tests.
     */
    private int charWidth;
    private int lineHeight;
    private int padding;
    private int boxSize;
    /**
     * Output of wrapText, up to 150 lines. Unused slots stay null and drawWrappedText skips them.
     */
    private String wrappedLines[];
    /**
     * drawWrappedText computes visibleLines from the region height, wrapText returns totalLines,
     * and scrollOffset is the first line shown. The text screens only scroll down while
     * scrollOffset + visibleLines < totalLines.
     */
    private int visibleLines;
    private int totalLines;
    private int scrollOffset;
    /**
     * Shared generator state for nextRandom, seeded from the clock in the constructor.
     */
    private static int randomSeed;

    BmxGameCanvas(BMXMax midlet) {
        // false keeps keyPressed and keyReleased events arriving alongside getKeyStates, which the
        // soft keys and name entry rely on.
        super(false);
        lastState = -1;
        vibrationEnabled = true;
        paused = false;
        // Every set has the same length and row order as its counterparts in the other languages,
        // because handleMenu acts on the row index alone.
        mainMenuSc = (new String[] {
            "\u5F00\u59CB", "\u9009\u62E9", "\u5206\u6570", "\u5E2E\u52A9", "\u5173\u4E8E", "\u9000\u51FA"
        });
        continueMenuSc = (new String[] {
            "*\u7EE7\u7EED", "\u65B0\u6E38\u620F", "\u56DE"
        });
        soundMenuSc = (new String[] {
            "\u58F0\u97F3", "\u632F\u52A8", "\u56DE"
        });
        volumeMenuSc = (new String[] {
            "\u5173", "\u4F4E", "\u4E2D", "\u9AD8", "\u56DE"
        });
        vibrateMenuSc = (new String[] {
            "\u5F00", "\u5173", "\u56DE"
        });
        yesNoSc = (new String[] {
            "\u5426", "\u662F"
        });
        pauseMenuSc = (new String[] {
            "\u91CD\u65B0\u5F00\u59CB", "\u58F0\u97F3", "\u632F\u52A8", "\u4E3B\u76EE\u5F55"
        });
        mainMenuRu = (new String[] {
            "\u0421\u0422\u0410\u0420\u0422", "\u041E\u041F\u0426\u0418\u0418", "\u0420\u0415\u041A\u041E\u0420\u0414\u042B", "\u041F\u041E\u041C\u041E\u0429\u042C", "\u041E \u0418\u0413\u0420\u0415", "\u0412\u042B\u0425\u041E\u0414"
        });
        continueMenuRu = (new String[] {
            "*\u041F\u0420\u041E\u0414\u041E\u041B\u0416\u0418\u0422\u042C", "\u041D\u041E\u0412\u0410\u042F \u0418\u0413\u0420\u0410", "\u041D\u0410\u0417\u0410\u0414"
        });
        soundMenuRu = (new String[] {
            "\u0417\u0412\u0423\u041A", "\u0412\u0418\u0411\u0420\u0410\u0426\u0418\u042F", "\u041D\u0410\u0417\u0410\u0414"
        });
        volumeMenuRu = (new String[] {
            "\u0412\u042B\u041A\u041B", "\u0422\u0418\u0425\u041E", "\u0421\u0420\u0415\u0414\u041D\u0415", "\u0413\u0420\u041E\u041C\u041A\u041E", "\u041D\u0410\u0417\u0410\u0414"
        });
        vibrateMenuRu = (new String[] {
            "\u0412\u041A\u041B", "\u0412\u042B\u041A\u041B", "\u041D\u0410\u0417\u0410\u0414"
        });
        yesNoRu = (new String[] {
            "\u041D\u0415\u0422", "\u0414\u0410"
        });
        pauseMenuRu = (new String[] {
            "\u041F\u0420\u041E\u0414\u041E\u041B\u0416\u0418\u0422\u042C", "\u0417\u0412\u0423\u041A", "\u0412\u0418\u0411\u0420\u0410\u0426\u0418\u042F", "\u0413\u041B\u0410\u0412\u041D\u041E\u0415 \u041C\u0415\u041D\u042E"
        });
        String languageMenuTc[] = {
            "\u7E41\u9AD4\u4E2D\u6587", "\u7C21\u9AD4\u4E2D\u6587", "\u82F1\u6587", "\u56DE\u4E0A\u9801"
        };
        String languageMenuSc[] = {
            "\u7E41\u4F53\u4E2D\u6587", "\u7B80\u4F53\u4E2D\u6587", "\u82F1\u6587", "\u56DE"
        };
        String languageMenuRu[] = {
            "\u0422\u0420\u0410\u0414\u0418\u0426\u0418\u041E\u041D\u041D\u042B\u0419 \u041A\u0418\u0422\u0410\u0419\u0421\u041A\u0418\u0419", "\u0423\u041F\u0420\u041E\u0429\u0415\u041D\u041D\u042B\u0419 \u041A\u0418\u0422\u0410\u0419\u0421\u041A\u0418\u0419", "\u0420\u0423\u0421\u0421\u041A\u0418\u0419", "\u041D\u0410\u0417\u0410\u0414"
        };
        titleImage = null;
        introTile = null;
        splashImage = null;
        scoreNames = null;
        // Five score slots, matching the five records in BMXScoresDB.
        scores = new int[5];
        finished = false;
        // Texts for the rules, about and closing pages, laid out by wrapText, which treats '~' as
        // a line break.
        rulesText = "\u0421\u0430\u0434\u0438\u0442\u0435\u0441\u044c \u0441\u043a\u043e\u0440\u0435\u0435 \u043d\u0430 BMX, \u0448\u0443\u043c\u043d\u044b\u0439 \u0433\u043e\u0440\u043e\u0434, \u0432\u0435\u0437\u0434\u0435 \u043f\u0435\u0448\u0435\u0445\u043e\u0434\u044b, \u0430\u0432\u0442\u043e\u043c\u043e\u0431\u0438\u043b\u0438, \u043c\u0443\u0441\u043e\u0440\u043d\u044b\u0435 \u0431\u0430\u043a\u0438 \u0438 \u0434\u0440\u0443\u0433\u0438\u0435 \u043f\u0440\u0435\u043f\u044f\u0442\u0441\u0442\u0432\u0438\u044f, \u0432\u0430\u0448\u0430 \u0437\u0430\u0434\u0430\u0447\u0430 \u0441\u043e\u0441\u0442\u043e\u0438\u0442 \u0432 \u0442\u043e\u043c, \u0447\u0442\u043e\u0431\u044b \u043a\u0430\u043a \u043c\u043e\u0436\u043d\u043e \u0441\u043a\u043e\u0440\u0435\u0435 \u0434\u043e\u0431\u0440\u0430\u0442\u044c\u0441\u044f \u0434\u043e \u043d\u0443\u0436\u043d\u043e\u0433\u043e \u043c\u0435\u0441\u0442\u0430. \u0417\u0430\u0434\u0430\u0447\u0430 \u043d\u0435 \u0438\u0437 \u043f\u0440\u043e\u0441\u0442\u044b\u0445, \u0432\u0435\u0434\u044c \u043d\u0430 \u0432\u0430\u0448\u0435\u043c \u043f\u0443\u0442\u0438 \u0431\u0443\u0434\u0443\u0442 \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0435 \u043f\u043e\u043c\u0435\u0445\u0438.~~\u0423\u041f\u0420\u0410\u0412\u041b\u0415\u041d\u0418\u0415:~ ~\u041f\u0420\u042b\u0416\u041e\u041a = 2~~\u0412\u041b\u0415\u0412\u041e = 4 ~~\u0412\u041f\u0420\u0410\u0412\u041e = 6~~\u041f\u0410\u0423\u0417\u0410 = \u041f\u0420\u0410\u0412\u0410\u042f \u0421\u041e\u0424\u0422 \u041a\u041b\u0410\u0412\u0418\u0428\u0410.~";
        aboutText = " [\u041e \u0418\u0413\u0420\u0415]~  BMX Max 1.0 \u00a9 2012. ~ ~\u0412\u0421\u0415 \u041f\u0420\u0410\u0412\u0410 \u0417\u0410\u0429\u0418\u0429\u0415\u041d\u042b.~ ~\u0418\u0413\u0420\u0410 \u0420\u0410\u0417\u0420\u0410\u0411\u041e\u0422\u0410\u041d\u041d\u0410 \u0418 \u041e\u041f\u0423\u0411\u041b\u0418\u041a\u041e\u0412\u0410\u041d\u0410 ACME STUDIO.~ ~[\u0411\u041b\u0410\u0413\u041e\u0414\u0410\u0420\u041d\u041e\u0421\u0422\u042c]~ ~\u0414\u0418\u0417\u0410\u0419\u041d : ~Alex Morgan~ ~\u041f\u0420\u041e\u0413\u0420\u0410\u041c\u041c\u0418\u0421\u0422\u042b : ~Alex Morgan~Sam Carter~ ~\u0425\u0423\u0414\u041e\u0416\u041d\u0418\u041a\u0418 : ~Jamie Lee~ ~\u041f\u0420\u041e\u0414\u042e\u0421\u0415\u0420 : ~Chris Doe~ ~\u0422\u0415\u0421\u0422 :~Pat Quinn~ ~\u041f\u0415\u0420\u0415\u0412\u041e\u0414\u0427\u0418\u041a: ~Kit Vale~ ";
        finishText = "\u041F\u041E\u0417\u0414\u0420\u0410\u0412\u041B\u042F\u0415\u041C!!! \u0412\u044B \u043F\u0440\u043E\u0448\u043B\u0438 \u0438\u0433\u0440\u0443 BMX Max. \u041D\u0430\u0434\u0435\u0435\u043C\u0441\u044F, \u0447\u0442\u043E \u0432\u044B \u043D\u0430\u0441\u043B\u0430\u0434\u0438\u043B\u0438\u0441\u044C \u0438\u0433\u0440\u043E\u0439.~:-)";
        introTick = -69;
        transitionSize = 20;
        nextKeyTime = -1L;
        pointerActive = false;
        // Six spaces, one per name slot.
        nameChars = (new char[] {
            ' ', ' ', ' ', ' ', ' ', ' '
        });
        lastKey = -1;
        // Zero bytes until initialize reads the saved record. With stage 0, choosing continue
        // starts a new game.
        settingsBytes = new byte[5];
        setFullScreenMode(true);
        walkFrame = 0;
        // Clock value truncated to int; nextRandom keeps only its low 24 bits after the first
        // step.
        randomSeed = (int) System.currentTimeMillis();
        this.midlet = midlet;
        // The only Graphics object drawn into. It is stored statically so the static drawSoftKeys
        // can reach it.
        graphics = getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The first draw from the generator picks the intro reveal shape.
        transitionType = nextRandom(5);
    }

    /**
     * Must run once after construction, since later frames and handlers use the fonts, players and
     * images it creates. The timer is started last so the first tick finds everything loaded.
     */
    final void initialize() {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Labeled block: a failed read breaks out past the decoding, leaving the constructor's
        // defaults (volume 66, vibration on) in place.
        readSettings: {
            try {
                // true creates the store when it does not exist. In a fresh store record 1 is
                // absent, so getRecord throws and the catch handles it.
                recordStore = RecordStore.openRecordStore("BMXDB", true);
                settingsBytes = recordStore.getRecord(1);
                recordStore.closeRecordStore();
            } catch (Exception exception) {
                System.out.println("cant open settings recordStore for reading" + exception);
                try {
                    // Closing again covers the case where openRecordStore succeeded but getRecord
                    // failed.
                    recordStore.closeRecordStore();
                } catch (Exception closeException) {
                    // the store was not opened
                }
                break readSettings;
            }
            // Bits 0-1 give the volume row: a stored 2 gives 66, and 3 gives 99 rather than 100.
            volumeLevel = (settingsBytes[0] & 3) * 33;
            if ((settingsBytes[0] & 4) == 0) {
                vibrationEnabled = false;
            } else {
                vibrationEnabled = true;
            }
            // A saved stage of 1 to 4 means a level was in progress, so the continue entry loses
            // its '*' and becomes selectable. Any other value hides it again.
            stage = settingsBytes[1];
            if (stage > 0 && stage <= 4) {
                if (language == 0) {
                    continueMenuTc[0] = "\u7E7C\u7E8C";
                } else if (language == 1) {
                    continueMenuSc[0] = "\u7EE7\u7EED";
                } else {
                    continueMenuRu[0] = "\u041F\u0420\u041E\u0414\u041E\u041B\u0416\u0418\u0422\u042C";
                }
            } else if (language == 0) {
                continueMenuTc[0] = "*\u7E7C\u7E8C";
            } else if (language == 1) {
                continueMenuSc[0] = "*\u7EE7\u7EED";
            } else {
                continueMenuRu[0] = "*\u041F\u0420\u041E\u0414\u041E\u041B\u0416\u0418\u0422\u042C";
            }
        }
        try {
            recordStore = RecordStore.openRecordStore("BMXScoresDB", true);
            // Seeds five zeroed 14-byte records only when the store is empty. This lets loadScores
            // and saveScore address records 1 to 5 while keeping existing scores.
            if (recordStore.getNumRecords() <= 0) {
                byte emptyRecord[] = new byte[14];
                // Each empty record decodes as a name of six zero bytes and score 0, which the
                // score table leaves unlisted.
                recordStore.addRecord(emptyRecord, 0, 14);
                recordStore.addRecord(emptyRecord, 0, 14);
                recordStore.addRecord(emptyRecord, 0, 14);
                recordStore.addRecord(emptyRecord, 0, 14);
                recordStore.addRecord(emptyRecord, 0, 14);
                recordStore.closeRecordStore();
            } else {
                recordStore.closeRecordStore();
            }
        } catch (Exception exception1) {
            System.out.println("cant write into rs : " + exception1);
        }
        // Creates the players on the first call and applies the loaded volume.
        updateSound();
        state = 0;
        loadAssets();
        timer = new Timer();
        // Fixed-rate schedule of 75 ms per tick with no initial delay; all frame counts in
        // updateFrame are in these ticks.
        timer.scheduleAtFixedRate(new FrameTask(this), 0L, 75L);
    }

    private void loadAssets() {
        // Fills scores early. The returned names are discarded here and reread when the score
        // table opens.
        loadScores(scores);
        // Gameplay images load in one try block, so a failing file leaves the later images in this
        // block unset. The intro images below load independently.
        try {
            Image playerSheet = Image.createImage("/player.png");
            player = new PlayerSprite(playerSheet, 145, 121, 0);
            hudPanel = Image.createImage("/ph.png");
            buttonImages = new Image[6];
            buttonImages[0] = Image.createImage("/use.png");
            buttonImages[1] = Image.createImage("/ok.png");
            buttonImages[2] = Image.createImage("/cancel.png");
            buttonImages[3] = Image.createImage("/pause.png");
            buttonImages[4] = Image.createImage("/up.png");
            buttonImages[5] = Image.createImage("/down.png");
            // Box corner pieces: 8x8 frames 0 to 3, one per corner, used by drawBoxTransition.
            boxSprite = new Sprite(Image.createImage("/box.png"), 8, 8);
            staticObstacleImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                // Loads staticObstacle0.png to staticObstacle5.png, one per entry of
                // staticObstaclePos.
                staticObstacleImages[i] = Image.createImage("/staticObstacle" + i + ".png");
            }
            backgroundImage = Image.createImage("/background.png");
        } catch (IOException exception) {
            System.out.println("error while creating gameAssets");
            exception.printStackTrace();
        }
        try {
            // The logo, tile and splash for the intro. Each is replaced or released once the menu
            // opens.
            titleImage = Image.createImage("/lg.png");
            introTile = Image.createImage("/b.png");
            splashImage = Image.createImage("/splash.png");
        } catch (IOException exception1) {
            exception1.printStackTrace();
        }
    }

    /**
     * Synchronized with pauseGame, so a pause cannot land halfway through a frame. Each call
     * advances the current screen by one tick and draws it.
     */
    final synchronized void updateFrame() {
        switch (state) {
            case 0: // '\0'
                // Incremented before use, so the first intro frame sees -68.
                introTick++;
                if (introTick < -40) {
                    // Each tick widens the clip and redraws the logo inside it. Shape 0 opens
                    // strips from the left and right edges by 8 pixels, shape 2 a horizontal band
                    // by 10, and the default a centred square by 10; shape 3 falls into the
                    // default and grows by 18. From 20, 28 ticks grow a square's half-side to 300,
                    // past the screen corners.
                    switch (transitionType) {
                        case 0: // '\0'
                            // Left strip first, with the logo drawn into it. The clip then moves
                            // to the matching right strip, where the common drawImage below draws
                            // the logo again.
                            graphics.setClip(0, 0, transitionSize, screenHeight);
                            graphics.drawImage(titleImage, centerX, centerY, 3);
                            graphics.setClip(screenWidth - transitionSize, 0, transitionSize, screenHeight);
                            transitionSize += screenWidth / 30;
                            break;

                        case 2: // '\002'
                            graphics.setClip(0, centerY - transitionSize, screenWidth, transitionSize << 1);
                            transitionSize += screenHeight / 30;
                            break;

                        case 3: // '\003'
                            graphics.setClip(centerX - transitionSize, 0, transitionSize << 1, screenHeight);
                            transitionSize += screenWidth / 30;
                            // fall through

                        default:
                            graphics.setClip(centerX - transitionSize, centerY - transitionSize, transitionSize << 1, transitionSize << 1);
                            transitionSize += screenHeight / 30;
                            break;
                    }
                    // Anchor 3 centres the logo inside whichever clip the shape set.
                    graphics.drawImage(titleImage, centerX, centerY, 3);
                } else if (introTick >= -40 && introTick < 0) {
                    // Restores the full clip. Sixteen rows of the tile, 20 pixels apart, cover all
                    // 320 pixels.
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    for (int i = 0; i < 16; i++) {
                        graphics.drawImage(introTile, screenWidth / 2, i * 20, 17);
                    }
                } else if (introTick == 0) {
                    // At tick 0 the intro logo is replaced by the menu backdrop; from here
                    // titleImage holds the backdrop for all menu and text screens.
                    try {
                        titleImage = Image.createImage("/ms.png");
                    } catch (Exception exception) {
                        System.out.println("cant find menuscreen");
                        exception.printStackTrace();
                    }
                } else if (introTick > 0 && introTick < 33) {
                    // Anchor 0 draws the splash from the top-left corner for ticks 1 to 32.
                    graphics.drawImage(splashImage, 0, 0, 0);
                } else {
                    // Tick 33 frees the intro tile, resets the counters reused by the level reveal
                    // and opens the main menu. nextInputTime is pushed 500 ms ahead.
                    introTile = null;
                    score = 0;
                    introTick = 0;
                    transitionSize = 0;
                    if (language == 0) {
                        currentMenu = mainMenuTc;
                    } else if (language == 1) {
                        currentMenu = mainMenuSc;
                    } else {
                        currentMenu = mainMenuRu;
                    }
                    menuLevel = 0;
                    nextInputTime = System.currentTimeMillis() + 500L;
                    state = 1;
                    // The music is only restarted when it is not already playing.
                    if (volumeLevel > 0 && sounds[0].getState() != Player.STARTED) {
                        try {
                            sounds[0].start();
                        } catch (MediaException mediaexception) {
                            mediaexception.printStackTrace();
                        }
                    }
                }
                break;

            case 1: // '\001'
                // The splash is only needed by the intro, so the first menu frame releases it.
                splashImage = null;
                // Cancels any camera translation left by a paused ride, so the menu draws at
                // screen coordinates.
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                graphics.drawImage(titleImage, 0, 0, 0);
                // Level 5 shows the question above the yes/no list: confirmReset selects the
                // lost-progress warning, otherwise the exit question is shown.
                if (menuLevel == 5) {
                    if (confirmReset) {
                        if (language == 0) {
                            graphics.drawString("\u4F60\u5C07\u6703\u5931\u53BB\u73FE\u5728\u7684\u9032\u5EA6", screenWidth / 2, 96, 17);
                            graphics.drawString("\u78BA\u5B9A", screenWidth / 2, 96, 17);
                        } else if (language == 1) {
                            graphics.drawString("\u4F60\u5C06\u4F1A\u5931\u53BB\u73B0\u5728\u7684\u8FDB\u5EA6", centerX, 96, 17);
                            graphics.drawString("\u5728\u7684\u8FDB\u5EA6", screenWidth / 2, 112, 17);
                        } else {
                            graphics.drawString("\u0412\u042B \u041F\u041E\u0422\u0415\u0420\u042F\u0415\u0422\u0415 \u0412\u0421\u0415", centerX, 16, 17);
                            graphics.drawString("\u0422\u0415\u041A\u0423\u0429\u0418\u0419 \u041F\u0420\u041E\u0413\u0420\u0415\u0421\u0421!", centerX, 32, 17);
                        }
                    } else if (language == 0) {
                        graphics.drawString("\u78BA\u5B9A?", screenWidth / 2, 117, 17);
                    } else if (language == 1) {
                        graphics.drawString("\u786E\u5B9A?", screenWidth / 2, 117, 17);
                    } else {
                        graphics.drawString("\u0412\u042B \u0423\u0412\u0415\u0420\u0415\u041D\u042B?", centerX, 16, 17);
                    }
                } else if (paused) {
                    if (language == 0) {
                        graphics.drawString("\u904A\u6232\u66AB\u505C", screenWidth / 2, 117, 17);
                    } else if (language == 1) {
                        graphics.drawString("\u6E38\u620F\u6682\u505C", screenWidth / 2, 117, 17);
                    } else {
                        graphics.drawString("\u041F\u0410\u0423\u0417\u0410", centerX, 16, 17);
                    }
                }
                // Reads input, handles any selection and draws the list. A selection here may
                // change state for the next frame.
                handleMenu();
                drawSoftKeys(buttonImages[1], null);
                break;

            case 2: // '\002'
                graphics.drawImage(titleImage, 0, 0, 0);
                // Names are read once per visit. Clearing them on exit forces a reread after a new
                // score is saved.
                if (scoreNames == null) {
                    scoreNames = loadScores(scores);
                }
                // The table and heading appear only once the box has grown to full size.
                if (drawBoxTransition()) {
                    for (int j = 0; j < 5; j++) {
                        // Zero scores are the empty seeded slots and are not listed.
                        if (scores[j] > 0) {
                            graphics.setFont(smallFont);
                            // Names are drawn left-aligned at x 40 and distances right-aligned at
                            // x 180 (anchors 20 and 24), in rows 32 pixels apart from y 90.
                            graphics.drawString(scoreNames[j], 40, 90 + j * 32, 20);
                            graphics.drawString(scores[j] + " M", 180, 90 + j * 32, 24);
                        }
                    }

                    // Draws the heading that handleMenu or the name-entry exit wrapped into
                    // wrappedLines.
                    drawWrappedText(screenWidth / 2, 70, 17, 2, 0xffffff, screenHeight - 150);
                    drawSoftKeys(buttonImages[1], null);
                    // A raw bitmask is positive and never equals -1, 1 or -5. Only a read that
                    // passed the 50 ms throttle and was remapped, or the left soft key, can leave
                    // this screen.
                    int keys = getKeyStates();
                    if (nextKeyTime < System.currentTimeMillis()) {
                        nextKeyTime = System.currentTimeMillis() + 50L;
                        keys = getKeyStates();
                        if ((keys & UP_PRESSED) != 0) {
                            keys = -1;
                        } else if ((keys & DOWN_PRESSED) != 0) {
                            keys = 1;
                        } else if ((keys & FIRE_PRESSED) != 0) {
                            keys = -5;
                        }
                    }
                    // Stays on the table unless fire or the left soft key was pressed.
                    if (keys != -5 && !selectPressed) {
                        break;
                    }
                    // Returns to the main menu. The final getKeyStates drops the press that closed
                    // the table, so the menu does not act on it.
                    menuCursor = 0;
                    paused = false;
                    if (language == 0) {
                        currentMenu = mainMenuTc;
                    } else if (language == 1) {
                        currentMenu = mainMenuSc;
                    } else {
                        currentMenu = mainMenuRu;
                    }
                    menuLevel = 0;
                    nextInputTime = System.currentTimeMillis() + 500L;
                    state = 1;
                    scoreNames = null;
                    selectPressed = false;
                    getKeyStates();
                }
                break;

            case 3: // '\003'
                // New game: stage 1, fresh obstacles and score, and the camera reset. resetStage
                // then sets the level length and platforms before state 4 places everything.
                System.gc();
                stage = 1;
                createObstacles();
                score = 0;
                scrollOffset = 0;
                boxSize = 0;
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                resetStage();
                // Falls into state 4, so setup finishes in the same tick.
                state = 4;
                // fall through

            case 4: // '\004'
                // Shared by new games and continued ones; handleMenu's continue goes straight here
                // after createObstacles and resetStage.
                finished = false;
                setupLevel();
                // Next comes the reveal (state 8) with a fresh random shape and introTick
                // restarted at 0. getKeyStates drops presses made during setup.
                state = 8;
                transitionType = nextRandom(5);
                transitionSize = 0;
                introTick = 0;
                getKeyStates();
                break;

            case 5: // '\005'
                graphics.drawImage(titleImage, 0, 0, 0);
                // Name entry shows the prompt from wrappedLines, the six-character name in a box,
                // and an underscore cursor after the committed characters.
                if (drawBoxTransition()) {
                    graphics.setColor(0xd0fcfa);
                    graphics.setFont(smallFont);
                    drawWrappedText(screenWidth / 2, 70, 17, 2, 0xffffff, screenHeight - 150);
                    // Once the tap window has passed, moves the cursor past a filled slot, never
                    // beyond maxNameLength - 1 = 5, and resets charRepeat so the next tap starts a
                    // new letter.
                    if (nameLength < maxNameLength - 1 && nameChars[nameLength] != ' ' && nextInputTime < System.currentTimeMillis()) {
                        nameLength++;
                        charRepeat = 0;
                    }
                    graphics.drawRect(centerX - 40, centerY + 30, 80, 20);
                    graphics.setFont(boldFont);
                    String name = new String(nameChars);
                    graphics.drawString(name, centerX - 35, centerY + 33, 0);
                    if (nameLength > 0) {
                        // OK and cancel soft keys appear only when there is at least one character
                        // to save or delete.
                        drawSoftKeys(buttonImages[1], buttonImages[2]);
                        // The cursor x is the text start plus the bold-font width of the first
                        // nameLength characters.
                        graphics.drawString("_", (centerX - 35) + boldFont.charsWidth(nameChars, 0, nameLength), centerY + 27, 0);
                    } else {
                        graphics.drawString("_", centerX - 35, centerY + 27, 0);
                    }
                    // keyReleased clears enteringName on confirm. The score is then stored, the
                    // table reopens fresh with its heading, and the continue entry is unstarred.
                    if (!enteringName) {
                        // saveScore reads nameChars and score directly, and returns without
                        // writing when the distance is 0.
                        saveScore();
                        enteringName = false;
                        scoreNames = null;
                        if (language == 0) {
                            totalLines = wrapText("\u5206\u6578", screenWidth - 20, 0);
                        } else if (language == 1) {
                            totalLines = wrapText("\u5206\u6570", screenWidth - 20, 0);
                        } else {
                            totalLines = wrapText("\u041C\u0410\u041A\u0421\u0418\u041C\u0410\u041B\u042C\u041D\u042B\u0419 \u0421\u0427\u0415\u0422", screenWidth - 20, 0);
                        }
                        // The score table restarts its box animation and scroll.
                        scrollOffset = 0;
                        boxSize = 0;
                        selectPressed = false;
                        state = 2;
                        if (language == 0) {
                            continueMenuTc[0] = "\u7E7C\u7E8C";
                        } else if (language == 1) {
                            continueMenuSc[0] = "\u7EE7\u7EED";
                        } else {
                            continueMenuRu[0] = "\u041F\u0420\u041E\u0414\u041E\u041B\u0416\u0418\u0422\u042C";
                        }
                    }
                }
                break;

            case 6: // '\006'
            case 7: // '\007'
                graphics.drawImage(titleImage, 0, 0, 0);
                graphics.setFont(smallFont);
                // Text pages 6 and 7 share one path. The result is reused below as the flag for
                // leaving the page.
                boolean backTransition = drawBoxTransition();
                if (backTransition) {
                    drawWrappedText(screenWidth / 2, 65, 17, 2, 0xffffff, screenHeight - 150);
                    drawSoftKeys(buttonImages[1], null);
                    int keys;
                    // A held touch on an arrow repeats through pointerKey until pointerReleased
                    // clears pointerActive.
                    if (pointerActive) {
                        keys = pointerKey;
                    } else {
                        keys = getKeyStates();
                    }
                    if (nextKeyTime < System.currentTimeMillis()) {
                        nextKeyTime = System.currentTimeMillis() + 50L;
                        if (pointerActive) {
                            keys = pointerKey;
                        } else {
                            keys = getKeyStates();
                        }
                        if ((keys & UP_PRESSED) != 0) {
                            keys = -1;
                        } else if ((keys & DOWN_PRESSED) != 0) {
                            keys = 1;
                        } else if ((keys & FIRE_PRESSED) != 0) {
                            keys = -5;
                        }
                    }
                    // The down arrow is shown, and down scrolls, only while lines remain below the
                    // window. Up works only while scrollOffset > 0, which keeps the offset in
                    // range.
                    if (scrollOffset + visibleLines < totalLines) {
                        graphics.drawImage(buttonImages[5], centerX, centerY + 100, 3);
                        if (keys == 1) {
                            scrollOffset++;
                        }
                    }
                    if (scrollOffset > 0) {
                        graphics.drawImage(buttonImages[4], centerX, centerY - 100, 3);
                        if (keys == -1) {
                            scrollOffset--;
                        }
                    }
                    // Fire or the left soft key leaves the page.
                    if (keys == -5 || selectPressed) {
                        backTransition = true;
                    } else {
                        backTransition = false;
                    }
                }
                if (backTransition) {
                    nextInputTime = System.currentTimeMillis() + 200L;
                    state = 1;
                    selectPressed = false;
                }
                break;

            case 8: // '\b'
                // Level reveal for ticks 1 to 29, then riding.
                introTick++;
                if (introTick < 30) {
                    // Shapes 0 and 1 widen a strip from the left or top by 8 pixels a tick and
                    // paint inside it. The other shapes only grow transitionSize and leave the
                    // clip unchanged.
                    switch (transitionType) {
                        case 0: // '\0'
                            graphics.setClip(0, 0, transitionSize, screenHeight);
                            drawBackground();
                            player.paint(graphics);
                            transitionSize += screenWidth / 30;
                            break;

                        case 1: // '\001'
                            graphics.setClip(0, 0, screenWidth, transitionSize);
                            drawBackground();
                            player.paint(graphics);
                            transitionSize += screenWidth / 30;
                            break;

                        case 3: // '\003'
                            transitionSize += screenWidth / 30;
                            // fall through

                        default:
                            transitionSize += screenHeight / 30;
                            break;
                    }
                    // drawBackground keeps the reveal's clip because state is 8.
                    drawBackground();
                    player.paint(graphics);
                } else {
                    // Drops presses made during the reveal before riding starts.
                    getKeyStates();
                    state = 13;
                }
                break;

            case 13: // '\r'
                try {
                    int keys;
                    // Touch input stands in for keys while a finger is down.
                    if (pointerActive) {
                        keys = pointerKey;
                    } else {
                        keys = getKeyStates();
                    }
                    // Any key or touch during the ride cancels a pending left-soft-key press.
                    if (keys != 0) {
                        selectPressed = false;
                    }
                    // A true result ends the run. A random hint is chosen: nextRandom(20) values
                    // 1-3, 4-6 and 7-9 each pick one text and the other eleven values the last.
                    // Name entry then begins with the camera reset.
                    if (player.handleInput(keys)) {
                        switch (nextRandom(20)) {
                            case 1: // '\001'
                            case 2: // '\002'
                            case 3: // '\003'
                                if (language == 0) {
                                    // Wrapped at 260 pixels, so a line is cut once it reaches 26
                                    // fixed-width characters.
                                    totalLines = wrapText("\u8490\u96c6\u5783\u573e\u589e\u52a0\u4f60\u7684\u6230\u9b25\u529b!.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else if (language == 1) {
                                    totalLines = wrapText("\u641c\u96c6\u5783\u573e\u589e\u52a0\u4f60\u7684\u6218\u6597\u529b!.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else {
                                    totalLines = wrapText("\u041f\u0440\u043e\u0441\u0442\u043e \u043d\u0435 \u0443\u043c\u0438\u0440\u0430\u0439! \u041f\u0440\u044b\u0433\u0430\u0439 \u0432\u044b\u0448\u0435~ \u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0432\u0430\u0448\u0435 \u0438\u043c\u044f:", screenWidth + 20, 0);
                                }
                                break;

                            case 4: // '\004'
                            case 5: // '\005'
                            case 6: // '\006'
                                if (language == 0) {
                                    totalLines = wrapText("\u7528\u9f3b\u6d95\u653b\u64ca\u6bcf\u500b\u524d\u4f86\u5236\u4f0f\u4f60\u7684\u6575\u4eba!.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else if (language == 1) {
                                    totalLines = wrapText("\u7528\u9f3b\u6d95\u653b\u51fb\u6bcf\u4e2a\u524d\u6765\u5236\u4f0f\u4f60\u7684\u654c\u4eba!.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else {
                                    totalLines = wrapText("\u041F\u0440\u044B\u0436\u043E\u043A \u0434\u043E\u043B\u0436\u0435\u043D \u0431\u044B\u0442\u044C \u0442\u043E\u0447\u043D\u044B\u043C.~ \u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0432\u0430\u0448\u0435 \u0438\u043C\u044F:", screenWidth + 20, 0);
                                }
                                break;

                            case 7: // '\007'
                            case 8: // '\b'
                            case 9: // '\t'
                                if (language == 0) {
                                    totalLines = wrapText("\u5229\u7528\u8df3\u8e8d\u4ee5\u907f\u958b\u5f37\u52c1\u6575\u4eba.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else if (language == 1) {
                                    totalLines = wrapText("\u5229\u7528\u8df3\u8dc3\u4ee5\u907f\u5f00\u5f3a\u52b2\u654c\u4eba.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else {
                                    totalLines = wrapText("\u041F\u0440\u044B\u0433\u0430\u0439\u0442\u0435 \u0438 \u0443\u043F\u0440\u0430\u0432\u043B\u044F\u0439\u0442\u0435 BMX'\u043E\u043C~\u0447\u0442\u043E\u0431\u044B \u0438\u0437\u0431\u0435\u0436\u0430\u0442\u044C \u0441\u0442\u043E\u043B\u043A\u043D\u043E\u0432\u0435\u043D\u0438\u0439.~\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0432\u0430\u0448\u0435 \u0438\u043C\u044F:", screenWidth + 20, 0);
                                }
                                break;

                            default:
                                if (language == 0) {
                                    totalLines = wrapText("\u8d85\u5f37\u75c5\u6bd2\u6c38\u9060\u6bba\u4e0d\u6b7b\u7528\u529b\u5674\u9f3b\u6d95\u5427!.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else if (language == 1) {
                                    totalLines = wrapText("\u5f3a\u75c5\u6bd2\u6c38\u8fdc\u6740\u4e0d\u6b7b\u7528\u529b\u55b7\u9f3b\u6d95\u5427!.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else {
                                    totalLines = wrapText("\u0420\u0430\u0441\u0447\u0438\u0442\u0430\u0439\u0442\u0435 \u0440\u0430\u0441\u0441\u0442\u043E\u044F\u043D\u0438\u0435, \u043F\u0440\u0435\u0436\u0434\u0435 \u0447\u0435\u043C \u0441\u043E\u0432\u0435\u0440\u0448\u0438\u0442\u044C \u043F\u0440\u044B\u0436\u043E\u043A.~ \u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0432\u0430\u0448\u0435 \u0438\u043C\u044F:", screenWidth + 20, 0);
                                }
                                break;
                        }
                        scrollOffset = 0;
                        boxSize = 0;
                        // Name entry draws at screen coordinates, so the camera translation is
                        // removed.
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        state = 5;
                        getKeyStates();
                        selectPressed = false;
                        // Makes keyReleased feed digits into the name.
                        enteringName = true;
                    } else if (finished) {
                        showFinalMessage();
                    } else {
                        // Scroll the view so the rider stays left of the screen centre
                        int cameraX = 0;
                        // Example: a rider at x 200 with width 145 gives 200 + 72 + 30 = 302,
                        // which is at least 120, so cameraX = -182 and that point lands at screen
                        // x 120. Before the point reaches 120 the view stays at 0.
                        int playerFront = player.getX() + (player.width >> 1) + 30;
                        if (playerFront >= centerX) {
                            cameraX = centerX - playerFront;
                        }
                        // Sets the translation absolutely by subtracting the current one; y is
                        // held at 0.
                        graphics.translate(cameraX - graphics.getTranslateX(), 0 - graphics.getTranslateY());
                        int viewLeft = -graphics.getTranslateX();
                        // Stops the view at the level end. With levelLength 5760 and viewLeft
                        // 5600, 5840 exceeds it by 80, so the view moves back to 5520 and its
                        // right edge sits at 5760.
                        if (viewLeft + screenWidth > levelLength) {
                            graphics.translate((viewLeft + screenWidth) - levelLength, 0);
                        }
                        drawBackground();
                        // Background first; drawGameplay then draws everything in front of it.
                        drawGameplay();
                    }
                } catch (Exception exception4) {
                    System.out.println("problem");
                    exception4.printStackTrace();
                }
                break;

            default:
                break;
        }
        // While paused, lastState stays frozen, so resumeGame returns to the ride rather than to
        // the menu state.
        if (!paused) {
            lastState = state;
        }
    }

    /**
     * Riding frame for stages 1 to 4, drawn in world coordinates under the camera translation. The
     * order is finish check, obstacles, HUD, rider, static obstacles, then the two moving sprites.
     * Any hazard collision starts the rider's death animation.
     */
    private void drawGameplay() {
        switch (stage) {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                // A hit on any active zone sets finished and switches to name entry through
                // showFinalMessage; the rest of this frame still draws.
                for (int k = finishZones.length - 1; k >= 0; k--) {
                    if (finishZoneActive[k] && player.overlapsRect(finishZones[k][0], finishZones[k][1], finishZones[k][2], finishZones[k][3])) {
                        finished = true;
                        showFinalMessage();
                        break;
                    }
                }

                // World coordinates of the view's top-left corner, the inverse of the translation.
                int baseX = -graphics.getTranslateX();
                int baseY = -graphics.getTranslateY();
                for (int i = 0; i < 9; i++) {
                    // Pixel-level collision, skipped while player.state is 5, the same condition
                    // used for every hazard below. The break ends both testing and drawing of the
                    // remaining obstacles for this frame.
                    if (player.state != 5 && player.collidesWith(obstacles[i], true)) {
                        player.startDeathAnimation();
                        break;
                    }
                    // Only obstacles overlapping the view widened by 20 pixels on each side are
                    // drawn and advanced, so off-screen ones keep their current frame.
                    if (obstacles[i].overlapsRect(baseX - 20, baseY, baseX + screenWidth + 20, baseY + screenHeight)) {
                        obstacles[i].paint(graphics);
                        obstacles[i].nextFrame();
                    }
                }

                graphics.setColor(0x11aa11);
                // The HUD is placed at the view's top-left, so it stays fixed on screen as the
                // camera moves.
                int hudOffsetX = -graphics.getTranslateX();
                int hudOffsetY = -graphics.getTranslateY();
                graphics.fillRoundRect(hudOffsetX + 2, hudOffsetY + 2, hudPanel.getWidth(), hudPanel.getHeight(), 5, 5);
                // A filled rounded rectangle the size of hudPanel sits behind the panel image,
                // both 2 pixels in from the view corner.
                graphics.drawImage(hudPanel, hudOffsetX + 2, hudOffsetY + 2, 0);
                // The distance score is the rider's x, floored at 0. It is recomputed each frame
                // rather than accumulated.
                if (player.getX() < 0) {
                    score = 0;
                } else {
                    score = player.getX();
                }
                String scoreText = score + " M";
                graphics.setFont(smallFont);
                int textHeight = smallFont.getHeight();
                // The score box is sized to the text: an outline of text width + 14 by height + 4,
                // with a black fill one pixel smaller inside it.
                int textWidth = smallFont.charsWidth(scoreText.toCharArray(), 0, scoreText.length());
                graphics.setColor(0xbdecff);
                graphics.drawRoundRect(hudOffsetX + 45, hudOffsetY + 10, textWidth + 14, textHeight + 4, 3, 3);
                graphics.setColor(0);
                graphics.fillRoundRect(hudOffsetX + 46, hudOffsetY + 11, textWidth + 13, textHeight + 3, 3, 3);
                graphics.setColor(0xbdecff);
                graphics.drawString(scoreText, hudOffsetX + 53, hudOffsetY + 12, 0);

                // The rider is drawn after the HUD, so it covers the panel where they overlap.
                player.paint(graphics);

                // Each static obstacle is drawn and then tested against the rider with pixel-level
                // collision; the first hit stops the loop.
                for (int i = staticObstaclePos.length - 1; i >= 0; i--) {
                    graphics.drawImage(staticObstacleImages[i], staticObstaclePos[i][0], staticObstaclePos[i][1], 0);
                    if (player.state != 5 && player.collidesWith(staticObstacleImages[i], staticObstaclePos[i][0], staticObstaclePos[i][1], true)) {
                        player.startDeathAnimation();
                        break;
                    }
                }

                // Both moving sprites get the graphics through animate before the collision test
                // below.
                dynamicSprites[0].animate(graphics);
                dynamicSprites[1].animate(graphics);

                for (int i = dynamicSprites.length - 1; i >= 0; i--) {
                    if (player.state != 5 && player.collidesWith(dynamicSprites[i], true)) {
                        player.startDeathAnimation();
                        break;
                    }
                }

                // Pause button on the right soft key, matching keyPressed's -7.
                drawSoftKeys(null, buttonImages[3]);
                break;

            default:
                break;
        }
    }

    /**
     * Ends a completed level. It wraps the closing text at 260 pixels, resets the box animation
     * and camera, drops pending keys, and opens name entry (state 5) so the distance can be saved.
     */
    private void showFinalMessage() {
        totalLines = wrapText(finishText, screenWidth + 20, 0);
        scrollOffset = 0;
        boxSize = 0;
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        getKeyStates();
        state = 5;
        enteringName = true;
    }

    /**
     * Creates the level's ground animals and walking pedestrians, which `setupLevel` then places,
     * for a new game and for a continued one alike.
     */
    private void createObstacles() {
        // Nine slots alternate the two images between even and odd indexes. Each image is loaded
        // once and shared by every sprite built from it.
        obstacles = new PlayerSprite[9];
        try {
            Image dog = Image.createImage("/obstacles_dog.png");
            Image cow = Image.createImage("/obstacles_cow.png");
            obstacles[0] = new PlayerSprite(dog, 49, 40, 3);
            obstacles[1] = new PlayerSprite(cow, 106, 60, 3);
            obstacles[2] = new PlayerSprite(dog, 49, 40, 3);
            obstacles[3] = new PlayerSprite(cow, 106, 60, 3);
            obstacles[4] = new PlayerSprite(dog, 49, 40, 3);
            obstacles[5] = new PlayerSprite(cow, 106, 60, 3);
            obstacles[6] = new PlayerSprite(dog, 49, 40, 3);
            obstacles[7] = new PlayerSprite(cow, 106, 60, 3);
            obstacles[8] = new PlayerSprite(dog, 49, 40, 3);
        } catch (IOException exception2) {
            exception2.printStackTrace();
        }
        // Collects garbage between the two batches of image loads.
        System.gc();
        // Each of frames 0 to 3 appears twice in the sequence, so each is held for two steps.
        int frameMap[] = {
            0, 0, 1, 1, 2, 2, 3, 3
        };
        dynamicSprites = new OscillatingSprite[2];
        try {
            // Both start at y = screenHeight - 100 = 220 with 84-pixel-high frames; the other
            // numbers are passed to OscillatingSprite as given.
            dynamicSprites[0] = new OscillatingSprite(false, screenHeight - 100, 3360, 400, 3, Image.createImage("/obstacles_girl.png"), 43, 84);
            dynamicSprites[1] = new OscillatingSprite(false, screenHeight - 100, 5200, 288, 2, Image.createImage("/obstacles_man.png"), 50, 84);
            dynamicSprites[0].setFrameSequence(frameMap);
            dynamicSprites[1].setFrameSequence(frameMap);
        } catch (IOException exception3) {
            System.out.println("Exception in createDynamicSprite " + exception3.getMessage());
            exception3.printStackTrace();
        }
    }

    /**
     * Places everything for stages 1 to 4. createObstacles and resetStage must run first, because
     * this uses obstacles and the levelLength of 5760.
     */
    private void setupLevel() {
        switch (stage) {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                // The finish area spans x levelLength - 24 to levelLength + 48, which is 5736 to
                // 5808 at full length, and y 224 to 272.
                int bounds[][] = {
                    {
                        levelLength - 24, 224, levelLength + 48, 272
                    }
                };
                // The array is stored directly as finishZones, and finishZoneActive gets one flag
                // per row, all set active.
                finishZones = bounds;
                finishZoneActive = new boolean[bounds.length];
                for (int i = finishZoneActive.length - 1; i >= 0; i--) {
                    finishZoneActive[i] = true;
                }

                // Static obstacles sit at y = 320 - 64 = 256 at six fixed x positions.
                int staticPositions[][] = {
                    {
                        400, screenHeight - 64
                    }, {
                        1120, screenHeight - 64
                    }, {
                        1920, screenHeight - 64
                    }, {
                        2720, screenHeight - 64
                    }, {
                        4240, screenHeight - 64
                    }, {
                        5040, screenHeight - 64
                    }
                };
                staticObstaclePos = staticPositions;
                // The rider starts at x 0 with its bottom 16 pixels above the screen bottom.
                player.resetPosition();
                player.setPosition(0, screenHeight - (16 + player.getHeight()));
                // Obstacles 0 to 5 go 320 pixels past each static obstacle. The y expression lines
                // each obstacle's bottom up with the rider's: an obstacle 20 pixels shorter than
                // the rider is placed 20 pixels lower.
                for (int i = 0; i < 6; i++) {
                    obstacles[i].setPosition(staticPositions[i][0] + 320, player.getY() - (obstacles[i].height - player.height));
                }

                // The last three fill gaps: obstacle 6 just left of the second static obstacle, 7
                // 20 pixels past the fifth, and 8 45 pixels before the sixth.
                obstacles[6].setPosition(staticPositions[1][0] - obstacles[6].getWidth(), player.getY() - (obstacles[6].height - player.height));
                obstacles[7].setPosition(staticPositions[4][0] + 20, player.getY() - (obstacles[7].height - player.height));
                obstacles[8].setPosition(staticPositions[5][0] - 45, player.getY() - (obstacles[8].height - player.height));
                break;

            default:
                break;
        }
    }

    /**
     * Runs when the canvas leaves the screen. It stops the looping track and, if a ride is in
     * progress (state 13 or above), pauses it so the ride can resume where it stopped.
     */
    protected final void hideNotify() {
        try {
            sounds[0].stop();
        } catch (MediaException mediaexception) {
            mediaexception.printStackTrace();
        }
        if (state >= 13) {
            pauseGame();
        }
    }

    /**
     * Runs once per menu frame. It reads at most one key per 500 ms, acts on a selection according
     * to menuLevel, moves the cursor past hidden entries and draws the list.
     */
    private void handleMenu() {
        int keys = 0;
        // Throttled read: keys stays 0 between reads, so a held key moves one row per 500 ms.
        if (nextKeyTime < System.currentTimeMillis()) {
            nextKeyTime = System.currentTimeMillis() + 500L;
            keys = getKeyStates();
            if (keys != 0) {
                // Any key restarts the looping music if sound is on and the track has stopped.
                if (volumeLevel > 0 && sounds[0].getState() != Player.STARTED) {
                    try {
                        sounds[0].start();
                    } catch (MediaException mediaexception) {
                        mediaexception.printStackTrace();
                    }
                }
                // Maps the bitmask to the menu codes -1 up, 1 down and -5 select. Other keys keep
                // their raw bitmask and do nothing here.
                if ((keys & UP_PRESSED) != 0) {
                    keys = -1;
                } else if ((keys & DOWN_PRESSED) != 0) {
                    keys = 1;
                } else if ((keys & FIRE_PRESSED) != 0) {
                    keys = -5;
                }
            } else if (pointerActive) {
                keys = pointerKey;
                pointerActive = false;
            }
        }
        // The left soft key selects regardless of the throttle.
        if (selectPressed) {
            keys = -5;
        }
        selectPressed = false;
        if (keys == -5) {
            switch (menuLevel) {
                default:
                    break;

                // Yes/no confirmation: row 1 (yes) exits or starts a new game, and row 0 (no)
                // returns to the menu that asked.
                case 5: // '\005'
                    switch (menuCursor) {
                        case 1: // '\001'
                            if (confirmExit) {
                                try {
                                    // Stops every player and cancels the frame timer before the
                                    // MIDlet is destroyed and notified.
                                    for (int j = sounds.length - 1; j >= 0; j--) {
                                        sounds[j].stop();
                                    }

                                } catch (MediaException mediaexception1) {
                                    mediaexception1.printStackTrace();
                                }
                                timer.cancel();
                                timer = null;
                                midlet.destroyApp(true);
                                midlet.notifyDestroyed();
                            } else if (confirmReset) {
                                confirmReset = false;
                                paused = false;
                                // State 3 builds a new game from stage 1 on the next tick.
                                state = 3;
                            }
                            break;

                        case 0: // '\0'
                            if (confirmExit) {
                                confirmExit = false;
                                menuCursor = 0;
                                if (language == 0) {
                                    currentMenu = mainMenuTc;
                                } else if (language == 1) {
                                    currentMenu = mainMenuSc;
                                } else {
                                    currentMenu = mainMenuRu;
                                }
                                menuLevel = 0;
                            } else if (confirmReset) {
                                confirmReset = false;
                                menuCursor = 0;
                                if (language == 0) {
                                    currentMenu = continueMenuTc;
                                } else if (language == 1) {
                                    currentMenu = continueMenuSc;
                                } else {
                                    currentMenu = continueMenuRu;
                                }
                                menuLevel = 6;
                            } else {
                                menuCursor = 0;
                                if (language == 0) {
                                    currentMenu = mainMenuTc;
                                } else if (language == 1) {
                                    currentMenu = mainMenuSc;
                                } else {
                                    currentMenu = mainMenuRu;
                                }
                                menuLevel = 0;
                            }
                            break;
                    }
                    break;

                // Pause menu: row 0 resumes, rows 1 and 2 open volume and vibration, and row 3
                // leaves for the main menu.
                case 1: // '\001'
                    switch (menuCursor) {
                        case 0: // '\0'
                            resumeGame();
                            break;

                        case 3: // '\003'
                            // Leaving a paused ride keeps paused true, so the continue menu's row
                            // 0 later resumes it. That row gets a label without '*', which makes
                            // it selectable.
                            menuCursor = 0;
                            if (language == 0) {
                                currentMenu = mainMenuTc;
                            } else if (language == 1) {
                                currentMenu = mainMenuSc;
                            } else {
                                currentMenu = mainMenuRu;
                            }
                            menuLevel = 0;
                            getKeyStates();
                            if (language == 0) {
                                continueMenuTc[0] = "\u91CD\u65B0\u958B\u59CB";
                            } else if (language == 1) {
                                continueMenuSc[0] = "\u91CD\u65B0\u5F00\u59CB";
                            } else {
                                continueMenuRu[0] = "\u041F\u0420\u041E\u0414\u041E\u041B\u0416\u0418\u0422\u042C";
                            }
                            // Delays the next key read by 500 ms so the same press does not also
                            // act in the main menu.
                            nextKeyTime = System.currentTimeMillis() + 500L;
                            break;

                        case 1: // '\001'
                            // The cursor starts on the current volume row, e.g. 66 / 33 = 2.
                            menuCursor = volumeLevel / 33;
                            if (language == 0) {
                                currentMenu = volumeMenuTc;
                            } else if (language == 1) {
                                currentMenu = volumeMenuSc;
                            } else {
                                currentMenu = volumeMenuRu;
                            }
                            menuLevel = 3;
                            break;

                        case 2: // '\002'
                            // The cursor starts on the row for the current vibration setting: 0
                            // on, 1 off.
                            if (vibrationEnabled) {
                                menuCursor = 0;
                            } else {
                                menuCursor = 1;
                            }
                            if (language == 0) {
                                currentMenu = vibrateMenuTc;
                            } else if (language == 1) {
                                currentMenu = vibrateMenuSc;
                            } else {
                                currentMenu = vibrateMenuRu;
                            }
                            menuLevel = 4;
                            break;
                    }
                    break;

                // Sound menu: volume, vibration, or back to whichever menu opened it.
                case 2: // '\002'
                    switch (menuCursor) {
                        case 0: // '\0'
                            menuCursor = volumeLevel / 33;
                            if (language == 0) {
                                currentMenu = volumeMenuTc;
                            } else if (language == 1) {
                                currentMenu = volumeMenuSc;
                            } else {
                                currentMenu = volumeMenuRu;
                            }
                            menuLevel = 3;
                            break;

                        case 1: // '\001'
                            if (vibrationEnabled) {
                                menuCursor = 0;
                            } else {
                                menuCursor = 1;
                            }
                            if (language == 0) {
                                currentMenu = vibrateMenuTc;
                            } else if (language == 1) {
                                currentMenu = vibrateMenuSc;
                            } else {
                                currentMenu = vibrateMenuRu;
                            }
                            menuLevel = 4;
                            break;

                        default:
                            if (paused) {
                                if (language == 0) {
                                    currentMenu = pauseMenuTc;
                                } else if (language == 1) {
                                    currentMenu = pauseMenuSc;
                                } else {
                                    currentMenu = pauseMenuRu;
                                }
                                menuLevel = 1;
                            } else {
                                if (language == 0) {
                                    currentMenu = mainMenuTc;
                                } else if (language == 1) {
                                    currentMenu = mainMenuSc;
                                } else {
                                    currentMenu = mainMenuRu;
                                }
                                menuLevel = 0;
                            }
                            break;
                    }
                    break;

                // Row 0 turns vibration on with a one-second vibration as feedback, and row 1
                // turns it off; either is saved. The back row only returns.
                case 4: // '\004'
                    switch (menuCursor) {
                        case 0: // '\0'
                            vibrationEnabled = true;
                            midlet.vibrate(1000);
                            saveSettings();
                            break;

                        case 1: // '\001'
                            vibrationEnabled = false;
                            saveSettings();
                            break;
                    }
                    // Returns to the pause menu during a ride, otherwise to the sound menu.
                    if (paused) {
                        if (language == 0) {
                            currentMenu = pauseMenuTc;
                        } else if (language == 1) {
                            currentMenu = pauseMenuSc;
                        } else {
                            currentMenu = pauseMenuRu;
                        }
                        menuLevel = 1;
                    } else {
                        if (language == 0) {
                            currentMenu = soundMenuTc;
                        } else if (language == 1) {
                            currentMenu = soundMenuSc;
                        } else {
                            currentMenu = soundMenuRu;
                        }
                        menuLevel = 2;
                    }
                    break;

                case 3: // '\003'
                    // Rows 0 to 3 set volume 0, 33, 66 or 100, then save and apply it; row 4 only
                    // returns.
                    switch (menuCursor) {
                        case 0: // '\0'
                            volumeLevel = 0;
                            saveSettings();
                            updateSound();
                            break;

                        case 1: // '\001'
                            volumeLevel = 33;
                            saveSettings();
                            updateSound();
                            break;

                        case 2: // '\002'
                            volumeLevel = 66;
                            saveSettings();
                            updateSound();
                            break;

                        case 3: // '\003'
                            volumeLevel = 100;
                            saveSettings();
                            updateSound();
                            break;
                    }
                    if (paused) {
                        if (language == 0) {
                            currentMenu = pauseMenuTc;
                        } else if (language == 1) {
                            currentMenu = pauseMenuSc;
                        } else {
                            currentMenu = pauseMenuRu;
                        }
                        menuLevel = 1;
                    } else {
                        if (language == 0) {
                            currentMenu = soundMenuTc;
                        } else if (language == 1) {
                            currentMenu = soundMenuSc;
                        } else {
                            currentMenu = soundMenuRu;
                        }
                        menuLevel = 2;
                    }
                    break;

                // Main menu rows: 0 the continue/new game menu, 1 sound, 2 score table, 3 and 4
                // the two text pages, 5 the exit confirmation.
                case 0: // '\0'
                    switch (menuCursor) {
                        case 0: // '\0'
                            if (language == 0) {
                                currentMenu = continueMenuTc;
                            } else if (language == 1) {
                                currentMenu = continueMenuSc;
                            } else {
                                currentMenu = continueMenuRu;
                            }
                            menuLevel = 6;
                            break;

                        case 1: // '\001'
                            if (language == 0) {
                                currentMenu = soundMenuTc;
                            } else if (language == 1) {
                                currentMenu = soundMenuSc;
                            } else {
                                currentMenu = soundMenuRu;
                            }
                            menuLevel = 2;
                            break;

                        case 2: // '\002'
                            // The heading is wrapped at 220 pixels before switching to state 2,
                            // which draws it.
                            if (language == 0) {
                                totalLines = wrapText("\u5206\u6578", screenWidth - 20, 0);
                            } else if (language == 1) {
                                totalLines = wrapText("\u5206\u6570", screenWidth - 20, 0);
                            } else {
                                totalLines = wrapText("\u041C\u0410\u041A\u0421\u0418\u041C\u0410\u041B\u042C\u041D\u042B\u0419 \u0421\u0427\u0415\u0422", screenWidth - 20, 0);
                            }
                            scrollOffset = 0;
                            boxSize = 0;
                            state = 2;
                            break;

                        case 3: // '\003'
                            totalLines = wrapText(rulesText, screenWidth - 20, 0);
                            scrollOffset = 0;
                            boxSize = 0;
                            state = 7;
                            break;

                        case 4: // '\004'
                            totalLines = wrapText(aboutText, screenWidth - 20, 0);
                            scrollOffset = 0;
                            boxSize = 0;
                            state = 6;
                            break;

                        default:
                            menuCursor = 0;
                            if (language == 0) {
                                currentMenu = yesNoTc;
                            } else if (language == 1) {
                                currentMenu = yesNoSc;
                            } else {
                                currentMenu = yesNoRu;
                            }
                            menuLevel = 5;
                            confirmExit = true;
                            break;
                    }
                    break;

                // Continue menu: row 1 new game, row 0 continue, row 2 back.
                case 6: // '\006'
                    switch (menuCursor) {
                        case 1: // '\001'
                            if (language == 0) {
                                // A '*' on entry 0 means there is no saved progress to lose, so a
                                // new game starts at once; otherwise the yes/no confirmation comes
                                // first.
                                if (continueMenuTc[0].charAt(0) == '*') {
                                    state = 3;
                                } else {
                                    confirmReset = true;
                                    menuCursor = 0;
                                    currentMenu = yesNoTc;
                                    menuLevel = 5;
                                }
                            } else if (language == 1) {
                                if (continueMenuSc[0].charAt(0) == '*') {
                                    state = 3;
                                } else {
                                    confirmReset = true;
                                    menuCursor = 0;
                                    currentMenu = yesNoSc;
                                    menuLevel = 5;
                                }
                            } else if (continueMenuRu[0].charAt(0) == '*') {
                                state = 3;
                            } else {
                                confirmReset = true;
                                menuCursor = 0;
                                currentMenu = yesNoRu;
                                menuLevel = 5;
                            }
                            break;

                        case 0: // '\0'
                            // Continue resumes a paused ride, or else rebuilds the saved stage and
                            // score. Without a saved stage of 1 to 4 it starts a new game.
                            if (paused) {
                                confirmReset = false;
                                paused = false;
                                resumeGame();
                            } else {
                                stage = settingsBytes[1];
                                if (stage > 0 && stage <= 4) {
                                    // The score is restored from bytes 2 to 4: 0x10, 0x27, 0x00
                                    // give 0x2710 = 10000.
                                    score = (settingsBytes[4] << 16 & 0xff0000) | (settingsBytes[3] << 8 & 0xff00) | settingsBytes[2] & 0xff;
                                    scrollOffset = 0;
                                    boxSize = 0;
                                    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                                    createObstacles();
                                    resetStage();
                                    // State 4 places everything for the saved stage on the next
                                    // tick.
                                    state = 4;
                                } else {
                                    state = 3;
                                }
                            }
                            break;

                        default:
                            if (language == 0) {
                                currentMenu = mainMenuTc;
                            } else if (language == 1) {
                                currentMenu = mainMenuSc;
                            } else {
                                currentMenu = mainMenuRu;
                            }
                            menuLevel = 0;
                            break;
                    }
                    break;
            }
            // Menus 3 and 4 keep the cursor they set on the current value; every other selection
            // starts the new menu at row 0.
            if (menuLevel != 3 && menuLevel != 4) {
                menuCursor = 0;
            }
        }
        // Landing on a hidden entry forces a step down.
        if (currentMenu[menuCursor].charAt(0) == '*') {
            keys = 1;
        }
        // Steps with wrap-around and keeps stepping past '*' entries. In the three-row continue
        // menu with entry 0 hidden, up from row 1 reaches hidden row 0, then -1, which wraps to
        // row 2. At least one visible entry is needed, or the loop never ends.
        if (keys == 1 || keys == -1) {
            do {
                menuCursor += keys;
                if (menuCursor == -1) {
                    menuCursor = currentMenu.length - 1;
                } else if (menuCursor == currentMenu.length) {
                    menuCursor = 0;
                }
            } while (currentMenu[menuCursor].charAt(0) == '*');
        }
        // Visible entries are drawn 21 pixels apart from y 195, centred on menuX; the cursor row
        // is bold white and the others small in a lighter colour. A hidden entry leaves its row
        // blank rather than closing the gap.
        for (int i = 0; i < currentMenu.length; i++) {
            if (currentMenu[i].charAt(0) != '*') {
                if (i == menuCursor) {
                    graphics.setFont(boldFont);
                    graphics.setColor(0xffffff);
                } else {
                    graphics.setFont(smallFont);
                    graphics.setColor(0x96fffe);
                }
                graphics.drawString(currentMenu[i], menuX, i * 21 + 195, 17);
            }
        }

    }

    /**
     * Handles only two raw soft-key codes: -7 pauses an active ride, and -6 latches selectPressed
     * for the next frame. Other keys are read through getKeyStates or keyReleased.
     */
    public final void keyPressed(int key) {
        if (key == -7) {
            if (state >= 13) {
                pauseGame();
            }
        } else if (key == -6) {
            selectPressed = true;
        }
    }

    /**
     * Turns a touch into the same signals keys produce: the 80x40 bottom corners act as soft keys,
     * menu rows select, and the text pages' arrows scroll while held.
     */
    public final void pointerPressed(int x, int y) {
        pointerActive = true;
        pointerKey = 0;
        // Left corner: x 1 to 79 and y 281 to 319.
        if (x > 0 && x < 80 && y > (screenHeight - 40) && y < screenHeight) {
            pointerKey = -6;
            // Name entry acts on releases, so the corners go through keyReleased there: -6
            // confirms and -7 deletes.
            if (state == 5) {
                keyReleased(-6);
            } else {
                keyPressed(-6);
            }
        } else if (x > screenWidth - 80 && x < screenWidth && y > (screenHeight - 40) && y < screenHeight) {
            pointerKey = -7;
            if (state == 5) {
                keyReleased(-7);
            } else {
                keyPressed(-7);
            }
        }
        // The menu hit test uses the small font's real metrics. A hit sets the cursor and
        // pointerKey -5, which handleMenu reads at its next throttled read when no key is down; a
        // miss leaves pointerActive false.
        if (state == 1) {
            pointerActive = false;
            setTextMetrics(2);
            // With charWidth 8, a 4-character label spans x 180 - 16 = 164 to 180 + 32 = 212.
            for (int i = 0; i < currentMenu.length; i++) {
                // Hit test for menu rows, drawn by `handleMenu` at y = i * 21 + 195 in every menu.
                // A hit selects that row and fires select.
                if (x > menuX - currentMenu[i].length() / 2 * charWidth && x < menuX + currentMenu[i].length() * charWidth && y > i * 21 + 195 && y < i * 21 + 195 + lineHeight) {
                    pointerActive = true;
                    keyPressed(-5);
                    menuCursor = i;
                    pointerKey = -5;
                    return;
                }
            }

            return;
        }
        // Arrow hit areas reach 30 pixels left and right and 50 up and down beyond the arrow
        // images drawn at centerY ± 100. pointerKey holds the game-action bit, which the page
        // remaps to a scroll step.
        if (state == 7 || state == 6) {
            if (x > centerX - buttonImages[5].getWidth() / 2 - 30 && x < centerX + buttonImages[5].getWidth() / 2 + 30 && y > centerY + 100 - buttonImages[5].getHeight() / 2 - 50 && y < centerY + 100 + buttonImages[5].getHeight() / 2 + 50) {
                pointerActive = true;
                pointerKey = DOWN_PRESSED;
            } else if (x > centerX - buttonImages[4].getWidth() / 2 - 30 && x < centerX + buttonImages[4].getWidth() / 2 + 30 && y > centerY - 100 - buttonImages[4].getHeight() / 2 - 50 && y < centerY - 100 + buttonImages[4].getHeight() / 2 + 50) {
                pointerActive = true;
                pointerKey = UP_PRESSED;
            }
        }
    }

    /**
     * Ends a held touch in the riding and text-page states, so pointerKey stops repeating.
     */
    protected final void pointerReleased(int x, int y) {
        if (state == 13 || state == 9 || state == 7 || state == 6) {
            pointerActive = false;
        }
    }

    /**
     * Suspends a ride: stops the music, clears the camera, opens the pause menu and records the
     * current state for resumeGame. The paused guard keeps a second call from overwriting
     * lastState with the menu state.
     */
    private synchronized void pauseGame() {
        if (paused) {
            return;
        }
        try {
            sounds[0].stop();
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        }
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        if (language == 0) {
            currentMenu = pauseMenuTc;
        } else if (language == 1) {
            currentMenu = pauseMenuSc;
        } else {
            currentMenu = pauseMenuRu;
        }
        menuLevel = 1;
        menuCursor = 0;
        lastState = state;
        nextInputTime = System.currentTimeMillis() + 200L;
        getKeyStates();
        state = 1;
        // paused makes the menu show its heading, routes back entries to the pause menu and
        // freezes lastState.
        paused = true;
    }

    /**
     * Returns to the state saved by `pauseGame`, with the music that it stopped.
     */
    private void resumeGame() {
        paused = false;
        try {
            if (volumeLevel > 0) {
                sounds[0].start();
            }
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        }
        // pauseGame is only called with state 13 or above, so this returns to the ride.
        state = lastState;
    }

    // Multi-tap name entry: repeated presses of the same key cycle through its letters
    public final void keyReleased(int key) {
        // Acts only while enteringName is set. Keys outside '1' to '9' edit the name, a digit
        // repeated within the window replaces the last character with the next in that key's
        // cycle, and any other digit starts a new character if there is room.
        int k = key;
        if (enteringName) {
            if (k < KEY_NUM1 || k > KEY_NUM9) {
                // Codes -8, -7 or -23 delete the last character, write a space into its slot and
                // close the tap window, so the next digit starts a new character.
                if ((k == -8 || k == -7 || k == -23) && nameLength > 0) {
                    nameLength--;
                    nameChars[nameLength] = ' ';
                    nextInputTime = System.currentTimeMillis();
                } else if (k == -4) {
                    // -4 only closes the tap window, so the same key can start a new character at
                    // once.
                    nextInputTime = System.currentTimeMillis();
                } else if ((k == -5 || k == -6) && nameLength > 0) {
                    // Confirming needs at least one character; state 5 then saves the score.
                    enteringName = false;
                }
            } else if (lastKey == k && nextInputTime > System.currentTimeMillis() && nameLength > 0) {
                nameLength--;
                charRepeat++;
                nextInputTime = System.currentTimeMillis() + nameTimeout;
                lastKey = k;
                switch (k) {
                    default:
                        if (charRepeat < 3) {
                            // Letters follow from the key code. Key '2' (50) gives 50 + 15 + 0 =
                            // 65 'A', and taps 1 and 2 give 'B' and 'C'; key '3' (51) starts at 51
                            // + 15 + 2 = 68 'D'. The third extra tap writes the digit itself, and
                            // the fourth wraps to the first letter with charRepeat reset.
                            nameChars[nameLength] = (char) (k + 15 + 2 * (k - KEY_NUM2) + charRepeat);
                            nameLength++;
                        } else if (charRepeat == 3) {
                            nameChars[nameLength] = (char) k;
                            nameLength++;
                        } else {
                            charRepeat = 0;
                            nameChars[nameLength] = (char) (k + 15 + 2 * (k - KEY_NUM2));
                            nameLength++;
                        }
                        break;

                    // Key '1' has the dash alone.
                    case KEY_NUM1:
                        nameChars[nameLength] = '-';
                        nameLength++;
                        break;

                    case KEY_NUM9:
                        if (charRepeat < 4) {
                            // Key '9' cycles four letters from 87 'W' to 90 'Z', shows the digit
                            // on the fifth press and wraps on the sixth.
                            nameChars[nameLength] = (char) (87 + charRepeat);
                            nameLength++;
                        } else if (charRepeat == 4) {
                            nameChars[nameLength] = (char) k;
                            nameLength++;
                        } else {
                            charRepeat = 0;
                            nameChars[nameLength] = 87;
                            nameLength++;
                        }
                        break;

                    case KEY_NUM8:
                        if (charRepeat < 3) {
                            // Key '8' is special-cased because '7' holds four letters: the formula
                            // would give 56 + 15 + 12 = 83, one short of 84 'T'.
                            nameChars[nameLength] = (char) (84 + charRepeat);
                            nameLength++;
                        } else if (charRepeat == 3) {
                            nameChars[nameLength] = (char) k;
                            nameLength++;
                        } else {
                            charRepeat = 0;
                            nameChars[nameLength] = 84;
                            nameLength++;
                        }
                        break;

                    case KEY_NUM7:
                        if (charRepeat < 4) {
                            // Key '7' uses the formula, 55 + 15 + 10 = 80 'P', but cycles four
                            // letters up to 83 before its digit.
                            nameChars[nameLength] = (char) (k + 15 + 2 * (k - KEY_NUM2) + charRepeat);
                            nameLength++;
                        } else if (charRepeat == 4) {
                            nameChars[nameLength] = (char) k;
                            nameLength++;
                        } else {
                            charRepeat = 0;
                            nameChars[nameLength] = (char) (k + 15 + 2 * (k - KEY_NUM2));
                            nameLength++;
                        }
                        break;
                }
            } else if (nameLength < maxNameLength) {
                charRepeat = 0;
                nextInputTime = System.currentTimeMillis() + nameTimeout;
                lastKey = k;
                switch (k) {
                    case KEY_NUM1:
                        nameChars[nameLength] = '-';
                        nameLength++;
                        break;

                    case KEY_NUM9:
                        nameChars[nameLength] = 87;
                        nameLength++;
                        break;

                    case KEY_NUM8:
                        nameChars[nameLength] = 84;
                        nameLength++;
                        break;

                    default:
                        nameChars[nameLength] = (char) (k + 15 + 2 * (k - KEY_NUM2));
                        nameLength++;
                        break;
                }
            }
        }
    }

    /**
     * Creates the three players on first use, then applies volumeLevel: a positive level goes to
     * each player's VolumeControl, and zero stops them all.
     */
    private void updateSound() {
        if (sounds == null) {
            String audioFiles[] = {
                "/bg.mid", "/attack.wav", "/die.wav"
            };
            String midiExt = "mid";
            sounds = new Player[audioFiles.length];
            for (int j = 0; j < sounds.length; j++) {
                try {
                    // Files are read as class resources.
                    InputStream inputStream = this.getClass().getResourceAsStream(audioFiles[j]);
                    // The content type follows the file extension: .mid files as MIDI, the rest as
                    // WAV.
                    if (audioFiles[j].endsWith(midiExt)) {
                        sounds[j] = Manager.createPlayer(inputStream, "audio/midi");
                    } else {
                        sounds[j] = Manager.createPlayer(inputStream, "audio/X-wav");
                    }
                    // Realized here so the VolumeControl can be obtained below.
                    sounds[j].realize();
                } catch (Exception cause) {
                    cause.printStackTrace();
                    System.out.println(" " + cause.getMessage());
                }
            }
            // -1 makes the background track loop indefinitely.
            sounds[0].setLoopCount(-1);
        }
        if (volumeLevel > 0) {
            // VolumeControl levels run from 0 to 100, the same scale as volumeLevel.
            VolumeControl vc = (VolumeControl) sounds[0].getControl("VolumeControl");
            vc.setLevel(volumeLevel);
            vc = (VolumeControl) sounds[1].getControl("VolumeControl");
            vc.setLevel(volumeLevel);
            vc = (VolumeControl) sounds[2].getControl("VolumeControl");
            vc.setLevel(volumeLevel);
        } else {
            // Volume 0 stops every player instead of setting level 0.
            try {
                sounds[0].stop();
                sounds[1].stop();
                sounds[2].stop();
            } catch (MediaException mediaexception1) {
                mediaexception1.printStackTrace();
            }
        }
    }

    /**
     * Packs the settings and current progress into the 5-byte record. Volume 66 with vibration on
     * gives byte 0 = 2 | 4 = 6, and a score of 10000 gives bytes 2 to 4 = 0x10, 0x27, 0x00; only
     * the low 24 bits of the score are kept.
     */
    private void saveSettings() {
        settingsBytes[0] = (byte) (volumeLevel / 33);
        if (vibrationEnabled) {
            settingsBytes[0] |= 4;
        }
        // Progress is saved with the settings, so changing volume or vibration also records the
        // current stage and score.
        settingsBytes[1] = (byte) stage;
        settingsBytes[2] = (byte) score;
        settingsBytes[3] = (byte) (score >>> 8);
        settingsBytes[4] = (byte) (score >>> 16);
        try {
            recordStore = RecordStore.openRecordStore("BMXDB", true);
            // An existing store is overwritten at record 1. An empty one gets its first record,
            // which a new store numbers 1.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, settingsBytes, 0, 5);
            } else {
                recordStore.addRecord(settingsBytes, 0, 5);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("cant write into rs : " + exception);
        }
    }

    /**
     * Fills the caller's array with the five stored distances and returns the five names. Each
     * 14-byte record is read as a 6-byte name at bytes 0-5 and a 24-bit little-endian score at
     * bytes 6-8. If a read fails, earlier slots are filled and the remaining names stay null.
     */
    private String[] loadScores(int scores[]) {
        String names[] = new String[5];
        try {
            recordStore = RecordStore.openRecordStore("BMXScoresDB", true);
            byte data[] = recordStore.getRecord(1);
            // The name bytes are turned into a String with the platform's default encoding.
            names[0] = new String(data, 0, 6);
            // Bytes 6 to 8 of 0xE8, 0x03, 0x00 give 0x03E8 = 1000.
            scores[0] = data[6] & 0xff | data[7] << 8 & 0xff00 | data[8] << 16 & 0xff0000;
            data = recordStore.getRecord(2);
            names[1] = new String(data, 0, 6);
            scores[1] = data[6] & 0xff | data[7] << 8 & 0xff00 | data[8] << 16 & 0xff0000;
            data = recordStore.getRecord(3);
            names[2] = new String(data, 0, 6);
            scores[2] = data[6] & 0xff | data[7] << 8 & 0xff00 | data[8] << 16 & 0xff0000;
            data = recordStore.getRecord(4);
            names[3] = new String(data, 0, 6);
            scores[3] = data[6] & 0xff | data[7] << 8 & 0xff00 | data[8] << 16 & 0xff0000;
            data = recordStore.getRecord(5);
            names[4] = new String(data, 0, 6);
            scores[4] = data[6] & 0xff | data[7] << 8 & 0xff00 | data[8] << 16 & 0xff0000;
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("cant open scores recordStore " + exception);
        }
        return names;
    }

    /**
     * Inserts the current distance into the five-entry table if it beats an entry, shifting lower
     * entries down and dropping the fifth. Zero or negative distances are never stored.
     */
    private void saveScore() {
        if (score <= 0) {
            return;
        }
        // -1 means the score beats no entry and nothing is written.
        int position = -1;
        int topScores[] = new int[5];
        byte topData[][] = new byte[14][5];
        try {
            recordStore = RecordStore.openRecordStore("BMXScoresDB", true);
            topData[0] = recordStore.getRecord(1);
            topScores[0] = topData[0][6] & 0xff | topData[0][7] << 8 & 0xff00 | topData[0][8] << 16 & 0xff0000;
            topData[1] = recordStore.getRecord(2);
            topScores[1] = topData[1][6] & 0xff | topData[1][7] << 8 & 0xff00 | topData[1][8] << 16 & 0xff0000;
            topData[2] = recordStore.getRecord(3);
            topScores[2] = topData[2][6] & 0xff | topData[2][7] << 8 & 0xff00 | topData[2][8] << 16 & 0xff0000;
            topData[3] = recordStore.getRecord(4);
            topScores[3] = topData[3][6] & 0xff | topData[3][7] << 8 & 0xff00 | topData[3][8] << 16 & 0xff0000;
            topData[4] = recordStore.getRecord(5);
            topScores[4] = topData[4][6] & 0xff | topData[4][7] << 8 & 0xff00 | topData[4][8] << 16 & 0xff0000;
            // Scanning from the bottom leaves position at the highest rank the score beats. With
            // stored [900, 500, 300, 0, 0] and score 400, position goes 4, 3, 2 and stays 2.
            for (int k = 4; k >= 0; k--) {
                if (score > topScores[k]) {
                    position = k;
                }
            }

            if (position != -1) {
                // Shifts records down from the bottom toward position. The break at k == 0 keeps
                // the copy from reading index -1 when position is 0.
                int k = 4;
                while (k > position - 1) {
                    System.arraycopy(topData[k - 1], 0, topData[k], 0, 14);
                    if (--k == 0) {
                        break;
                    }
                }

                // Stores the name as the low byte of each char and the score as three bytes from
                // low to high, matching loadScores.
                topData[position][0] = (byte) nameChars[0];
                topData[position][1] = (byte) nameChars[1];
                topData[position][2] = (byte) nameChars[2];
                topData[position][3] = (byte) nameChars[3];
                topData[position][4] = (byte) nameChars[4];
                topData[position][5] = (byte) nameChars[5];
                topData[position][6] = (byte) score;
                topData[position][7] = (byte) (score >>> 8);
                topData[position][8] = (byte) (score >>> 16);
                // Only records from position down change, so only those are rewritten; record ids
                // are index + 1.
                for (int i = position; i < 5; i++) {
                    recordStore.setRecord(i + 1, topData[i], 0, 14);
                }

                // Sets main menu row 2 to its plain label for the active language.
                if (language == 0) {
                    mainMenuTc[2] = "\u5206\u6578";
                } else if (language == 1) {
                    mainMenuSc[2] = "\u5206\u6570";
                } else {
                    mainMenuRu[2] = "\u0420\u0415\u041A\u041E\u0420\u0414\u042B";
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("cant open scores recordStore for updation" + exception);
        }
    }

    /**
     * Mode 0 fixes 10-pixel characters and lines with padding 6 for wrapText. Mode 2 uses the
     * small font's height and the width of 'B' for touch hit tests, and other values change
     * nothing.
     */
    private void setTextMetrics(int which) {
        if (which == 0) {
            charWidth = 10;
            lineHeight = 10;
            padding = 6;
        } else if (which == 2) {
            lineHeight = smallFont.getHeight();
            charWidth = smallFont.charWidth('B');
        }
    }

    /**
     * Grows a black framed box toward 200x200 around the screen centre by a fifth of the remaining
     * gap plus one each tick (0, 41, 73, 99, 120, …), with a corner piece at each corner. It
     * returns true once the box is full size; while growing it drains getKeyStates, so presses
     * during the animation are dropped.
     */
    private boolean drawBoxTransition() {
        boolean complete = false;
        if (boxSize < 200) {
            boxSize += (200 - boxSize) / 5 + 1;
            graphics.setColor(0);
            graphics.fillRect(centerX - (boxSize >> 1), centerY - (boxSize >> 1), boxSize, boxSize);
            graphics.setColor(0x96fffe);
            graphics.drawRect(centerX - (boxSize >> 1), centerY - (boxSize >> 1), boxSize, boxSize);
            boxSprite.setFrame(0);
            boxSprite.setPosition(centerX - (boxSize >> 1), centerY - (boxSize >> 1));
            boxSprite.paint(graphics);
            boxSprite.setFrame(1);
            // Corner frames are 8 pixels wide and placed 7 in from the right and bottom. Their
            // outer pixels land on the outline, since drawRect covers width + 1 pixels.
            boxSprite.setPosition((centerX + (boxSize >> 1)) - 7, centerY - (boxSize >> 1));
            boxSprite.paint(graphics);
            boxSprite.setFrame(2);
            boxSprite.setPosition(centerX - (boxSize >> 1), (centerY + (boxSize >> 1)) - 7);
            boxSprite.paint(graphics);
            boxSprite.setFrame(3);
            boxSprite.setPosition((centerX + (boxSize >> 1)) - 7, (centerY + (boxSize >> 1)) - 7);
            boxSprite.paint(graphics);
            getKeyStates();
            complete = false;
        } else {
            // At full size the box is drawn at exactly 200x200, so each later frame looks the
            // same.
            graphics.setColor(0);
            graphics.fillRect(centerX - 100, centerY - 100, 200, 200);
            graphics.setColor(0x96fffe);
            graphics.drawRect(centerX - 100, centerY - 100, 200, 200);
            boxSprite.setFrame(0);
            boxSprite.setPosition(centerX - 100, centerY - 100);
            boxSprite.paint(graphics);
            boxSprite.setFrame(1);
            boxSprite.setPosition((centerX + 100) - 7, centerY - 100);
            boxSprite.paint(graphics);
            boxSprite.setFrame(2);
            boxSprite.setPosition(centerX - 100, (centerY + 100) - 7);
            boxSprite.paint(graphics);
            boxSprite.setFrame(3);
            boxSprite.setPosition((centerX + 100) - 7, (centerY + 100) - 7);
            boxSprite.paint(graphics);
            complete = true;
        }
        return complete;
    }

    /**
     * Splits text into wrappedLines, treating every character as 10 pixels wide, and returns the
     * line count. A full line is cut after its last space or listed punctuation mark if there is
     * one, otherwise before the character that overflowed; '~' forces a break and is dropped.
     */
    private int wrapText(String textToWrap, int maxWidth, int extraPadding) {
        // Fixed metrics make maxWidth a character count: at 220 a line is cut when it reaches 22
        // characters.
        setTextMetrics(0);
        String currentLine = "";
        // A fresh 150-slot array each call, so no lines from a previous text remain.
        wrappedLines = new String[150];
        int currentPosition = 0;
        int breakPosition = 0;
        int breakCounter = 0;
        int characterCount = 0;
        for (int k = 0; k < textToWrap.length(); k++) {
            char ch = textToWrap.charAt(k);
            characterCount++;
            currentLine += textToWrap.charAt(k);
            int lineWidth = currentLine.length() * charWidth;
            // Remembers the latest break candidate; breakCounter is the line length up to and
            // including it.
            if (ch == ' ' || ch == '.' || ch == '!' || ch == '?' || ch == ',' || ch == '-' || ch == '=') {
                breakPosition = k;
                breakCounter = characterCount;
            }
            // A '~' ends the line without itself. A '~' that opens a line emits nothing, so '~~'
            // gives one break and '~ ~' leaves a line holding one space between.
            if (ch == '~') {
                if (characterCount != 1) {
                    if (currentLine.length() > 0) {
                        wrappedLines[currentPosition] = currentLine.substring(0, currentLine.length() - 1);
                    } else {
                        wrappedLines[currentPosition] = "";
                    }
                    currentPosition++;
                }
                currentLine = "";
                characterCount = 0;
                breakCounter = 0;
            }
            // Cuts when the line is full or at the last character; reaching the last character
            // with room to spare emits the remainder and stops.
            if ((lineWidth >= maxWidth) || (k >= textToWrap.length() - 1)) {
                // Without a break candidate, the overflowing character is dropped from this line
                // and k steps back so it starts the next one.
                if (breakCounter <= 0) {
                    if (lineWidth < maxWidth) {
                        wrappedLines[currentPosition] = currentLine.substring(0, currentLine.length());
                        currentPosition++;
                        break;
                    }
                    if (currentLine.length() > 0) {
                        wrappedLines[currentPosition] = currentLine.substring(0, currentLine.length() - 1);
                    } else {
                        wrappedLines[currentPosition] = "";
                    }
                    k--;
                    currentPosition++;
                    currentLine = "";
                    characterCount = 0;
                    breakCounter = 0;
                } else {
                    if (lineWidth < maxWidth) {
                        wrappedLines[currentPosition] = currentLine.substring(0, currentLine.length());
                        currentPosition++;
                        break;
                    }
                    // Cuts after the break character and resumes scanning just after it, so the
                    // characters read past it are read again for the next line.
                    wrappedLines[currentPosition] = currentLine.substring(0, breakCounter);
                    k = breakPosition;
                    currentPosition++;
                    currentLine = "";
                    characterCount = 0;
                    breakCounter = 0;
                }
            }
        }
        // The number of lines filled; more than 150 would overrun wrappedLines.
        return currentPosition;
    }

    /**
     * Draws the window of wrappedLines starting at scrollOffset, centred at x and lineHeight + 7
     * apart. With the 10-pixel line height from wrapText that is 17 pixels, so a 170-pixel region
     * shows 10 lines. It also sets visibleLines, which the text screens use to decide whether to
     * scroll.
     */
    private void drawWrappedText(int x, int y, int anchor, int extraSpacing, int color, int regionHeight) {
        int lineSpacing = lineHeight + 7;
        visibleLines = regionHeight / lineSpacing;
        // Null lines past the end are skipped; scrollOffset + visibleLines must stay within 150.
        for (int line = scrollOffset; line < scrollOffset + visibleLines; line++) {
            if (wrappedLines[line] != null) {
                graphics.setColor(0xffffff);
                graphics.drawString(wrappedLines[line], x, y + (line - scrollOffset) * lineSpacing, 17);
            }
        }
    }

    /**
     * Draws the given soft-key images in the bottom corners of the current view by undoing the
     * camera translation; a null image leaves its corner empty. Anchors 36 and 40 are bottom-left
     * and bottom-right, 2 pixels in from the edges.
     */
    private static void drawSoftKeys(Image leftSoftKey, Image rightSoftKey) {
        int offsetX = -graphics.getTranslateX();
        int offsetY = -graphics.getTranslateY();
        if (leftSoftKey != null) {
            graphics.drawImage(leftSoftKey, offsetX + 2, offsetY + screenHeight - 2, 36);
        }
        if (rightSoftKey != null) {
            graphics.drawImage(rightSoftKey, offsetX + screenWidth - 2, offsetY + screenHeight - 2, 40);
        }
    }

    /**
     * Sets the full level length and has the rider sprite build the stage's platforms. It must
     * precede setupLevel, whose finish zone depends on levelLength.
     */
    private void resetStage() {
        levelLength = 5760;
        player.buildPlatforms(stage);
    }

    /**
     * Eight copies of the background 720 pixels apart cover 5760 pixels, the full level length.
     */
    private void drawBackground() {
        int offsetX = -graphics.getTranslateX();
        int offsetY = -graphics.getTranslateY();
        // The level reveal draws inside its own growing clip.
        if (state != 8) {
            // Limits drawing to the visible view, given in world coordinates.
            graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
        }
        for (int k = 0; k < 8; k++) {
            graphics.drawImage(backgroundImage, k * 720, 0, 0);
        }
    }

    // 24-bit linear congruential generator; returns a value in [0, bound)
    private static int nextRandom(int bound) {
        // & binds after the multiply-add, keeping 24 bits. Shifting right by 8 leaves 16 bits (0
        // to 65535) before the modulo, so bound 5 yields 0 to 4.
        return ((randomSeed = randomSeed * -554899859 + 11 & 0xffffff) >>> 8) % bound;
    }
}
