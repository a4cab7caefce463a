import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;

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

    // From the main menu: a new game's second mode, which continues the saved game, confirms the
    // opponent and waits for the play screen.
    static DoudizhuScreen continueSavedGame() {
        choose(0);
        waitFor(7, 9);
        press('8');
        press(CONFIRM);
        waitFor(7, 15);
        pressUntil(CONFIRM, 7, 10);
        waitFor(16, 20);
        return GameCanvas.getInstance().board;
    }

    // Plays on from the board's current phase until the human leads in phase 5: bids 2 when asked,
    // so the human becomes landlord, and leaves the score table. Following, the human is given the
    // rocket, which nothing beats, and one card, and plays the rocket, so it leads once both
    // computers have passed.
    static DoudizhuScreen humanLeads() {
        DoudizhuScreen board = GameCanvas.getInstance().board;
        for (int i = 0; i < 600; i++) {
            if (board.phase == 5 && (board.mustLead || board.leadSeat == 0)) {
                return board;
            } else if (board.phase == 3) {
                press(board.bidChoice < 2 ? '6' : '5');
            } else if (board.phase == 12) {
                press('5');
            } else if (board.phase == 5) {
                hand(board, board.human, 0, 52, 53);
                select(1);
                select(2);
                press('5');
            } else {
                sleep(100);
            }
        }
        throw new AssertionError("the human never led");
    }

    // Plays on until the human is asked to bid: ends the round on the human's lead and deals again,
    // until a deal in which no computer has bid 2 before the human's turn.
    static DoudizhuScreen humanBids() {
        DoudizhuScreen board = GameCanvas.getInstance().board;
        for (int round = 0; round < 10; round++) {
            goOut(humanLeads());
            waitForPhase(12);
            press('5');
            for (int i = 0; i < 200 && board.phase != 3 && board.phase != 4 && board.phase != 5; i++) {
                sleep(100);
            }
            if (board.phase == 3) {
                return board;
            }
        }
        throw new AssertionError("the human was never asked to bid");
    }

    // Gives pile exactly these cards, each taken from the hand that holds it; pile's other cards
    // leave the game. Every hand's groups are rebuilt, as after the deal.
    static void hand(DoudizhuScreen board, CardPile pile, int... cards) {
        CardPile[] piles = {board.human, board.cpu1, board.cpu2};
        Arrays.fill(pile.cards, -1);
        for (int i = 0; i < cards.length; i++) {
            for (int seat = 0; seat < piles.length; seat++) {
                piles[seat].cards[cards[i]] = -1;
            }
            pile.cards[cards[i]] = 1;
        }
        for (int seat = 0; seat < piles.length; seat++) {
            CardRules.sortCards(piles[seat].groups, piles[seat].cards);
        }
    }

    // Plays on until the human leads as landlord. A round with a computer landlord ends with the
    // human going out with a single card.
    static DoudizhuScreen humanLeadsAsLandlord() {
        DoudizhuScreen board = humanLeads();
        while (board.landlordSeat != 0) {
            goOut(board);
            board = humanLeads();
        }
        return board;
    }

    // On its lead, the human goes out with a single card, which ends the round.
    static void goOut(DoudizhuScreen board) {
        hand(board, board.human, 0);
        select(0);
        press('5');
    }

    // Moves the card cursor to position in the drawn hand and selects that card with 2.
    static void select(int position) {
        for (int i = 0; i < 20 && GameCanvas.getInstance().board.cardCursor != position; i++) {
            press('6');
        }
        press('2');
    }

    // Waits up to 20 s for the board to reach phase.
    static void waitForPhase(int phase) {
        DoudizhuScreen board = GameCanvas.getInstance().board;
        for (int i = 0; i < 200 && board.phase != phase; i++) {
            sleep(100);
        }
        assertEquals(phase, board.phase);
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
