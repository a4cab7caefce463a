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
        assertEquals(card, board.goldIngot[0]);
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
        assertTrue(Arrays.asList(GameConfig.chatLines[speaker.owner]).contains(board.tauntText));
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
        assertFalse(canvas.exitRequested);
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
