/*
 * Moves a sprite through a small state machine driven by handleInput, which turns GameCanvas key
 * bits into one action and then walks, jumps, ducks, falls, plays an action animation or runs the
 * death sequence depending on state. Movement moves the sprite, tests it against static platform
 * rectangles through findCollidingPlatform, and undoes the move or snaps onto the platform on
 * overlap. The platform arrays are shared by all instances, so buildPlatforms must run before any
 * sprite moves. The constructor's type picks frame sequences, reset offsets and death frames.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Player or other character that walks, jumps and falls against a fixed set of platforms.
 */
final class PlayerSprite extends Sprite {

    /**
     * Zero gets the collision rectangle and the fire drop from state 4; positive values pick
     * per-type frames, offsets and death frames; -10 only changes the idle loop, and other
     * negatives use their own idle, walk and landing frames.
     */
    private int type;
    /**
     * Values used: 0 idle, 1 walking or jumping, 2 ducking, 4 falling after a jump, 5 dying, 6
     * action animation or fire drop.
     */
    int state;
    private int jumpStep = 0;
    /**
     * These are upward offsets applied one per jump tick; only the first five are used before
     * walk ends the rise.
     */
    private int[] jumpOffsets = new int[]{18, 16, 16, 12, 12, 10, 7, 5, 3, 1};
    /**
     * Index into stepSizes, the horizontal pixels per move; kept within 0 to 5 except right after
     * an up-left or up-right jump start.
     */
    private int stepIndex = 0;
    private int[] stepSizes = new int[]{0, 2, 4, 7, 11, 14};
    private boolean jumping;
    /**
     * Raised by 2 before each downward move, so three calls drop 2 + 4 + 6 = 12 px; reset to 0 on
     * landing.
     */
    private int fallSpeed = 0;
    private boolean ducking;
    private boolean facingRight;
    /**
     * Frame size; the collision box, the landing snaps and overlapsRect all use it.
     */
    int width;
    int height;
    private int[] idleFrames = new int[]{0};
    private int[] deathFrames = new int[]{8, 8, 9, 9, 10, 10, 10};
    private int[] walkFrames = new int[]{0, 0, 1, 1, 2, 2, 2, 3, 3, 3};
    private int[] duckFrames = new int[]{4};
    private int[] landFrames = new int[]{7};
    private int[] jumpFrames = new int[]{4, 5, 6, 7};
    private boolean falling;
    /**
     * Static, so one value is shared by every instance.
     */
    private static boolean landed;
    /**
     * Parallel arrays of platform left, top, width and height; static, and read by every collision
     * test.
     */
    private static int[] platformX;
    private static int[] platformY;
    private static int[] platformWidth;
    private static int[] platformHeight;
    /**
     * Counts hide and show steps after the last death frame.
     */
    private int blinkCount;

    PlayerSprite(Image image, int frameWidth, int frameHeight, int controlType) {
        super(image, frameWidth, frameHeight);
        this.type = controlType;
        this.width = frameWidth;
        this.height = frameHeight;
        this.ducking = false;
        this.facingRight = true;
        // The element 0 writes below change only this instance, since each field initializer
        // builds its own array.
        if (this.type > 0) {
            this.landFrames[0] = 0;
            this.duckFrames[0] = 1;
            switch (this.type) {
                case 1:
                    this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                case 2:
                    this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                case 3:
                    if (this.width == 80) {
                        this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
                    } else {
                        this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
                    }

                    this.idleFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
                    break;
                case 4:
                    this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
                    break;
                case 5:
                    this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
                    this.idleFrames = new int[]{4, 4, 4, 4};
                    break;
                case 6:
                    this.walkFrames = new int[]{0, 0, 1, 1, 2, 2, 3, 3};
                    this.idleFrames = new int[]{4, 4, 4, 4};
            }
        } else if (this.type < 0) {
            if (this.type == -10) {
                this.idleFrames = new int[]{0, 1, 2, 3};
            } else {
                this.landFrames[0] = 0;
                this.idleFrames = new int[]{3, 3, 3, 4, 4};
                this.walkFrames = new int[]{5, 6, 7, 8, 9};
            }
        } else {
            // This rectangle only affects Sprite's own collidesWith checks; findCollidingPlatform
            // and overlapsRect compute their boxes from width and height.
            this.defineCollisionRectangle(35, 0, this.width, this.height);
        }

        this.state = 0;
        this.setFrameSequence(this.idleFrames);
    }

