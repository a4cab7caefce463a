/*
 * Starts the game on the MIDP platform: the constructor stores itself in the static instance field
 * and shows a Settings title screen, showGameScreen swaps in a new GameCanvas, and pauseApp
 * suspends that canvas and stops music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GoldenLotusMidlet extends MIDlet {
    static GoldenLotusMidlet instance;
    private GameCanvas gameScreen;

    public GoldenLotusMidlet() {
        instance = this;
        Settings titleScreen = new Settings(instance, GameUtil.screenWidth, GameUtil.screenHeight, false, "/title.png");
        Display.getDisplay(this).setCurrent(titleScreen);
    }

    public final void showGameScreen() {
        gameScreen = new GameCanvas();
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    protected void startApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameUtil.shutdown();
    }

    protected void pauseApp() {
        // The game screen only exists once the title screen has been left.
        if (gameScreen != null) {
            gameScreen.suspended = true;
        }
        MusicPlayer.stopMusic();
    }

    public final void exitApp() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
            // When the unconditional destroy throws, a conditional one is tried with its failure
            // ignored, so notifyDestroyed runs either way.
            try {
                destroyApp(false);
            } catch (MIDletStateChangeException ignored) {
            }
            notifyDestroyed();
        }
    }
}
