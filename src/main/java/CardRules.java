/**
 * Doudizhu rules for the computer seats. A card is 4 * rank + suit for ranks 0 ('3') to 12 ('2');
 * 52 is the small joker (rank 13) and 53 the big joker (rank 14). A play is an int array holding
 * card numbers from index 0, padded with -1.
 *
 * Hand types returned by classify and set by DoudizhuScreen.decideMove: 0 single, 1 pair,
 * 2 triple, 3 bomb, 4 rocket, 5 straight, 6 pair straight, 7 plane, 8 triple with a single,
 * 13 triple with a pair, 17 four with two cards, 18 four with two pairs, 19 invalid and
 * 20 nothing to beat.
 *
 * Each finder is named after the type it plays. With free true a finder ignores the play it is
 * given; with free false it plays the lowest play of the same kind and size whose key rank is
 * above the key rank of the given play. A finder that fails changes nothing. One that succeeds
 * clears the play, writes its cards from index 0 with the key card first, takes them out of
 * pile.cards and rebuilds pile.groups.
 */
public final class CardRules {
    // Shortest straight, pair straight and plane, indexed by cards per rank.
    private static final int[] RUN_MIN = {0, 5, 3, 2};

    // Rank 0..14 of a card; the -1 padding of a play gives -1.
    public static int cardRank(int card) {
        return card == 53 ? 14 : card >> 2;
    }

    // Lowest card number of a rank.
    public static int getRankBase(int rank) {
        return rank == 14 ? 53 : rank * 4;
    }

    // Takes the lowest held card of the rank out of pile.cards and returns its offset from
    // getRankBase; returns 0 when none is held. pile.groups is left as it was.
    public static int findSuitCard(CardPile pile, int rank) {
        int base = getRankBase(rank);
        int suits = rank < 13 ? 4 : 1;
        for (int offset = 0; offset < suits; offset++) {
            if (pile.cards[base + offset] != -1) {
                pile.cards[base + offset] = -1;
                return offset;
            }
        }
        return 0;
    }

    // Rebuilds groups[rank][0] as the number of held cards of each rank.
    public static void sortCards(int[][] groups, int[] cards) {
        for (int rank = 0; rank < 15; rank++) {
            groups[rank][0] = 0;
        }
        for (int card = 0; card < 54; card++) {
            if (cards[card] != -1) {
                groups[cardRank(card)][0]++;
            }
        }
    }

    // Bidding strength: big joker 3, small joker 2, each '2' 1, each four of a kind 3.
    public static int evaluateHand(int[][] groups) {
        int strength = groups[14][0] * 3 + groups[13][0] * 2 + groups[12][0];
        for (int rank = 0; rank < 13; rank++) {
            if (groups[rank][0] == 4) {
                strength += 3;
            }
        }
        return strength;
    }

    // Hand type of a play, in any card order; 20 when it holds no card.
    public static int classify(int[] cards) {
        int[] h = histogram(cards);
        int n = h[15];
        if (n == 0) {
            return 20;
        }
        if (n == 2 && h[13] == 1 && h[14] == 1) {
            return 4;
        }
        int key = keyRank(h);
        int most = h[key];
        // ranks[c] = how many ranks are held c times; top = highest rank present
        int[] ranks = new int[5];
        int top = 0;
        for (int rank = 0; rank < 15; rank++) {
            ranks[h[rank]]++;
            if (h[rank] > 0) {
                top = rank;
            }
        }
        int distinct = 15 - ranks[0];
        if (distinct == ranks[most]) {
            if (distinct == 1) {
                return most - 1;
            }
            if (most < 4 && top <= 11 && top - key + 1 == distinct && distinct >= RUN_MIN[most]) {
                return most + 4;
            }
        } else if (most == 3 && ranks[3] == 1) {
            if (n == 4) {
                return 8;
            }
            if (n == 5 && ranks[2] == 1) {
                return 13;
            }
        } else if (most == 4 && ranks[4] == 1) {
            if (n == 6) {
                return 17;
            }
            if (n == 8 && ranks[2] == 2) {
                return 18;
            }
        }
        return 19;
    }

    // A card held once, in lo..hi; the lowest, or the highest when up is false.
    // Both jokers together are kept as a rocket.
    public static boolean findSingle(CardPile pile, int[] play, int lo, int hi, boolean free, boolean up) {
        if (pile.groups[13][0] + pile.groups[14][0] == 2 && hi > 12) {
            hi = 12;
        }
        return ofAKind(pile, play, lo, hi, free, up, 1, 1, 1);
    }

    // A single of the lowest rank in lo..hi, split from a pair, triple or four if need be.
    public static boolean findAnySingle(CardPile pile, int[] play, int lo, int hi, boolean free) {
        return ofAKind(pile, play, lo, hi, free, true, 1, 1, 4);
    }

    // The lowest card in the hand, as a single; fails only on an empty hand.
    public static boolean findLowestCard(CardPile pile, int[] play) {
        return ofAKind(pile, play, 0, 14, true, true, 1, 1, 4);
    }

    // A pair from a rank held twice, in lo..hi; the lowest, or the highest when up is false.
    public static boolean findPair(CardPile pile, int[] play, int lo, int hi, boolean free, boolean up) {
        return ofAKind(pile, play, lo, hi, free, up, 2, 2, 2);
    }

    // A pair of the lowest rank in lo..hi held two or three times.
    public static boolean findAnyPair(CardPile pile, int[] play, int lo, int hi, boolean free) {
        return ofAKind(pile, play, lo, hi, free, true, 2, 2, 3);
    }

