import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The tests share one match, started from the opponent choice (7/15); the last (by name) quits it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void start() {
        Game.start(false);
        Game.startMatch();
    }

    // A bomb played by the human doubles the multiplier once its effect has ended.
    @Test
    public void aBombDoublesTheMultiplierOnceItsEffectEnds() {
        DoudizhuScreen board = Game.humanLeads();
        Game.hand(board, board.human, 0, 1, 2, 3, 53);
        int multiplier = board.multiplier;
        for (int i = 0; i < 4; i++) {
            Game.select(i);
        }
        Game.press('5');
        assertEquals(3, board.playedType);
        assertEquals(multiplier, board.multiplier);
        for (int i = 0; i < 100 && board.playedType == 3; i++) {
            Game.sleep(100);
        }
        assertEquals(multiplier * 2, board.multiplier);
    }

    // On the human's lead a selected card is played.
    @Test
    public void aMatchStartsFromTheOpponentChoiceAndASelectedCardIsPlayed() {
        playFirstCard(Game.humanLeads());
    }

    // The first card of the drawn hand, selected with 2 and played with 5, leaves the hand and lies
    // on the table.
    private static void playFirstCard(DoudizhuScreen board) {
        int card = board.handCards[0];
        Game.press('2');
        assertEquals(card, board.selectedCards[0]);
        Game.press('5');
        assertEquals(-1, board.human.cards[card]);
        assertEquals(card, board.tableCards[0]);
    }

    // After a skill the human's turn goes on: item 0 on cpu1 gives cpu1 the human's lowest card
    // for 90 coins, and a selected card is still played.
    @Test
    public void afterASkillTheHumanStillPlays() {
        DoudizhuScreen board = Game.humanLeads();
        board.human.coins = 100;
        int lowest = board.human.worstCard();
        Game.press('0');
        Game.waitForPhase(10);
        Game.press('5');
        Game.press('5');
        Game.waitForPhase(5);
        assertEquals(1, board.cpu1.cards[lowest]);
        assertEquals(-1, board.human.cards[lowest]);
        assertEquals(10, board.human.coins);
        playFirstCard(board);
    }

    // When the human's bid is the last, the landlord still takes the three bottom cards.
    @Test
    public void aBidThatEndsTheBiddingGivesTheBottomCards() {
        DoudizhuScreen board = bidOneOverCpu1sZero(2);
        assertEquals(0, board.landlordSeat);
        assertEquals(20, board.human.countCards());
    }

    // A computer bids only above the standing bid: after cpu1's 0 and the human's 1, cpu2 (strength
    // 5, which bids 1 on a standing 0) passes, and the human is landlord.
    @Test
    public void aComputerDoesNotTakeTheSeatWithAnEqualBid() {
        DoudizhuScreen board = bidOneOverCpu1sZero(1);
        assertEquals(3, board.cpu2.bid);
        assertEquals(0, board.landlordSeat);
        assertEquals(1, board.winningBid);
    }

    // On the human's next bid, with bidCount bids made (cpu1's 0, and cpu2's pass if 2) and cpu2 at
    // strength 5, the human bids 1; returns once the human plays.
    private static DoudizhuScreen bidOneOverCpu1sZero(int bidCount) {
        DoudizhuScreen board = Game.humanBids();
        board.cpu1.bid = 0;
        board.cpu2.bid = 3;
        board.cpu2.strength = 5;
        board.bidCount = bidCount;
        board.minBid = 1;
        board.bidChoice = 1;
        Game.press('5');
        Game.waitForPhase(5);
        return board;
    }

    // Following cpu2's straight 3-7, the human's straight 4-9 (one card longer) is refused; 4-8 beats it.
    @Test
    public void aStraightIsBeatenOnlyByAHigherOneOfTheSameLength() {
        DoudizhuScreen board = Game.humanLeads();
        Game.hand(board, board.human, 5, 9, 13, 17, 21, 25);
        Arrays.fill(board.tableCards, -1);
        for (int rank = 0; rank < 5; rank++) {
            board.tableCards[rank] = rank * 4;
        }
        board.leadSeat = 2;
        board.mustLead = false;
        for (int i = 0; i < 6; i++) {
            Game.select(i);
        }
        Game.press('5');
        Game.waitForPhase(9);
        assertEquals(6, board.human.countCards());
        Game.press('5');
        Game.waitForPhase(5);
        for (int i = 0; i < 5; i++) {
            Game.select(i);
        }
        Game.press('5');
        assertEquals(1, board.human.countCards());
        assertEquals(5, board.tableCards[0]);
    }

    // Item 5 gives back the highest card nobody holds for 300 coins, but not into a full hand of 20.
    @Test
    public void item5GivesBackACardButNotIntoAFullHand() {
        DoudizhuScreen board = Game.humanLeads();
        int[] cards = new int[19];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = i;
        }
        Game.hand(board, board.human, cards);
        board.human.coins = 600;
        Game.press('0');
        Game.waitForPhase(10);
        board.itemIndex = 5;
        Game.press('5');
        Game.waitForPhase(5);
        assertEquals(20, board.human.countCards());
        assertEquals(300, board.human.coins);
        Game.press('0');
        Game.waitForPhase(10);
        board.itemIndex = 5;
        Game.press('5');
        assertEquals(20, board.human.countCards());
        assertEquals(300, board.human.coins);
        Game.press(Game.BACK);
        Game.press(Game.BACK);
        Game.waitForPhase(5);
    }

    // Without a key on the human's turn, an opponent says a line of its own after 8 s.
    @Test
    public void anOpponentTauntsAWaitingHuman() {
        DoudizhuScreen board = Game.humanLeads();
        board.lastTauntSeconds -= 9;
        for (int i = 0; i < 20 && !board.taunting; i++) {
            Game.sleep(100);
        }
        assertTrue(board.taunting);
        CardPile speaker = board.talkingSeat == 1 ? board.cpu1 : board.cpu2;
        assertTrue(Arrays.asList(GameConfig.chatLines[speaker.characterId]).contains(board.tauntText));
    }

    // Hidden, the game stops its updates and its music; the next key press only resumes it, and
    // the one after acts (0 opens the skills).
    @Test
    public void hiddenGameStopsUntilAKeyResumesIt() throws Exception {
        DoudizhuScreen board = Game.humanLeads();
        final boolean[] closed = {false};
        Field player = MusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(null, Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                (proxy, method, args) -> {
                    closed[0] |= method.getName().equals("close");
                    return method.getName().equals("getState") ? Integer.valueOf(Player.STARTED) : null;
                }));
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.hideNotify();
        assertTrue(closed[0]);
        Game.sleep(300);
        int tick = board.animTick;
        Game.sleep(500);
        assertEquals(tick, board.animTick);
        Game.press('0');
        assertFalse(canvas.suspended);
        assertEquals(5, board.phase);
        Game.press('0');
        Game.waitForPhase(10);
        Game.press(Game.BACK);
        Game.waitForPhase(5);
    }

    // The pause menu's resume returns to the same board; its quit, confirmed, returns to the main
    // menu.
    @Test
    public void pauseMenuResumesTheBoardAndQuitsToTheMainMenu() {
        DoudizhuScreen board = Game.humanLeads();
        int[] cards = board.human.getCards();
        Game.press(Game.BACK);
        Game.waitFor(16, 22);
        Game.press(Game.CONFIRM);
        Game.waitFor(16, 20);
        assertEquals(5, board.phase);
        assertArrayEquals(cards, board.human.cards);
        Game.press(Game.BACK);
        Game.waitFor(16, 22);
        for (int i = 0; i < 3; i++) {
            Game.press('8');
        }
        Game.press(Game.CONFIRM);
        Game.waitFor(16, 33);
        Game.press(Game.CONFIRM);
        Game.waitFor(7, 8);
    }
}
