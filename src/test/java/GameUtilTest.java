import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameUtilTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    // Progress saved when the game quits (second opponent unlocked, coins) is offered on the next
    // start and the continued match uses the stored coins. The file record store lives under
    // user.home, here a temporary folder; the second start is a new MIDlet in the same JVM.
    @Test
    public void savedProgressIsOfferedAndContinuedAfterAFreshStart() {
        System.setProperty("user.home", home.getRoot().getPath());
        GameCanvas first = Game.start(false, "--rms", "file");
        first.maxUnlocked = 2;
        first.board.human.coins = 1234;
        first.board.cpu1Coins = 567;
        first.board.cpu2Coins = 890;
        Game.choose(5);
        Game.waitFor(7, 14);
        Game.press(Game.CONFIRM);
        Game.waitFor(7, 37);
        Game.press(Game.BACK);

        Game.start(false, "--rms", "file");
        DoudizhuScreen board = Game.continueSavedGame();
        assertEquals(1234, board.human.coins);
        assertEquals(567, board.cpu1.coins);
        assertEquals(890, board.cpu2.coins);
    }

    // The deal's shuffle gives every one of the 54 cards exactly once.
    @Test
    public void shuffleIsAPermutation() {
        int[] order = GameUtil.shuffle(54, 54);
        Arrays.sort(order);
        for (int i = 0; i < 54; i++) {
            assertEquals(i, order[i]);
        }
    }
}
