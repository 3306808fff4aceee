import java.util.TimerTask;

/**
 * Runs one frame of the canvas each time the timer fires, then shows the frame: nothing else
 * flushes the GameCanvas buffer to the screen.
 */
final class FrameTask extends TimerTask {
    private final BmxGameCanvas canvas;

    FrameTask(BmxGameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.updateFrame();
        // Flushes only after the update, so the screen always shows the frame just built.
        canvas.flushGraphics();
    }
}
