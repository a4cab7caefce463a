import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The tests share one match and end its rounds with the hands given below; the last (by name) wins
// the match.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettlementTest {
    @BeforeClass
    public static void start() {
        Game.start(false);
        Game.startMatch();
    }

    // With 1 coin, the human landlord loses the round to cpu2 and is offered to continue: two
    // confirms restart the match with 100 coins.
    @Test
    public void lostRoundAtOneCoinOffersToContinueWith100Coins() {
        DoudizhuScreen board = Game.humanLeadsAsLandlord();
        board.human.coins = 1;
        Game.hand(board, board.human, 0, 1);
        Game.hand(board, board.cpu2, 53);
        Game.select(0);
        Game.press('5');
        Game.waitForPhase(12);
        assertEquals(0, board.human.coins);
        Game.press('5');
        Game.waitForPhase(13);
        Game.press(Game.CONFIRM);
        assertTrue(board.continueMode);
        Game.press(Game.CONFIRM);
        Game.waitFor(7, 10);
        Game.waitFor(16, 20);
        assertEquals(100, GameCanvas.getInstance().board.human.coins);
    }

    // The human landlord going out takes (winningBid + 1) * multiplier from each opponent, twice
    // that in all; a key release on the score table deals a new round.
    @Test
    public void roundEndMovesTheCoinsAndAKeyDealsANewRound() {
        DoudizhuScreen board = Game.humanLeadsAsLandlord();
        int score = (board.winningBid + 1) * board.multiplier;
        int human = board.human.coins;
        int cpu1 = board.cpu1.coins;
        int cpu2 = board.cpu2.coins;
        Game.goOut(board);
        Game.waitForPhase(12);
        assertEquals(human + 2 * score, board.human.coins);
        assertEquals(cpu1 - score, board.cpu1.coins);
        assertEquals(cpu2 - score, board.cpu2.coins);
        Game.press('5');
        for (int i = 0; i < 50 && board.human.countCards() != 17; i++) {
            Game.sleep(100);
        }
        assertEquals(17, board.human.countCards());
    }

    // With both opponents at 1 coin, the round's end ends the match and unlocks the next opponent.
    // Continuing the saved game (mode 1 of the new game) then seats the next opponents with their
    // own coins, not the 0 of the ended match.
    @Test
    public void wonMatchUnlocksTheNextOpponent() {
        DoudizhuScreen board = Game.humanLeadsAsLandlord();
        board.cpu1.coins = 1;
        board.cpu2.coins = 1;
        Game.goOut(board);
        Game.waitForPhase(12);
        assertEquals(2, GameCanvas.getInstance().maxUnlocked);
        Game.press('5');
        Game.waitForPhase(13);
        Game.press(Game.CONFIRM);
        Game.waitFor(7, 15);
        Game.press(Game.BACK);
        Game.waitFor(7, 8);
        board = Game.continueSavedGame();
        assertTrue(board.cpu1.coins > 0 && board.cpu2.coins > 0);
    }
}
