import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class DecideMoveTest {
    // The board's constructor needs the emulator's device.
    @BeforeClass
    public static void device() {
        Game.launch();
    }

    // Card of a rank (0 is '3') and a suit 0..3.
    private static int c(int rank, int suit) {
        return rank * 4 + suit;
    }

    // cpu1 answers the human landlord's single 8 with its single Q, keeping its pair of 10s whole;
    // the Q leaves its hand and the play buffer holds it alone.
    @Test
    public void computerAnswersASingleWithoutBreakingAPair() {
        DoudizhuScreen board = new DoudizhuScreen();
        for (int rank = 0; rank < 10; rank++) {
            board.human.cards[c(rank, 3)] = 1;
        }
        board.cpu1 = new CardPile("cpu1", 1, 0, 0, 0, 0);
        int[] held = {c(2, 0), c(7, 0), c(7, 1), c(9, 0)};
        for (int i = 0; i < held.length; i++) {
            board.cpu1.cards[held[i]] = 1;
        }
        CardRules.sortCards(board.cpu1.groups, board.cpu1.cards);
        board.playBuffer = new int[20];
        Arrays.fill(board.playBuffer, -1);
        board.playBuffer[0] = c(5, 0);
        board.handType = 0;
        board.turnSeat = 1;
        board.leadSeat = 0;
        board.landlordSeat = 0;

        board.decideMove(board.cpu1);

        assertEquals(0, board.handType);
        int[] play = new int[20];
        Arrays.fill(play, -1);
        play[0] = c(9, 0);
        assertArrayEquals(play, board.playBuffer);
        assertEquals(-1, board.cpu1.cards[c(9, 0)]);
        assertEquals(3, board.cpu1.countCards());
        assertEquals(0, board.cpu1.groups[9][0]);
        assertEquals(2, board.cpu1.groups[7][0]);
    }
}
