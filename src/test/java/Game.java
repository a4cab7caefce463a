import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host and presses keys on its screens.
 */
final class Game {
    static final int CONFIRM = -6;
    static final int BACK = -7;

    // Starts the emulator with the game at 240x320 and waits for the title screen. Extra host
    // arguments (e.g. "--rms", "file") follow Headless's own "--rms memory".
    static void launch(String... extra) {
        String[] args = {"--appclassloader", "system", "--resizableDevice", "240", "320"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "GoldenLotusMidlet";
        Headless.main(all);
        for (int i = 0; i < 50 && !(Display.getDisplay(GoldenLotusMidlet.instance).getCurrent() instanceof Settings); i++) {
            sleep(100);
        }
    }

    // Launches, answers the title screen's music question and waits for the main menu.
    static GameCanvas start(boolean music, String... extra) {
        launch(extra);
        ((Settings) Display.getDisplay(GoldenLotusMidlet.instance).getCurrent()).keyPressed(music ? CONFIRM : BACK);
        waitFor(7, 8);
        return GameCanvas.getInstance();
    }

    // Presses a key on the game screen, holds it until the game loop has read it and one frame
    // (120 ms) more, and releases it the same way.
    static void press(int code) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.keyPressed(code);
        frame();
        canvas.keyReleased(code);
        frame();
    }

    private static void frame() {
        for (int i = 0; i < 100 && queued(); i++) {
            sleep(10);
        }
        sleep(150);
    }

    // True while the game's key queue holds an event (a slot not -1).
    private static boolean queued() {
        int[] types = (int[]) value("keyEventTypes", null);
        for (int i = 0; i < types.length; i++) {
            if (types[i] != -1) {
                return true;
            }
        }
        return false;
    }

    // On the main menu, moves the cursor right to item index and confirms it.
    static void choose(int index) {
        for (int i = 0; i < 6 && get("menuIndex") != index; i++) {
            press('6');
        }
        press(CONFIRM);
    }

    // From the main menu: new game, skips the intro story, confirms the first opponent on 7/15
    // until the match loads, and waits for the play screen 16/20.
    static void startMatch() {
        choose(0);
        waitFor(7, 34);
        press(BACK);
        waitFor(7, 15);
        pressUntil(CONFIRM, 7, 10);
        waitFor(16, 20);
    }

    // Presses code until the game screen shows state/subState, at most 40 times.
    static void pressUntil(int code, int state, int subState) {
        for (int i = 0; i < 40 && !at(state, subState); i++) {
            press(code);
        }
        waitFor(state, subState);
    }

    // Waits up to 20 s for the game screen to show state/subState.
    static void waitFor(int state, int subState) {
        for (int i = 0; i < 200 && !at(state, subState); i++) {
            sleep(100);
        }
        if (!at(state, subState)) {
            fail("not at " + state + "/" + subState);
        }
    }

    private static boolean at(int state, int subState) {
        return GameCanvas.getInstance() != null && get("currentState") == state && get("currentSubState") == subState;
    }

    // Reads a private int field of the game screen.
    static int get(String name) {
        return ((Integer) value(name, GameCanvas.getInstance())).intValue();
    }

    private static Object value(String name, GameCanvas canvas) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