    /**
     * Lays out a left wall at x 0, 16 wide and 900 tall, a right wall at levelLength, and a
     * 16-pixel-thick floor from x 16 running levelLength wide. Levels 1 to 4 put the floor's top
     * 16 px above the screen bottom, any other level 32 px. The last call sets the layout for
     * every instance.
     */
    final void buildPlatforms(int level) {
        int[] xVals;
        int[] yVals;
        int[] widthVals;
        int[] heightVals;
        switch (level) {
            default:
                xVals = new int[]{0, BmxGameCanvas.levelLength, 16};
                yVals = new int[]{0, 0, BmxGameCanvas.screenHeight - 32};
                widthVals = new int[]{16, 16, BmxGameCanvas.levelLength};
                heightVals = new int[]{900, BmxGameCanvas.screenHeight, 16};
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                xVals = new int[]{0, BmxGameCanvas.levelLength, 16};
                yVals = new int[]{0, 0, BmxGameCanvas.screenHeight - 16};
                widthVals = new int[]{16, 16, BmxGameCanvas.levelLength};
                heightVals = new int[]{900, BmxGameCanvas.screenHeight, 16};
        }
        platformX = xVals;
        platformY = yVals;
        platformWidth = widthVals;
        platformHeight = heightVals;

        this.setVisible(true);
    }

