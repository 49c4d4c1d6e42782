/*
 * MIDlet entry point that creates the GameCanvas in its constructor, shows GameCanvas.instance on
 * start, and on exit signals destruction and clears the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CarlosSainz extends MIDlet {
    public static CarlosSainz instance;

    public CarlosSainz() {
        new GameCanvas();
        instance = this;
    }

    public final void startApp() {
        Display.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    public final void destroyApp(boolean z) {
    }

    public final void pauseApp() {
    }

    final void exitApp() {
        instance.notifyDestroyed();
        instance = null;
    }
}