    // A triple without kicker, of the lowest rank up to hi.
    public static boolean findTriple(CardPile pile, int[] play, int hi, boolean free) {
        return ofAKind(pile, play, 0, hi, free, true, 3, 3, 3);
    }

    // A bomb (four of a kind), the lowest; with any false it must beat the bomb in play.
    public static boolean findBomb(CardPile pile, int[] play, boolean any) {
        return ofAKind(pile, play, 0, 12, any, true, 4, 4, 4);
    }

    // The rocket: both jokers.
    public static boolean findRocket(CardPile pile, int[] play) {
        if (pile.groups[13][0] == 0 || pile.groups[14][0] == 0) {
            return false;
        }
        clear(play);
        put(pile, play, put(pile, play, 0, 13, 1), 14, 1);
        return done(pile);
    }

    // A straight: five or more consecutive ranks, one card each.
    public static boolean findStraight(CardPile pile, int[] play, boolean free) {
        return run(pile, play, free, 1);
    }

    // A pair straight: three or more consecutive pairs.
    public static boolean findPairStraight(CardPile pile, int[] play, boolean free) {
        return run(pile, play, free, 2);
    }

    // A plane: two or more consecutive triples without wings.
    public static boolean findPlane(CardPile pile, int[] play, boolean free) {
        return run(pile, play, free, 3);
    }

    // A triple with a single kicker, the triple first.
    public static boolean findTripleWithSingle(CardPile pile, int[] play, boolean free) {
        return tripleWith(pile, play, free, 1);
    }

    // A triple with a pair, the triple first.
    public static boolean findTripleWithPair(CardPile pile, int[] play, boolean free) {
        return tripleWith(pile, play, free, 2);
    }

    // Plays size cards of the lowest (highest if !up) rank in lo..hi held min..max times.
    // When following, only ranks above the key rank of play count.
    private static boolean ofAKind(CardPile pile, int[] play, int lo, int hi, boolean free, boolean up,
            int size, int min, int max) {
        if (!free) {
            lo = Math.max(lo, keyRank(histogram(play)) + 1);
        }
        int rank = findGroup(pile.groups, lo, hi, min, max, up);
        if (rank < 0) {
            return false;
        }
        clear(play);
        put(pile, play, 0, rank, size);
        return done(pile);
    }

    // The lowest triple (above the key rank of play when following) with the lowest kicker
    // rank 0..11 held exactly size times, as decideMove picks its own kickers.
    private static boolean tripleWith(CardPile pile, int[] play, boolean free, int size) {
        int lo = free ? 0 : keyRank(histogram(play)) + 1;
        int triple = findGroup(pile.groups, lo, 12, 3, 3, true);
        int kicker = findGroup(pile.groups, 0, 11, size, size, true);
        if (triple < 0 || kicker < 0) {
            return false;
        }
        clear(play);
        put(pile, play, put(pile, play, 0, triple, 3), kicker, size);
        return done(pile);
    }

    // A run of width cards per rank over ranks 0..11, each rank held width..3 times, written
    // lowest rank first. Free: the lowest run long enough, at its full length. Following: a
    // run as long as the one in play, starting above it.
    private static boolean run(CardPile pile, int[] play, boolean free, int width) {
        int[] h = histogram(play);
        int from = free ? 0 : keyRank(h) + 1;
        int length = free ? RUN_MIN[width] : h[15] / width;
        for (int start = from; start + length <= 12; start++) {
            int n = 0;
            while (start + n < 12 && pile.groups[start + n][0] >= width && pile.groups[start + n][0] <= 3) {
                n++;
            }
            if (n >= length) {
                if (free) {
                    length = n;
                }
                clear(play);
                int pos = 0;
                for (int rank = start; rank < start + length; rank++) {
                    pos = put(pile, play, pos, rank, width);
                }
                return done(pile);
            }
        }
        return false;
    }

    // Lowest (highest if !up) rank in lo..hi whose count is within min..max, or -1.
    private static int findGroup(int[][] groups, int lo, int hi, int min, int max, boolean up) {
        int found = -1;
        for (int rank = lo; rank <= hi; rank++) {
            if (groups[rank][0] >= min && groups[rank][0] <= max) {
                found = rank;
                if (up) {
                    break;
                }
            }
        }
        return found;
    }

    // Rank counts of a play; index 15 holds the number of cards.
    private static int[] histogram(int[] cards) {
        int[] h = new int[16];
        for (int i = 0; i < cards.length; i++) {
            int rank = cardRank(cards[i]);
            if (rank >= 0) {
                h[rank]++;
                h[15]++;
            }
        }
        return h;
    }

    // The lowest of the most repeated ranks: the triple of 3+1, the four of 4+2, a run's start.
    private static int keyRank(int[] h) {
        int key = 0;
        for (int rank = 1; rank < 15; rank++) {
            if (h[rank] > h[key]) {
                key = rank;
            }
        }
        return key;
    }

    private static void clear(int[] play) {
        for (int i = 0; i < play.length; i++) {
            play[i] = -1;
        }
    }

    // Moves size cards of rank from the pile to play[pos..]; returns the next free index.
    private static int put(CardPile pile, int[] play, int pos, int rank, int size) {
        for (int i = 0; i < size; i++) {
            play[pos++] = getRankBase(rank) + findSuitCard(pile, rank);
        }
        return pos;
    }

    private static boolean done(CardPile pile) {
        sortCards(pile.groups, pile.cards);
        return true;
    }
}