    /**
     * Uses a hitbox of the middle half of the frame width at full height: width 40 at x 100 spans
     * x 110 to 130. Comparisons are strict, so a bottom equal to a platform's top is no collision,
     * which is what lets the snaps to platformY - height rest on a floor. Checks run from the last
     * platform down, so the highest overlapping index wins; -1 means none.
     */
    private int findCollidingPlatform() {
        int collisionShrink = this.width / 4;
        int playerLeft = this.getX() + collisionShrink;
        int playerRight = playerLeft + this.width / 2;
        int playerTop = this.getY();
        int playerBottom = playerTop + this.height;
        for (int i = platformX.length - 1; i >= 0; --i) {
            int left = platformX[i];
            int top = platformY[i];
            int right = left + platformWidth[i];
            int bottom = top + platformHeight[i];
            if (left < playerRight && top < playerBottom && right > playerLeft && bottom > playerTop) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Faces right and goes idle. Positive types also become visible, shift right by a
     * type-specific distance and, if they then overlap a platform, are set on its top; other types
     * keep their position.
     */
    final void resetPosition() {
        if (!this.facingRight) {
            this.setTransform(Sprite.TRANS_NONE);
            this.facingRight = true;
        }

        this.state = 0;
        this.setFrameSequence(this.idleFrames);
        if (this.type > 0) {
            this.setVisible(true);
            switch (this.type) {
                case 1:
                case 2:
                    this.setPosition(this.getX() + 250, this.getY());
                    break;
                case 3:
                    if (this.width == 80) {
                        this.setPosition(this.getX() + 465, this.getY());
                    } else {
                        this.setPosition(this.getX() + 1200, this.getY());
                    }
                    break;
                case 4:
                case 5:
                    this.setPosition(this.getX() + 450, this.getY());
                    break;
                case 6:
                    this.setPosition(this.getX() + 500, this.getY());
            }

            int i;
            if ((i = this.findCollidingPlatform()) >= 0) {
                this.setPosition(this.getX(), platformY[i] - this.height);
            }
        }

    }

    /**
     * Other characters switch to the death frames of their type. The player keeps the ones it was
     * built with and, if it was in the air, is snapped to 130 above the screen bottom.
     */
    final void startDeathAnimation() {
        if (this.type > 0) {
            this.state = 5;
            switch (this.type) {
                case 1:
                    this.deathFrames = new int[]{6, 6, 7};
                    this.setFrameSequence(this.deathFrames);
                    break;
                case 2:
                    this.deathFrames = new int[]{7, 7, 8};
                    this.setFrameSequence(this.deathFrames);
                    break;
                case 3:
                case 6: {
                    if (this.width == 40) {
                        this.deathFrames = new int[]{6, 6, 7};
                        this.setFrameSequence(this.deathFrames);
                    } else {
                        this.deathFrames = new int[]{8, 8, 9};
                        this.setFrameSequence(this.deathFrames);
                    }
                    break;
                }
                case 4: {
                    this.deathFrames = new int[]{7, 7, 8};
                    this.setFrameSequence(this.deathFrames);
                    break;
                }
                case 5: {
                    this.deathFrames = new int[]{8, 8, 9};
                    this.setFrameSequence(this.deathFrames);
                }
                default:
                    break;
            }
        } else {
            if (this.jumping || this.state == 4) {
                this.setPosition(this.getX(), BmxGameCanvas.screenHeight - 130);
            }

            this.state = 5;
            this.setFrameSequence(this.deathFrames);
            landed = false;
        }

    }

    private void slideToSurface() {
        // A transform keeps the reference pixel, the frame's top-left corner, in place, which
        // would move a mirrored frame by its width: the position is put back after it.
        int x = this.getX();
        if (this.facingRight) {
            this.setTransform(Sprite.TRANS_NONE);
            this.setPosition(x, this.getY());

            // Then steps one pixel at a time in the facing direction until the hitbox overlaps no
            // platform, so a turn beside a wall never leaves the sprite inside it.
            while (this.findCollidingPlatform() >= 0) {
                this.move(1, 0);
            }
        } else {
            this.setTransform(Sprite.TRANS_MIRROR);
            this.setPosition(x, this.getY());

            while (this.findCollidingPlatform() >= 0) {
                this.move(-1, 0);
            }
        }

    }

    /**
     * Moves horizontally by the current step and undoes the move if it hits a platform, then
     * applies the vertical part: a jump's rise, snapping onto a platform, or a one-pixel settle.
     */
    private void walk(boolean right) {
        // Turning resets stepIndex to 0, so the call that turns moves 0 px sideways and speed
        // builds up again.
        if (right != this.facingRight) {
            this.facingRight = right;
            this.stepIndex = 0;
            this.slideToSurface();
        }

        int i;
        if (right) {
            this.move(this.stepSizes[this.stepIndex], 0);
            if (this.findCollidingPlatform() >= 0) {
                this.move(-this.stepSizes[this.stepIndex], 0);
            }
        } else {
            // A type 1 character at x 10 or less first handles a right press; when walking on the
            // ground that runs walk(true), which turns it right and zeroes stepIndex, so the left
            // move below is 0 px.
            if (this.type == 1 && this.getX() <= 10) {
                this.handleInput(GameCanvas.RIGHT_PRESSED);
            }

            this.move(-this.stepSizes[this.stepIndex], 0);
            if (this.findCollidingPlatform() >= 0) {
                this.move(this.stepSizes[this.stepIndex], 0);
            }
        }

        // Five calls rise by 18, 16, 16, 12 and 12, 74 px in all; the sixth ends the jump and
        // hands over to the fall of state 4.
        if (this.jumping) {
            if (this.jumpStep >= 5) {
                this.jumping = false;
                this.jumpStep = 0;
                this.fallSpeed = 0;
                this.state = 4;
                this.setFrameSequence(this.landFrames);
            } else {
                // Rises by the current jump offset each tick, with one more step in the facing
                // direction that a wall takes back as above. Hitting something overhead puts the
                // character just under that platform and starts the fall.
                this.move(right ? this.stepSizes[this.stepIndex] : -this.stepSizes[this.stepIndex], 0);
                if (this.findCollidingPlatform() >= 0) {
                    this.move(right ? -this.stepSizes[this.stepIndex] : this.stepSizes[this.stepIndex], 0);
                }
                this.move(0, -this.jumpOffsets[this.jumpStep]);
                if ((i = this.findCollidingPlatform()) < 0) {
                    ++this.jumpStep;
                } else {
                    this.setPosition(this.getX(), platformY[i] + platformHeight[i]);
                    this.jumping = false;
                    this.jumpStep = 0;
                    this.fallSpeed = 0;
                    this.state = 4;
                    this.setFrameSequence(this.landFrames);
                }
            }
        } else if ((i = this.findCollidingPlatform()) >= 0) {
            this.setPosition(this.getX(), platformY[i] - this.height);
        } else {
            // With nothing one pixel below, the sprite keeps that pixel, so an unsupported sprite
            // sinks 1 px per call here.
            this.move(0, 1);
            if (this.findCollidingPlatform() >= 0) {
                this.move(0, -1);
            }
        }

    }

    /**
     * Returns true only once the death sequence has finished; every other path returns false.
     */
    final boolean handleInput(int key) {
        if (this.state == 5) {
            // Advances to the last death frame, then over three more calls hides the sprite, shows
            // it and returns true: a three-frame sequence takes two advancing calls plus three.
            if (this.getFrame() < this.deathFrames.length - 1) {
                this.nextFrame();
                this.blinkCount = 0;
            } else {
                if (this.blinkCount >= 2) {
                    return true;
                }

                if (this.blinkCount % 2 == 0) {
                    this.setVisible(false);
                } else {
                    this.setVisible(true);
                }

                ++this.blinkCount;
            }

            return false;
        }

        // Map the pressed keys to an action: 0 left, 1 right, 2 up, 3 down,
        // 4 up-left, 5 up-right, 6 fire, -1 none.
        int action = -1;
        // Fire outranks every direction and up outranks left, right and down, so several held keys
        // still give one action.
        if ((key & GameCanvas.FIRE_PRESSED) != 0) {
            action = 6;
        } else if ((key & GameCanvas.UP_PRESSED) != 0) {
            if ((key & GameCanvas.LEFT_PRESSED) != 0) {
                action = 4;
            } else if ((key & GameCanvas.RIGHT_PRESSED) != 0) {
                action = 5;
            } else {
                action = 2;
            }
        } else if ((key & GameCanvas.LEFT_PRESSED) != 0) {
            action = 0;
        } else if ((key & GameCanvas.RIGHT_PRESSED) != 0) {
            action = 1;
        } else if ((key & GameCanvas.DOWN_PRESSED) != 0) {
            action = 3;
        }

        // State 6 ignores directions: the fire drop falls with growing speed until it lands on a
        // platform top, and the action animation advances one frame per call until nextFrame wraps
        // to frame 0, which returns to idle.
        if (this.state == 6) {
            if (this.falling) {
                this.fallSpeed += 2;
                this.move(0, this.fallSpeed);
                int index;
                if ((index = this.findCollidingPlatform()) >= 0) {
                    this.setPosition(this.getX(), platformY[index] - this.height);
                    this.fallSpeed = 0;
                    this.stepIndex = 0;
                    this.state = 0;
                    this.setFrameSequence(this.idleFrames);
                    this.falling = false;
                    landed = false;
                }
            } else if (this.type == 0 && action > 6) {
                this.playActionAnimation();
            } else {
                // For types not above 0, playActionAnimation keeps the current sequence, so from
                // type 0's one-frame idle loop the action ends on the next call.
                this.nextFrame();
                if (this.getFrame() == 0) {
                    this.state = 0;
                    this.setFrameSequence(this.idleFrames);
                    if (this.type == 0) {
                        landed = false;
                    }
                }
            }

            return false;
        }

        // In the post-jump fall only type 0 reacts to fire, with the drop; elsewhere the action
        // animation starts. Fire during a jump reaches the state switch and acts like no key.
        if (!this.jumping && action >= 6) {
            if (this.state == 4) {
                if (this.type == 0) {
                    this.falling = true;
                    this.setFrameSequence(new int[]{7});
                    this.state = 6;
                }
            } else if (this.state != 6) {
                this.playActionAnimation();
            }
        } else {
            switch (this.state) {
                case 0:
                    switch (action) {
                        case 0:
                            // From idle, a turn resets speed and clears the wall; the first move
                            // comes on the next call, in state 1.
                            if (this.facingRight) {
                                this.facingRight = false;
                                this.stepIndex = 0;
                                this.slideToSurface();
                            }

                            this.state = 1;
                            this.setFrameSequence(this.walkFrames);
                            break;
                        case 1:
                            if (!this.facingRight) {
                                this.facingRight = true;
                                this.stepIndex = 0;
                                this.slideToSurface();
                            }

                            this.state = 1;
                            this.setFrameSequence(this.walkFrames);
                            break;
                        case 2:
                        case 4:
                        case 5:
                            // Starting a jump only sets jumping and state 1; the rises come from
                            // walk on later calls.
                            if (!this.jumping) {
                                // Up-left or up-right turns to face the pressed way first.
                                if (action == 4) {
                                    if (this.facingRight) {
                                        this.facingRight = false;
                                        // A stepIndex of 6 is past the end of stepSizes; the jump
                                        // branch of state 1 brings it back down to 5 before walk
                                        // reads it.
                                        this.stepIndex = 6;
                                        this.slideToSurface();
                                    }
                                } else if (action == 5 && !this.facingRight) {
                                    this.facingRight = true;
                                    this.stepIndex = 6;
                                    this.slideToSurface();
                                }

                                this.state = 1;
                                this.jumping = true;
                                this.setFrameSequence(this.jumpFrames);
                            }
                            break;
                        case 3:
                            this.state = 2;
                            this.ducking = true;
                            this.setFrameSequence(this.duckFrames);
                            break;
                        default:
                            this.nextFrame();
                    }
                    break;
                case 1:
                    switch (action) {
                        // Up-right starts a jump and then moves like right.
                        case 5:
                            if (!this.jumping) {
                                this.jumping = true;
                                this.setFrameSequence(this.jumpFrames);
                            }
                            // falls through to moving right
                        case 1:
                            // During a jump walk is passed facingRight, so a right press does not
                            // turn a sprite jumping leftwards.
                            if (this.jumping) {
                                // Keeps stepIndex within stepSizes while jumping, reducing the 6
                                // set when the jump started.
                                if (this.stepIndex > 5) {
                                    --this.stepIndex;
                                }

                                this.ducking = false;
                                this.walk(this.facingRight);
                            } else {
                                // On the ground each call raises the step by one, capped at 5: 2,
                                // 4, 7, 11, then 14 px per call.
                                ++this.stepIndex;
                                if (this.stepIndex >= this.stepSizes.length) {
                                    this.stepIndex = this.stepSizes.length - 1;
                                }

                                this.ducking = false;
                                this.walk(true);
                                this.nextFrame();
                            }
                            break;
                        case 2:
                            if (!this.jumping) {
                                this.jumping = true;
                                this.ducking = false;
                                this.setFrameSequence(this.jumpFrames);
                            } else {
                                if (this.stepIndex > 5) {
                                    --this.stepIndex;
                                }

                                this.walk(this.facingRight);
                            }
                            break;
                        // Down during a jump does nothing, so the jump pauses for that call.
                        case 3:
                            if (!this.jumping) {
                                this.state = 2;
                                this.ducking = true;
                                this.setFrameSequence(this.duckFrames);
                            }
                            break;
                        case 4:
                            if (!this.jumping) {
                                this.jumping = true;
                                this.setFrameSequence(this.jumpFrames);
                            }
                            // falls through to moving left
                        case 0:
                            if (this.jumping) {
                                if (this.stepIndex > 5) {
                                    --this.stepIndex;
                                }

                                this.ducking = false;
                                this.walk(this.facingRight);
                            } else {
                                ++this.stepIndex;
                                if (this.stepIndex >= this.stepSizes.length) {
                                    this.stepIndex = this.stepSizes.length - 1;
                                }

                                this.walk(false);
                                this.ducking = false;
                                this.nextFrame();
                            }
                            break;
                        default:
                            // With no key held, walking slows one step per tick and returns to
                            // idle at zero speed, unless a jump is still rising.
                            if (this.stepIndex > 0) {
                                --this.stepIndex;
                                this.walk(this.facingRight);
                                this.nextFrame();
                            } else if (this.jumping) {
                                this.walk(this.facingRight);
                            } else {
                                this.state = 0;
                                this.setFrameSequence(this.idleFrames);
                            }
                    }
                    break;
                case 2:
                    // Pressing the way already faced stands up into walking; the other way only
                    // turns in place. Up, up-left or up-right stand up to idle; down or no key
                    // keep the duck.
                    switch (action) {
                        case 0:
                            if (this.facingRight) {
                                this.facingRight = false;
                                this.stepIndex = 0;
                                this.slideToSurface();
                            } else {
                                this.state = 1;
                                this.setFrameSequence(this.walkFrames);
                            }
                            break;
                        case 1:
                            if (!this.facingRight) {
                                this.facingRight = true;
                                this.stepIndex = 0;
                                this.slideToSurface();
                            } else {
                                this.state = 1;
                                this.setFrameSequence(this.walkFrames);
                            }
                            break;
                        case 2:
                        case 4:
                        case 5:
                            this.state = 0;
                            this.setFrameSequence(this.idleFrames);
                        case 3:
                    }
                    break;
                // Fall after a jump: the remaining horizontal step carries on and drops to 0 at a
                // wall, and landing on a platform top returns to idle.
                case 4:
                    this.fallSpeed += 2;
                    if (this.stepIndex > 0) {
                        this.move(this.facingRight ? this.stepSizes[this.stepIndex] : -this.stepSizes[this.stepIndex], 0);
                        if (this.findCollidingPlatform() >= 0) {
                            this.move(this.facingRight ? -this.stepSizes[this.stepIndex] : this.stepSizes[this.stepIndex], 0);
                            this.stepIndex = 0;
                        }
                    }

                    this.move(0, this.fallSpeed);
                    int index;
                    if ((index = this.findCollidingPlatform()) >= 0) {
                        this.setPosition(this.getX(), platformY[index] - this.height);
                        this.fallSpeed = 0;
                        this.stepIndex = 0;
                        this.state = 0;
                        this.setFrameSequence(this.idleFrames);
                        this.setPosition(this.getX(), platformY[index] - this.height);
                    }
                    break;
                case 5:
                    if (this.getFrame() < this.deathFrames.length - 1) {
                        this.nextFrame();
                    }
            }
        }

        return false;
    }

    /**
     * Positive types switch to action frames chosen by type, and for types 2 and 3 by frame width
     * 40. State 6 then plays them out in handleInput.
     */
    private void playActionAnimation() {
        if (this.type > 0) {
            switch (this.type) {
                case 1:
                    this.setFrameSequence(new int[]{4, 4, 5, 5, 5});
                    break;
                case 2:
                case 3:
                    if (this.width == 40) {
                        this.setFrameSequence(new int[]{4, 4, 5, 5, 5});
                    } else {
                        this.setFrameSequence(new int[]{4, 4, 5, 5, 5, 6, 6, 6, 6});
                    }
                    break;
                case 4:
                    this.setFrameSequence(new int[]{4, 4, 5, 5, 5, 6, 6, 6, 6});
                    break;
                case 5:
                case 6:
                    this.setFrameSequence(new int[]{6, 6, 7, 7, 7, 7});
            }
        }

        this.state = 6;
    }

    /**
     * Tests the full frame, not findCollidingPlatform's narrowed box, against a rectangle given by
     * its edges; shared edges don't count.
     */
    final boolean overlapsRect(int left, int top, int right, int bottom) {
        int spriteLeft = this.getX();
        int spriteRight = this.getX() + this.width;
        int spriteTop = this.getY();
        int spriteBottom = this.getY() + this.height;
        return spriteLeft < right && spriteTop < bottom && spriteRight > left && spriteBottom > top;
    }
}
