package unnamed;

public class CardPile extends Card {
    public HandClassifier classifier;
    public int ownerId;
    public Card[] cards;
    public Card[] deck;

    /**
     * Counter decremented by consumeRemaining without a lower bound.
     */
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
     * Copies count cards starting at start and sorts them at once.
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

    public void removeCards(Card[] cards2) {
        cards = without(cards, cards2);
        sortCards();
    }

    public void appendCards(Card[] cards2, int start, int count) {
        cards = concat(cards, cards2, start, count);
        sortCards();
    }

    /**
     * Bubble sort swapping whenever isLower(left, right), so Card.isLower alone defines the order.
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

    public static Card[] sortArray(Card[] cards2) {
        for (int i = 0; i < cards2.length - 1; ++i) {
            for (int j = 0; j < cards2.length - i - 1; ++j) {
                if (isLower(cards2[j], cards2[j + 1])) {
                    swapCards(cards2, j, j + 1);
                }
            }
        }
        return cards2;
    }

    /**
     * Sorts only the first count cards, clamped to the array length.
     */
    public static Card[] sortPrefix(Card[] cards2, int count) {
        if (count > cards2.length) {
            count = cards2.length;
        }
        for (int i = 0; i < count - 1; ++i) {
            for (int j = 0; j < count - i - 1; ++j) {
                if (isLower(cards2[j], cards2[j + 1])) {
                    swapCards(cards2, j, j + 1);
                }
            }
        }
        return cards2;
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

    /**
     * plan[0] picks group size and column count (default 1 and 3). The block starting at the first
     * card whose rank equals plan[1] is moved to the tail, then (groupSize-cols)*plan[2]/groupSize
     * leading cards are sorted. Example with plan[0] 3 and 10 cards: 6 cards move. The block of
     * cols*rows cards must fit after that card.
     */
    public static void arrangeCards(Card[] cards2, byte[] plan) {
        int groupSize = 1;
        int cols = 3;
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
        int rows = cards2.length / groupSize;
        int start = 0;
        for (int i = 0; i < cards2.length && cards2[i].rank != plan[1]; ++i) {
            ++start;
        }
        int target = 0;
        for (int row = rows - 1; row >= 0; --row) {
            for (int col = cols - 1; col >= 0; --col) {
                swapCards(cards2, start + cols * row + col, cards2.length - 1 - target);
                ++target;
            }
        }
        sortPrefix(cards2, (groupSize - cols) * plan[2] / groupSize);
    }

    public final int size() {
        return cards.length;
    }

    public final byte[] encodeIds(Card[] cards2) {
        return classifier.encode(toIds(cards2));
    }

    public final byte[] encodeDeck() {
        return encodeIds(deck);
    }

    public static int[] toIds(Card[] cards2) {
        int[] array = new int[cards2.length];
        for (int i = 0; i < cards2.length; ++i) {
            array[i] = cards2[i].rank;
        }
        return array;
    }

    public final Card lastCard() {
        return cards[cards.length - 1];
    }

    /**
     * Returns null for an index outside the pile.
     */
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
     * end is a count of cards taken from cards3, starting at start.
     */
    private static Card[] concat(Card[] cards2, Card[] cards3, int start, int end) {
        Card[] out = new Card[cards2.length + end];
        System.arraycopy(cards2, 0, out, 0, cards2.length);
        System.arraycopy(cards3, start, out, cards2.length, end);
        return out;
    }

    /**
     * Expects cards3 to be contained in cards2 in the same order, matched by toCode. If that
     * fails, the loop overflows, the requested cards are printed and the partly filled array is
     * returned.
     */
    private Card[] without(Card[] cards2, Card[] cards3) {
        Card[] out = new Card[cards2.length - cards3.length];
        try {
            int a = 0;
            int b = 0;
            for (int i = 0; i < cards2.length; ++i) {
                if (containsId(cards2[i], b, cards3)) {
                    ++b;
                } else {
                    out[a++] = cards2[i];
                }
            }
        } catch (Exception ex) {
            for (int i = 0; i < cards3.length; ++i) {
                System.out.println(cards3[i]);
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

    /**
     * Equal indices do nothing.
     */
    private static void swapCards(Card[] tmpCards, int index1, int index2) {
        if (index1 == index2) {
            return;
        }
        Card tmp = tmpCards[index2];
        tmpCards[index2] = tmpCards[index1];
        tmpCards[index1] = tmp;
    }
}
