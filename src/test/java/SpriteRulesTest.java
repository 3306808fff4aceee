/*
 * Builds PlayerSprite and OscillatingSprite directly on a bare emulator device, with no MIDlet,
 * and steps them one handleInput or animate call at a time. It checks the jump arc, the wall stops
 * and the facing of a jump on the 240 px first level, then the death animation's frame sequence
 * and the pedestrians' back-and-forth walk.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rider against its platforms and the pedestrians' walk. The level is the canvas's first one,
 * 240 px long: walls at x 0 and 240, the floor's top at y 304, so a rider stands at y 183.
 */
public class SpriteRulesTest extends GameHarness {
    /**
     * Screen height 320 minus the 16 px floor and the 121 px frame height gives 183.
     */
    private static final int FLOOR_Y = 320 - 16 - 121;

    @BeforeClass
    public static void start() {
        // Image.createImage needs the emulator's device, but no game is started, so canvas stays
        // null here.
        startDevice();
    }

    private static PlayerSprite riderOnTheFloor() {
        // A blank image four frames wide and four high, in 145 by 121 frames.
        PlayerSprite sprite = new PlayerSprite(Image.createImage(145 * 4, 121 * 4), 145, 121, 0);
        // Level 1 is the 240 px level described above.
        sprite.buildPlatforms(1);
        sprite.setPosition(40, FLOOR_Y);
        return sprite;
    }

    @Test
    public void jumpRisesFallsAndLandsOnTheFloor() {
        PlayerSprite sprite = riderOnTheFloor();
        // The press starts the jump, and each later handleInput(0) call advances it by one frame.
        sprite.handleInput(GameCanvas.UP_PRESSED);
        int[] heights = new int[16];
        for (int i = 0; i < heights.length; i++) {
            sprite.handleInput(0);
            heights[i] = sprite.getY();
        }
        // Rises 18, 16, 16, 12, 12, turns, then falls 2, 4, 6 ... until the floor stops it.
        assertArrayEquals(new int[] {165, 149, 133, 121, 109, 109, 111, 115, 121, 129, 139, 151, 165, 181, FLOOR_Y, FLOOR_Y}, heights);
        assertEquals(0, sprite.state);
        // A jump with no direction key keeps x.
        assertEquals(40, sprite.getX());
    }

    /**
     * Rides in batches of 8 frames and returns x once a whole batch leaves it unchanged.
     */
    private static int rideUntilStopped(PlayerSprite sprite, int key) {
        int x;
        do {
            x = sprite.getX();
            for (int i = 0; i < 8; i++) {
                sprite.handleInput(key);
            }
        } while (sprite.getX() != x);
        return x;
    }

    @Test
    public void wallsStopTheRiderAtBothEnds() {
        PlayerSprite sprite = riderOnTheFloor();
        // The hit box is the middle half of the frame: x + 36 to x + 108.
        int left = rideUntilStopped(sprite, GameCanvas.LEFT_PRESSED);
        // The hit box's left edge, x + 36, stops on or right of the wall's edge at 16, but within
        // 14 px of it.
        assertTrue("stopped at the left wall, x " + left, left + 36 >= 16 && left + 36 - 14 < 16);
        int right = rideUntilStopped(sprite, GameCanvas.RIGHT_PRESSED);
        // The hit box's right edge, x + 108, stops on or left of 240, within 14 px.
        assertTrue("stopped at the right wall, x " + right, right + 108 <= 240 && right + 108 + 14 > 240);
        assertEquals(FLOOR_Y, sprite.getY());
    }

    @Test
    public void jumpGoesTheFacingWayAndAWallOnlyStopsItsStep() {
        PlayerSprite sprite = riderOnTheFloor();
        sprite.setPosition(120, FLOOR_Y);
        // Four frames to the left make the rider face left.
        for (int i = 0; i < 4; i++) {
            sprite.handleInput(GameCanvas.LEFT_PRESSED);
        }
        int x = sprite.getX();
        // UP with LEFT already moves the rider left and up on the same frame.
        sprite.handleInput(GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED);
        assertTrue("rising to the left, x " + sprite.getX(), sprite.getX() < x && sprite.getY() < FLOOR_Y);

        // Jumping into the right wall: the rider rises and lands on the floor beside it.
        int wall = rideUntilStopped(sprite, GameCanvas.RIGHT_PRESSED);
        sprite.handleInput(GameCanvas.UP_PRESSED | GameCanvas.RIGHT_PRESSED);
        // Twenty frames are more than the 16 that a full jump takes to land.
        for (int i = 0; i < 20; i++) {
            sprite.handleInput(0);
        }
        assertEquals(FLOOR_Y, sprite.getY());
        assertEquals(0, sprite.state);
        // The wall holds x while the jump still rises and lands.
        assertEquals(wall, sprite.getX());
    }

    @Test
    public void deathAnimationBlinksThenReportsDone() {
        PlayerSprite sprite = riderOnTheFloor();
        sprite.startDeathAnimation();
        assertEquals(5, sprite.state);
        // Frames 1 to 6 play whatever key is held, and handleInput reports false until the
        // animation ends.
        for (int frame = 1; frame <= 6; frame++) {
            assertFalse(sprite.handleInput(GameCanvas.RIGHT_PRESSED));
            assertEquals(frame, sprite.getFrame());
        }
        assertFalse(sprite.handleInput(0));
        assertFalse("hidden", sprite.isVisible());
        assertFalse(sprite.handleInput(0));
        assertTrue("shown", sprite.isVisible());
        // Only the call after the hidden and shown frames returns true, and x is unchanged.
        assertTrue("done", sprite.handleInput(0));
        assertEquals(40, sprite.getX());

        // Killed in the air, the rider is put 130 px above the screen bottom.
        PlayerSprite jumping = riderOnTheFloor();
        jumping.handleInput(GameCanvas.UP_PRESSED);
        // One frame of rise puts the rider in the air before the death.
        jumping.handleInput(0);
        jumping.startDeathAnimation();
        assertEquals(320 - 130, jumping.getY());
    }

    @Test
    public void pedestrianTurnsAtBothEndsOfItsRange() {
        // Worked trace: x steps by 3 from 0 to 12, turns back down to 0, then climbs again, while
        // y stays 220.
        OscillatingSprite walker = new OscillatingSprite(false, 220, 0, 10, 3, Image.createImage(86, 168), 43, 84);
        // animate takes a Graphics, so an off-screen image supplies one.
        javax.microedition.lcdui.Graphics graphics = Image.createImage(240, 320).getGraphics();
        int[] xs = new int[10];
        for (int i = 0; i < xs.length; i++) {
            walker.animate(graphics);
            xs[i] = walker.getX();
            assertEquals(220, walker.getY());
        }
        assertArrayEquals(new int[] {3, 6, 9, 12, 9, 6, 3, 0, 3, 6}, xs);

        // A vertical walker keeps its x and moves along y.
        OscillatingSprite climber = new OscillatingSprite(true, 100, 0, 10, 3, Image.createImage(86, 168), 43, 84);
        int[] ys = new int[5];
        for (int i = 0; i < ys.length; i++) {
            climber.animate(graphics);
            assertEquals(100, climber.getX());
            ys[i] = climber.getY();
        }
        assertArrayEquals(new int[] {3, 6, 9, 12, 9}, ys);
    }
}
