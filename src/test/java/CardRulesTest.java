/*
 * Checks CardRules against small hands built by card number. The helper c builds cards, play
 * builds a padded play buffer, and pile builds a hand with its rank counts. After each finder
 * call, assertPlayed checks the buffer and the remaining hand against a freshly built hand of the
 * expected leftover cards. Each test builds its own piles, and the tests share no state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CardRulesTest {
    private static final int SMALL_JOKER = 52, BIG_JOKER = 53;

    // Card of a rank (0 is '3', 11 is 'A', 12 is '2') and a suit 0..3.
    private static int c(int rank, int suit) {
        // Valid only for ranks 0..12. The big joker is 53, not 14 * 4, so the jokers use the
        // constants above.
        return rank * 4 + suit;
    }

    // A 20-entry play buffer holding the cards from index 0, padded with -1.
    private static int[] play(int... cards) {
        int[] play = new int[20];
        for (int i = 0; i < play.length; i++) {
            // Padding with -1 matters because cardRank(-1) is -1 >> 2 = -1, which histogram skips,
            // so the padding never counts as a card.
            play[i] = i < cards.length ? cards[i] : -1;
        }
        return play;
    }

    private static CardPile pile(int... cards) {
        CardPile pile = new CardPile("test", 1, 0, 0, 0, 0);
        for (int i = 0; i < cards.length; i++) {
            // CardRules treats any entry other than -1 as held, so 1 works as a marker.
            pile.cards[cards[i]] = 1;
        }
        // The finders read the rank counts in groups rather than cards, so these counts must be
        // rebuilt before any finder runs.
        CardRules.sortCards(pile.groups, pile.cards);
        return pile;
    }

    // The play holds exactly these cards, and the pile and its groups equal a pile of the rest.
    private static void assertPlayed(int[] play, CardPile pile, int[] left, int... cards) {
        // Comparing the whole buffer also checks card order and that any leftover entries of the
        // table play were cleared to -1.
        assertArrayEquals(play(cards), play);
        // A pile rebuilt from the leftover cards catches a finder that took the wrong suit or left
        // groups stale.
        CardPile expected = pile(left);
        assertArrayEquals(expected.cards, pile.cards);
        for (int rank = 0; rank < 15; rank++) {
            assertEquals("rank " + rank, expected.groups[rank][0], pile.groups[rank][0]);
        }
    }

    @Test
    public void classifiesEveryTypeInAnyOrder() {
        assertEquals(0, CardRules.classify(play(BIG_JOKER)));
        assertEquals(1, CardRules.classify(play(c(12, 0), c(12, 3))));
        assertEquals(2, CardRules.classify(play(c(4, 0), c(4, 1), c(4, 2))));
        assertEquals(3, CardRules.classify(play(c(0, 0), c(0, 1), c(0, 2), c(0, 3))));
        assertEquals(4, CardRules.classify(play(BIG_JOKER, SMALL_JOKER)));
        // Ranks 7..11 in mixed order: top 11 is at most 11, 11 - 7 + 1 = 5 equals the 5 distinct
        // ranks, and 5 reaches RUN_MIN[1], so the play classifies as 1 + 4 = 5.
        assertEquals(5, CardRules.classify(play(c(11, 0), c(7, 1), c(8, 0), c(9, 2), c(10, 0))));
        assertEquals(6, CardRules.classify(play(c(1, 0), c(2, 0), c(3, 0), c(1, 1), c(2, 1), c(3, 1))));
        assertEquals(7, CardRules.classify(play(c(5, 0), c(5, 1), c(5, 2), c(6, 0), c(6, 1), c(6, 2))));
        assertEquals(8, CardRules.classify(play(c(2, 0), c(7, 0), c(7, 1), c(7, 2))));
        assertEquals(13, CardRules.classify(play(c(2, 0), c(2, 1), c(7, 0), c(7, 1), c(7, 2))));
        assertEquals(17, CardRules.classify(play(c(1, 0), c(9, 0), c(9, 1), c(9, 2), c(9, 3), c(12, 0))));
        assertEquals(18, CardRules.classify(play(c(1, 0), c(1, 1), c(9, 0), c(9, 1), c(9, 2), c(9, 3), c(3, 0), c(3, 1))));
    }

    @Test
    public void classifiesInvalidPlaysAs19AndEmptyAs20() {
        assertEquals(20, CardRules.classify(play()));
        assertEquals(19, CardRules.classify(play(c(3, 0), c(4, 0))));
        // A straight may not reach the '2', and runs must be long enough and unbroken.
        assertEquals(19, CardRules.classify(play(c(8, 0), c(9, 0), c(10, 0), c(11, 0), c(12, 0))));
        assertEquals(19, CardRules.classify(play(c(1, 0), c(1, 1), c(2, 0), c(2, 1))));
        assertEquals(19, CardRules.classify(play(c(1, 0), c(1, 1), c(1, 2), c(3, 0), c(3, 1), c(3, 2))));
        // Two fours, a four with a triple and a single, or a triple with two singles are no combination.
        assertEquals(19, CardRules.classify(play(c(1, 0), c(1, 1), c(1, 2), c(1, 3), c(2, 0), c(2, 1), c(2, 2), c(2, 3))));
        assertEquals(19, CardRules.classify(play(c(1, 0), c(1, 1), c(1, 2), c(1, 3), c(2, 0), c(2, 1), c(2, 2), c(3, 0))));
        assertEquals(19, CardRules.classify(play(c(7, 0), c(7, 1), c(7, 2), c(2, 0), c(3, 0))));
    }

    @Test
    public void cardRankToleratesPaddingAndRanksTheJokersApart() {
        // An arithmetic shift keeps -1 at -1. 52 >> 2 gives 13, and 53 is mapped to 14 on its own.
        assertArrayEquals(new int[] {-1, 12, 13, 14}, new int[] {CardRules.cardRank(-1),
            CardRules.cardRank(c(12, 3)), CardRules.cardRank(SMALL_JOKER), CardRules.cardRank(BIG_JOKER)});
    }

    @Test
    public void findSuitCardTakesTheCardItNames() {
        CardPile pile = pile(c(5, 1), c(5, 3), BIG_JOKER);
        // Suit 0 of rank 5 is not held, so the offset is 1 and the card is 20 + 1. findSuitCard
        // leaves groups stale.
        assertEquals(c(5, 1), CardRules.getRankBase(5) + CardRules.findSuitCard(pile, 5));
        assertEquals(-1, pile.cards[c(5, 1)]);
        assertEquals(c(5, 3), CardRules.getRankBase(5) + CardRules.findSuitCard(pile, 5));
        assertEquals(BIG_JOKER, CardRules.getRankBase(14) + CardRules.findSuitCard(pile, 14));
        assertEquals(-1, pile.cards[BIG_JOKER]);
    }

    @Test
    public void tripleWithSingleBeatsTheTriplePutsItFirstAndLeavesTheRest() {
        CardPile pile = pile(c(0, 2), c(0, 3), c(5, 0), c(5, 1), c(5, 2), c(9, 0), c(9, 1), c(9, 3), c(11, 0));
        // The table may have its kicker first, as a human's play does; the kicker breaks no pair.
        int[] play = play(c(2, 0), c(7, 0), c(7, 1), c(7, 2));
        // keyRank picks rank 7, the triple, even though the kicker comes first, so triples start
        // at 8. Rank 9 is the lowest triple. The only rank held exactly once is 11, so the pair of
        // 3s stays whole.
        assertTrue(CardRules.findTripleWithSingle(pile, play, false));
        int[] left = {c(0, 2), c(0, 3), c(5, 0), c(5, 1), c(5, 2)};
        assertPlayed(play, pile, left, c(9, 0), c(9, 1), c(9, 3), c(11, 0));
    }

    @Test
    public void pairFindersPlayTheLowestHigherPair() {
        CardPile pile = pile(c(4, 0), c(4, 1), c(6, 0), c(6, 1), c(6, 2), c(8, 2), c(8, 3));
        int[] play = play(c(5, 0), c(5, 1));
        // findPair keeps the triple whole; findAnyPair may split it.
        assertTrue(CardRules.findPair(pile, play, 0, 13, false, true));
        assertPlayed(play, pile, new int[] {c(4, 0), c(4, 1), c(6, 0), c(6, 1), c(6, 2)}, c(8, 2), c(8, 3));
        play = play(c(5, 0), c(5, 1));
        assertTrue(CardRules.findAnyPair(pile, play, 0, 12, false));
        assertPlayed(play, pile, new int[] {c(4, 0), c(4, 1), c(6, 2)}, c(6, 0), c(6, 1));
    }

    @Test
    public void failingFinderChangesNeitherPlayNorPile() {
        CardPile pile = pile(c(4, 0), c(4, 1), c(4, 2), c(9, 0), c(9, 1), c(9, 2), c(12, 0));
        int[] play = play(c(10, 0), c(10, 1), c(10, 2));
        // No triple exists in ranks 11..13, and no rank is held four times, so both finders fail.
        assertFalse(CardRules.findTriple(pile, play, 13, false));
        assertFalse(CardRules.findBomb(pile, play, true));
        int[] left = {c(4, 0), c(4, 1), c(4, 2), c(9, 0), c(9, 1), c(9, 2), c(12, 0)};
        assertPlayed(play, pile, left, c(10, 0), c(10, 1), c(10, 2));
        int[] lowRun = {c(0, 0), c(0, 1), c(1, 0), c(1, 1), c(2, 0), c(2, 1)};
        // The table run starts at rank 3, so a reply must start at 4 or higher. The held pairs
        // stop at rank 2.
        assertFalse(CardRules.findPairStraight(pile(lowRun), play(c(3, 0), c(3, 1), c(4, 0), c(4, 1), c(5, 0), c(5, 1)), false));
    }

    @Test
    public void runsFollowWithTheTableLengthAndStartAbove() {
        CardPile pile = pile(c(1, 0), c(2, 0), c(3, 0), c(4, 0), c(5, 0), c(6, 0), c(7, 0), c(7, 1), c(8, 0),
                c(8, 1), c(9, 0), c(9, 1), c(9, 2), c(10, 0), c(10, 1), c(10, 2), c(11, 0), c(11, 1), c(11, 2));
        int[] play = play(c(4, 3), c(0, 0), c(2, 1), c(5, 1), c(3, 3), c(1, 2));
        // The table has 6 ranks starting at 0. From rank 1 the held counts stay within 1..3
        // through rank 11, but following keeps the length at 6.
        assertTrue(CardRules.findStraight(pile, play, false));
        assertArrayEquals(play(c(1, 0), c(2, 0), c(3, 0), c(4, 0), c(5, 0), c(6, 0)), play);
        play = play(c(2, 2), c(2, 3), c(3, 2), c(3, 3), c(4, 2), c(4, 3));
        // The straight just played emptied ranks 5 and 6, so the first three pairs start at 7.
        // Rank 9 keeps one card.
        assertTrue(CardRules.findPairStraight(pile, play, false));
        assertArrayEquals(play(c(7, 0), c(7, 1), c(8, 0), c(8, 1), c(9, 0), c(9, 1)), play);
        play = play(c(5, 1), c(5, 2), c(5, 3), c(4, 1), c(4, 2), c(4, 3));
        // Tied triples take the lowest rank, 4, as the key. Rank 9 now holds one card, so the
        // plane starts at 10. 10 + 2 does not pass 12.
        assertTrue(CardRules.findPlane(pile, play, false));
        assertArrayEquals(play(c(10, 0), c(10, 1), c(10, 2), c(11, 0), c(11, 1), c(11, 2)), play);
    }

    @Test
    public void freeFlagIgnoresTheTableAndLeadsWholeRuns() {
        CardPile pile = pile(c(0, 0), c(0, 1), c(1, 0), c(2, 0), c(3, 0), c(4, 0), c(5, 0), c(6, 0), c(11, 0));
        int[] stale = play(c(11, 1), c(11, 2), c(11, 3));
        // With free set, the table triple is ignored and its third card is cleared.
        assertTrue(CardRules.findPair(pile, stale, 0, 8, true, true));
        assertArrayEquals(play(c(0, 0), c(0, 1)), stale);
        // Rank 0 is gone, so the lead runs from 1. It takes all six consecutive ranks, not just
        // the minimum of five.
        assertTrue(CardRules.findStraight(pile, stale, true));
        assertArrayEquals(play(c(1, 0), c(2, 0), c(3, 0), c(4, 0), c(5, 0), c(6, 0)), stale);
        assertTrue(CardRules.findTripleWithPair(pile(c(3, 0), c(3, 1), c(8, 0), c(8, 1), c(8, 2)), stale, true));
        assertArrayEquals(play(c(8, 0), c(8, 1), c(8, 2), c(3, 0), c(3, 1)), stale);
    }

    @Test
    public void boundsLimitSinglesAndOnlyTheBigJokerBeatsTheSmall() {
        int[] play = play(SMALL_JOKER);
        // Following the small joker raises lo to 14. Without the big joker, the '2' and the 'A'
        // cannot answer.
        assertFalse(CardRules.findSingle(pile(c(12, 0), c(11, 0)), play, 14, 14, false, false));
        assertTrue(CardRules.findSingle(pile(c(12, 0), BIG_JOKER), play, 14, 14, false, false));
        assertArrayEquals(play(BIG_JOKER), play);
        // Bound 8 ('J') keeps the higher singles back; up false takes the highest single.
        CardPile pile = pile(c(10, 0), c(12, 0), c(12, 1), BIG_JOKER);
        // Rank 10 is the only single held and lies above the bound. The '2's count 2, so the
        // highest single is the big joker.
        assertFalse(CardRules.findSingle(pile, play(c(5, 0)), 0, 8, false, true));
        play = play(c(5, 0));
        assertTrue(CardRules.findSingle(pile, play, 0, 14, false, false));
        assertArrayEquals(play(BIG_JOKER), play);
        // findAnySingle splits the pair of '2's to beat an 'A'.
        play = play(c(11, 1));
        // The table 'A' has rank 11, so only rank 12 qualifies, and its lowest suit goes.
        assertTrue(CardRules.findAnySingle(pile, play, 0, 14, false));
        assertPlayed(play, pile, new int[] {c(10, 0), c(12, 1)}, c(12, 0));
    }

    @Test
    public void bothJokersStayARocket() {
        CardPile pile = pile(c(11, 0), SMALL_JOKER, BIG_JOKER);
        int[] play = play();
        // Both jokers are held, so hi drops to 12 and the highest single is the 'A'.
        assertTrue(CardRules.findSingle(pile, play, 0, 14, true, false));
        assertArrayEquals(play(c(11, 0)), play);
        assertTrue(CardRules.findRocket(pile, play));
        assertPlayed(play, pile, new int[0], SMALL_JOKER, BIG_JOKER);
    }

    @Test
    public void bombsAnswerOnlyLowerBombsUnlessAnyBombWillDo() {
        CardPile pile = pile(c(3, 0), c(3, 1), c(3, 2), c(3, 3), c(9, 0), c(9, 1), c(9, 2), c(9, 3));
        int[] play = play(c(6, 0), c(6, 1), c(6, 2), c(6, 3));
        assertTrue(CardRules.findBomb(pile, play, false));
        assertArrayEquals(play(c(9, 0), c(9, 1), c(9, 2), c(9, 3)), play);
        play = play(c(11, 0), c(11, 1));
        // The any flag is passed as free, so the table pair is ignored and the lowest bomb leads.
        assertTrue(CardRules.findBomb(pile, play, true));
        assertArrayEquals(play(c(3, 0), c(3, 1), c(3, 2), c(3, 3)), play);
    }

    @Test
    public void findKickerLeadsTheLowestCard() {
        CardPile pile = pile(c(2, 3), c(2, 1), BIG_JOKER);
        int[] play = play(c(0, 0));
        // The lowest rank held is 2. findSuitCard takes its lowest held suit, 1, while suit 3 and
        // the joker stay.
        assertTrue(CardRules.findLowestCard(pile, play));
        assertPlayed(play, pile, new int[] {c(2, 3), BIG_JOKER}, c(2, 1));
    }

    @Test
    public void handStrengthCountsJokersTwosAndBombs() {
        // 2 for the small joker, 3 for the big joker and 1 for each '2' give 7. Two '2's plus a
        // bomb of 3s give 2 + 3 = 5.
        assertEquals(7, CardRules.evaluateHand(pile(SMALL_JOKER, BIG_JOKER, c(12, 0), c(12, 1)).groups));
        assertEquals(5, CardRules.evaluateHand(pile(c(12, 0), c(12, 1), c(0, 0), c(0, 1), c(0, 2), c(0, 3)).groups));
    }
}
