/*
 * Keeps a sorted hand of Card objects and a separate deck array, with a remaining counter, built
 * from a slice of a source array. Each change to cards, whether construction, removeCards or
 * appendCards, re-sorts the hand with the same adjacent-swap bubble sort driven by isLower.
 * refreshDeck removes the current deck from cards. Static helpers sort whole arrays or prefixes,
 * rearrange a played set according to a three-byte plan, and map cards to their rank values for
 * the classifier's encode.
 */
package unnamed;

public class CardPile extends Card {
    public HandClassifier classifier;
    public int ownerId;
    /**
     * Kept sorted, so no adjacent pair satisfies isLower(left, right).
     */
    public Card[] cards;
    /**
     * Assigned from outside; refreshDeck, sortDeck and encodeDeck throw NullPointerException while
     * it is null.
     */
    public Card[] deck;

    public final boolean hasRemaining() {
        if (remaining > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int remaining;

    public final void consumeRemaining() {
        --remaining;
    }

    /**
     * Copies count cards from source starting at start, then sorts them.
     */
    public CardPile(Card[] source, int start, int count, int ownerId, HandClassifier classifier, CardGroup cardGroup) {
        cards = new Card[count];
        System.arraycopy(source, start, cards, 0, count);
        sortCards();
        this.ownerId = ownerId;
        this.classifier = classifier;
    }

    public void refreshDeck() {
        removeCards(deck);
    }

    public void removeCards(Card[] removed) {
        cards = without(cards, removed);
        sortCards();
    }

    public void appendCards(Card[] source, int start, int count) {
        cards = concat(cards, source, start, count);
        sortCards();
    }

    /**
     * Bubble sort that swaps each adjacent pair for which isLower(left, right) holds, repeating
     * passes until the order settles; sortArray, sortPrefix and sortDeck apply the same rule.
     */
    private void sortCards() {
        for (int i = 0; i < cards.length - 1; ++i) {
            for (int j = 0; j < cards.length - i - 1; ++j) {
                if (isLower(cards[j], cards[j + 1])) {
                    swapCards(cards, j, j + 1);
                }
            }
        }
    }

    public static Card[] sortArray(Card[] array) {
        for (int i = 0; i < array.length - 1; ++i) {
            for (int j = 0; j < array.length - i - 1; ++j) {
                if (isLower(array[j], array[j + 1])) {
                    swapCards(array, j, j + 1);
                }
            }
        }
        return array;
    }

    /**
     * count is clamped to the array length; cards after it are left untouched and the same array
     * is returned.
     */
    public static Card[] sortPrefix(Card[] array, int count) {
        if (count > array.length) {
            count = array.length;
        }
        for (int i = 0; i < count - 1; ++i) {
            for (int j = 0; j < count - i - 1; ++j) {
                if (isLower(array[j], array[j + 1])) {
                    swapCards(array, j, j + 1);
                }
            }
        }
        return array;
    }

    public final void sortDeck() {
        for (int i = 0; i < deck.length - 1; ++i) {
            for (int j = 0; j < deck.length - i - 1; ++j) {
                if (isLower(deck[j], deck[j + 1])) {
                    swapCards(deck, j, j + 1);
                }
            }
        }
    }

    public static void arrangeCards(Card[] played, byte[] plan) {
        int groupSize = 1;
        int cols = 3;
        // plan[0] picks groupSize and cols: 3 or 12 gives 5 and 3; 4 or 13 gives 4 and 3; 5 gives
        // 6 and 4; 6 gives 8 and 4; anything else keeps 1 and 3.
        switch (plan[0]) {
            case 3:
            case 12: {
                groupSize = 5;
                cols = 3;
                break;
            }
            case 4:
            case 13: {
                groupSize = 4;
                cols = 3;
                break;
            }
            case 5: {
                groupSize = 6;
                cols = 4;
                break;
            }
            case 6: {
                groupSize = 8;
                cols = 4;
                break;
            }
        }
        int rows = played.length / groupSize;
        int start = 0;
        // start is the first index whose rank equals plan[1], or played.length if none matches.
        for (int i = 0; i < played.length && played[i].rank != plan[1]; ++i) {
            ++start;
        }
        int target = 0;
        // Moves rows*cols cards from start onward, last one first, into the tail of played; with
        // 10 cards and plan[0] 3, rows is 2 and six cards go to positions 9 down to 4.
        for (int row = rows - 1; row >= 0; --row) {
            for (int col = cols - 1; col >= 0; --col) {
                swapCards(played, start + cols * row + col, played.length - 1 - target);
                ++target;
            }
        }
        // Then sorts the leading (groupSize - cols) * plan[2] / groupSize cards; for plan[0] 3 and
        // plan[2] 10 that is the first 4.
        sortPrefix(played, (groupSize - cols) * plan[2] / groupSize);
    }

    public final int size() {
        return cards.length;
    }

    /**
     * Passes the cards' rank values, not the cards themselves, to classifier.encode.
     */
    public final byte[] encodeIds(Card[] array) {
        return classifier.encode(toIds(array));
    }

    public final byte[] encodeDeck() {
        return encodeIds(deck);
    }

    public static int[] toIds(Card[] array) {
        int[] ids = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            ids[i] = array[i].rank;
        }
        return ids;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException on an empty pile, unlike cardAt, which returns null
     * for any bad index.
     */
    public final Card lastCard() {
        return cards[cards.length - 1];
    }

    public final Card cardAt(int i) {
        try {
            return cards[i];
        } catch (Exception ex) {
            return null;
        }
    }

    public final boolean isEmpty() {
        if (cards.length == 0) {
            return true;
        }
        return false;
    }

    public final int[] getIds() {
        return toIds(cards);
    }

    /**
     * Returns first followed by count cards of second, starting at start.
     */
    private static Card[] concat(Card[] first, Card[] second, int start, int count) {
        Card[] out = new Card[first.length + count];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, start, out, first.length, count);
        return out;
    }

    /**
     * Expects removed to be contained in all in the same order, matched by toCode. If that
     * fails, the loop overflows, the requested cards are printed and the partly filled array is
     * returned.
     */
    private Card[] without(Card[] all, Card[] removed) {
        Card[] out = new Card[all.length - removed.length];
        try {
            int a = 0;
            int b = 0;
            for (int i = 0; i < all.length; ++i) {
                // containsId accepts a match at b or at any later entry of removed, so an
                // out-of-order removed card is still dropped, but b then counts matches rather
                // than tracking positions.
                if (containsId(all[i], b, removed)) {
                    ++b;
                } else {
                    out[a++] = all[i];
                }
            }
        } catch (Exception ex) {
            for (int i = 0; i < removed.length; ++i) {
                System.out.println(removed[i]);
            }
        }

        return out;
    }

    private static boolean containsId(Card card, int start, Card[] cards) {
        for (int i = start; i < cards.length; ++i) {
            if (card.toCode() == cards[i].toCode()) {
                return true;
            }
        }
        return false;
    }

    private static void swapCards(Card[] array, int index1, int index2) {
        if (index1 == index2) {
            return;
        }
        Card tmp = array[index2];
        array[index2] = array[index1];
        array[index1] = tmp;
    }
}
