/*
 * Sprite that moves back and forth along one axis between its starting offset and offset + range,
 * by step pixels per animate call, advancing its frame and painting itself each time; horizontal
 * movers are mirrored while moving back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class OscillatingSprite extends Sprite {
    /**
     * axis is the fixed coordinate (x for vertical movers, y for horizontal ones) and offset the
     * moving one.
     */
    private int axis;
    private int offset;
    private int range;
    private int step;
    private int limit;
    private boolean forward;
    private boolean vertical = false;

    public OscillatingSprite(boolean vertical, int axis, int offset, int range, int step, Image img, int width, int height) {
        super(img, width, 84);
        this.vertical = vertical;
        this.axis = axis;
        this.offset = offset;
        this.range = range;
        this.step = step;
        this.forward = true;
        this.limit = offset + range;
    }

    public final void animate(Graphics g) {
        if (this.forward) {
            if (!this.vertical) {
                this.setTransform(Sprite.TRANS_NONE);
            }
            this.offset += this.step;
        } else {
            if (!this.vertical) {
                this.setTransform(Sprite.TRANS_MIRROR);
            }
            this.offset -= this.step;
        }

        // The turn is tested after moving, so the ends can overshoot: offset 0, range 10, step 4
        // goes 4, 8, 12, turns, then 8, 4, 0 and turns forward again.
        if (this.offset >= this.limit) {
            this.forward = false;
        } else if (this.offset <= this.limit - this.range) {
            this.forward = true;
        }

        if (this.vertical) {
            this.setPosition(this.axis, this.offset);
        } else {
            this.setPosition(this.offset, this.axis);
        }

        this.nextFrame();
        this.paint(g);
    }
}
