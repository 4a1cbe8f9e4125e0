/*
 * Checks how both classifiers turn ranks, highest first, into a three-byte code of type, rank and
 * length, and how HandClassifier.isBetter orders those codes. both demands the same code from the
 * three-seat and the four-seat classifier. Where their rules differ, one classifier is asserted
 * alone. Type 120 with rank and length 0 marks cards that form no play, and it acts as a pass in
 * the comparisons.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PatternClassifier (3 seats), HandEncoder (4 seats) and HandClassifier.isBetter. */
public class HandRulesTest {
    private final HandClassifier three = new PatternClassifier();
    private final HandClassifier four = new HandEncoder();

    private static byte[] code(int type, int rank, int length) {
        return new byte[] {(byte) type, (byte) rank, (byte) length};
    }

    private static int[] r(int... ranks) {
        return ranks;
    }

    private void both(byte[] expected, int[] ranks) {
        assertArrayEquals("3 seats", expected, three.encode(ranks));
        assertArrayEquals("4 seats", expected, four.encode(ranks));
    }

    @Test
    public void encodesSingle() {
        both(code(0, 7, 1), r(7));
    }

    @Test
    public void pairsAndTriples() {
        both(code(1, 13, 2), r(13, 13));
        both(code(2, 9, 3), r(9, 9, 9));
    }

    @Test
    public void triplesWithKickers() {
        // the rank is the triple's, wherever the kicker sits
        both(code(3, 9, 5), r(9, 9, 9, 4, 4));
        // With 9, 9, 4, 4, 4 the triple is the 4s, so the rank is 4 even though the pair is
        // higher.
        both(code(3, 4, 5), r(9, 9, 4, 4, 4));
        // Two adjacent triples with two pairs give type 12, with the top triple's rank and length
        // 10. With two singles instead, the three-seat classifier gives type 13.
        both(code(12, 9, 10), r(9, 9, 9, 8, 8, 8, 5, 5, 3, 3));
        assertArrayEquals(code(4, 9, 4), three.encode(r(9, 9, 9, 3)));
        assertArrayEquals(code(4, 3, 4), three.encode(r(9, 3, 3, 3)));
        assertArrayEquals(code(13, 9, 8), three.encode(r(9, 9, 9, 8, 8, 8, 5, 3)));
        // 4 seats have no triple with a single kicker
        assertArrayEquals(code(120, 0, 0), four.encode(r(9, 9, 9, 3)));
    }

    @Test
    public void straightsAndRuns() {
        // A straight is coded by its top rank and its length, from 5 cards up to 12.
        both(code(9, 11, 5), r(11, 10, 9, 8, 7));
        both(code(9, 11, 12), r(11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0));
        both(code(10, 8, 6), r(8, 8, 7, 7, 6, 6));
        both(code(10, 8, 10), r(8, 8, 7, 7, 6, 6, 5, 5, 4, 4));
        both(code(11, 8, 6), r(8, 8, 8, 7, 7, 7));
    }

    @Test
    public void bombs() {
        both(code(7, 5, 4), r(5, 5, 5, 5));
        // Four seats allow bombs longer than four cards, coded by their length.
        assertArrayEquals(code(7, 5, 8), four.encode(r(5, 5, 5, 5, 5, 5, 5, 5)));
        // four with two singles or two pairs is not a bomb
        assertArrayEquals(code(5, 9, 6), three.encode(r(9, 9, 9, 9, 5, 3)));
        assertArrayEquals(code(6, 9, 8), three.encode(r(9, 9, 9, 9, 5, 5, 3, 3)));
    }

    @Test
    public void rockets() {
        assertArrayEquals(code(8, 16, 2), three.encode(r(16, 15)));
        // Four seats need both pairs of jokers for a rocket, so one joker of each rank, or jokers
        // with extra cards, make no play.
        assertArrayEquals(code(8, 16, 4), four.encode(r(16, 16, 15, 15)));
        assertArrayEquals(code(120, 0, 0), four.encode(r(16, 15)));
        assertArrayEquals(code(120, 0, 0), four.encode(r(16, 15, 15, 9)));
    }

    @Test
    public void rejectsNonHands() {
        byte[] none = code(120, 0, 0);
        both(none, r());
        // Refused shapes include unmatched ranks, two unrelated pairs, straights and pair runs
        // with a gap, non-adjacent triples, and mixed single and pair kickers.
        both(none, r(9, 7));
        both(none, r(16, 13));
        both(none, r(7, 6, 5, 4));
        both(none, r(9, 9, 3, 3));
        both(none, r(9, 8, 7, 6, 4));
        both(none, r(8, 8, 7, 7, 5, 5));
        both(none, r(9, 9, 9, 7, 7, 7, 5, 3));
        both(none, r(9, 9, 9, 8, 8, 8, 5, 4, 3, 3));
    }

    @Test
    public void passNeverBeatsAndIsBeatenByAnyPlay() {
        assertFalse(HandClassifier.isBetter(code(120, 0, 0), code(0, 3, 1)));
        assertFalse(HandClassifier.isBetter(code(120, 0, 0), code(120, 0, 0)));
        // Any play beats a pass, and a pass beats nothing, not even another pass.
        assertTrue(HandClassifier.isBetter(code(0, 0, 1), code(120, 0, 0)));
    }

    @Test
    public void sameTypeNeedsSameLengthAndHigherRank() {
        assertTrue(HandClassifier.isBetter(code(0, 5, 1), code(0, 4, 1)));
        assertFalse(HandClassifier.isBetter(code(0, 4, 1), code(0, 4, 1)));
        // Within a type, a different length never wins even at a higher rank, and a pair cannot
        // beat a single.
        assertFalse(HandClassifier.isBetter(code(9, 10, 6), code(9, 9, 5)));
        assertFalse(HandClassifier.isBetter(code(1, 11, 2), code(0, 3, 1)));
    }

    @Test
    public void bombBeatsOtherTypesAndLongerBombWins() {
        assertTrue(HandClassifier.isBetter(code(7, 0, 4), code(9, 11, 12)));
        assertFalse(HandClassifier.isBetter(code(9, 11, 12), code(7, 0, 4)));
        // Between bombs the longer one wins first, and rank only settles bombs of equal length.
        assertTrue(HandClassifier.isBetter(code(7, 3, 5), code(7, 11, 4)));
        assertFalse(HandClassifier.isBetter(code(7, 11, 4), code(7, 3, 5)));
        assertTrue(HandClassifier.isBetter(code(7, 11, 4), code(7, 3, 4)));
        assertFalse(HandClassifier.isBetter(code(7, 3, 4), code(7, 11, 4)));
    }

    @Test
    public void rocketBeatsBombButNotTheReverse() {
        // The two-card rocket beats even an eight-card bomb.
        assertTrue(HandClassifier.isBetter(code(8, 16, 2), code(7, 11, 8)));
        assertFalse(HandClassifier.isBetter(code(7, 11, 8), code(8, 16, 2)));
    }
}
