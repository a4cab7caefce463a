import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    // A match starts from the opponent choice (7/15), and on the human's first free lead the card
    // selected with 2 in the drawn hand is played with 5: it leaves the hand and lies on the table.
    // On other turns the human passes (5 twice); bids and the score table take a 5.
    @Test
    public void aMatchStartsFromTheOpponentChoiceAndASelectedCardIsPlayed() {
        Game.start(false);
        Game.startMatch();
        DoudizhuScreen board = GameCanvas.getInstance().board;
        for (int i = 0; i < 600; i++) {
            if (board.phase == 3 || board.phase == 12) {
                Game.press('5');
            } else if (board.phase == 5 && (board.mustLead || board.leadSeat == 0)) {
                int card = board.handCards[0];
                assertEquals(1, board.human.cards[card]);
                Game.press('2');
                assertEquals(card, board.goldIngot[0]);
                Game.press('5');
                assertEquals(-1, board.human.cards[card]);
                assertEquals(card, board.tableCards[0]);
                return;
            } else if (board.phase == 5) {
                Game.press('5');
                Game.press('5');
            } else {
                Game.sleep(100);
            }
        }
        assertTrue("the human never led", false);
    }
}
