package unnamed;

import java.util.Vector;

/**
 * Shared state of the play searches: the hand's ranks, the strategy used to score what is left,
 * and the best play found so far.
 */
public abstract class MatchBase {
    /**
     * Ranks of the hand, highest first, equal values next to each other.
     */
    public int[] cards;
    public int mode;
    public int level;
    public int NO_SCORE;
    public int bestScore;
    public int lastValue;
    public StrategyHolder bestHolder;
    public int[] bestCards;
    public Vector bestResult;
    public byte[] expanded;
    private HandClassifier classifier;

    public MatchBase(Card[] cards, int mode, int level, int NO_SCORE, HandClassifier classifier, CardGroup owner) {
        Card[] hand = new Card[cards.length];
        System.arraycopy(cards, 0, hand, 0, hand.length);
        this.cards = CardPile.toIds(CardPile.sortArray(hand));
        this.mode = mode;
        this.level = level;
        this.NO_SCORE = NO_SCORE;
        this.classifier = classifier;
    }

    public final byte[] classifyCards(int[] ranks) {
        return classifier.encode(ranks);
    }

    public final void reset() {
        bestScore = NO_SCORE;
        lastValue = -1;
        bestHolder = null;
        bestCards = null;
        bestResult = null;
        expanded = null;
    }
}
