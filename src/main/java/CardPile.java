/**
 * Tracks one player's hand plus coins, bid and sprites, keeping the hand as a presence table
 * rather than a list. addCard and removeCard flip single slots and silently ignore numbers outside
 * 0 to 53, while countCards, bestCard, randomCard and worstCard scan the table in index order, so
 * a higher card number ranks higher. getCards and setCards move the whole table at once between
 * this pile and an outside array.
 */
public final class CardPile {
    public int characterId;
    public int coins;
    public int[] cards;
    public int[][] groups;
    public int bid;
    public int strength;
    Sprite npcSprite;
    Sprite menuSprite;

    public CardPile(String label, int characterId, int extra1, int extra2, int extra3, int coins) {
        this.coins = coins;
        this.characterId = characterId;
        groups = new int[15][2];
        // The slot index is the card number, 1 marks it held and -1 not held; every slot starts at
        // -1, so a new pile is empty.
        cards = new int[54];
        for (int index = 0; index < cards.length; index++) {
            cards[index] = -1;
        }
        bid = 0;
    }

    public final int countCards() {
        int count = 0;
        for (int index = 0; index < cards.length; index++) {
            if (cards[index] != -1) {
                count++;
            }
        }
        return count;
    }

    public final int[] getCards() {
        int[] copy = new int[54];
        for (int index = 0; index < copy.length; index++) {
            copy[index] = -1;
        }
        // The caller gets a separate array, so changes to it leave this pile untouched.
        System.arraycopy(cards, 0, copy, 0, copy.length);
        return copy;
    }

    public final void setCards(int[] newCards) {
        for (int index = 0; index < cards.length; index++) {
            cards[index] = -1;
        }
        // newCards needs at least 54 entries, or arraycopy throws IndexOutOfBoundsException after
        // every slot has already been cleared to -1.
        System.arraycopy(newCards, 0, cards, 0, cards.length);
    }

    public final void addCard(int card) {
        if (card < 0 || card >= 54) {
            return;
        }
        cards[card] = 1;
    }

    public final void removeCard(int card) {
        if (card < 0 || card >= 54) {
            return;
        }
        cards[card] = -1;
    }

    // Returns 100 when the pile holds no cards.
    public final int bestCard() {
        int index = 100;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != -1) {
                // Later hits overwrite earlier ones, so the result is the highest held card;
                // holding 3 and 40 gives 40.
                index = i;
            }
        }
        return index;
    }

    /**
     * Collects the present card numbers in ascending order and picks one through
     * GameUtil.random; with an empty pile the array has length zero and any index into it
     * throws.
     */
    public final int randomCard() {
        int count = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != -1) {
                count++;
            }
        }
        int[] slots = new int[count];
        int slot = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != -1) {
                slots[slot] = i;
                slot++;
            }
        }
        return slots[GameUtil.random(slots.length)];
    }

    /**
     * Returns -1 when empty, unlike bestCard, which returns 100.
     */
    public final int worstCard() {
        for (int index = 0; index < cards.length; index++) {
            if (cards[index] != -1) {
                return index;
            }
        }
        return -1;
    }

    public final void initNpcSprite(int npc) {
        // Only the first call loads a sprite; later calls keep it even for a different npc number.
        if (npcSprite == null) {
            npcSprite = new Sprite("/npc/npc" + npc + ".sprite", "/npc/npc" + npc + ".png");
            npcSprite.setLooping(true);
        }
    }
}
