/*
 * MIDlet that builds and initializes the game canvas in its constructor, shows it on every
 * startApp, and passes vibration requests to the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BMXMax extends MIDlet {
    private BmxGameCanvas canvas = new BmxGameCanvas(this);
    private Display display = Display.getDisplay(this);

    public BMXMax() {
        canvas.initialize();
    }

    public void startApp() { display.setCurrent(canvas); }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    public void vibrate(int length) {
        display.vibrate(length);
    }

}
