/*
 * Checks the hand split and the two answer searches on small hand-built hands. StrategyHolder
 * splits rank arrays into runs. keys reduces those runs to sorted type/rank/length strings, and
 * cardsOf expands them back into ranks, so a test can name the runs it expects and also prove they
 * use up the hand exactly. MatchFinder is paired with PatternClassifier in mode 0, and ComboSolver
 * with HandEncoder in mode 1. Each search is built from Card objects made by cards, is handed the
 * byte code of a play to beat, and is then read through bestCards, expanded and bestResult.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** StrategyHolder's split of a hand, and the answer searches MatchFinder and ComboSolver. */
public class AiTest {
    /**
     * Given to each search as its NO_SCORE, the value that reset puts back into bestScore.
     */
    private static final int NO_SCORE = Integer.MIN_VALUE;

    /** Cards of the given ranks; a repeated rank takes the next suit, then the second deck. */
    private static Card[] cards(int... ranks) {
        Card[] c = new Card[ranks.length];
        // One counter for each rank from 0 to 16, counting the copies of that rank already made.
        int[] seen = new int[17];
        for (int i = 0; i < ranks.length; i++) {
            int r = ranks[i], n = seen[r]++;
            // Ranks 15 and 16 take the fixed codes 52 and 53, rank 13 starts at 48 and other ranks
            // at rank*4, with the suit cycling every four copies. The next line adds 54 for each
            // earlier joker of that rank or each full set of four, so five 9s give 36, 37, 38, 39
            // and 90.
            int code = r == 15 ? 52 : r == 16 ? 53 : r == 13 ? 48 + n % 4 : r * 4 + n % 4;
            c[i] = new Card(code + (r >= 15 ? n : n / 4) * 54);
        }
        return c;
    }

    private static List<String> keys(Vector runs) {
        List<String> k = new ArrayList<String>();
        for (Object o : runs) {
            RunEntry e = (RunEntry) o;
            k.add(e.type + "/" + e.value + "/" + e.length);
        }
        // Sorting makes comparisons ignore the order in which the split returns its runs.
        Collections.sort(k);
        return k;
    }

    /** The cards the runs stand for, expanded by the program's own expandPattern. */
    private static List<Integer> cardsOf(Vector runs, int mode) {
        // Both searches are built with empty hands only to reach their expandPattern, and mode
        // picks the one matching the format the runs came from.
        MatchFinder mf = new MatchFinder(new Card[0], 0, 0, NO_SCORE, new PatternClassifier(), null);
        ComboSolver cs = new ComboSolver(new Card[0], 1, 0, NO_SCORE, new HandEncoder(), null);
        List<Integer> all = new ArrayList<Integer>();
        for (Object o : runs) {
            int[] e = mode == 0 ? mf.expandPattern((RunEntry) o) : cs.expandPattern((RunEntry) o);
            for (int v : e) {
                all.add(v);
            }
        }
        // Sorted like sorted, so equality means the runs hold exactly the hand's ranks, with no
        // card lost or used twice.
        Collections.sort(all);
        return all;
    }

    private static List<Integer> sorted(int[] hand) {
        List<Integer> l = new ArrayList<Integer>();
        for (int v : hand) {
            l.add(v);
        }
        Collections.sort(l);
        return l;
    }

    private static Vector split(int[] hand, int mode, int level) {
        return new StrategyHolder(hand, mode, level).getResult(false);
    }

    @Test
    public void splitsHandIntoBombAndSingleInBothModes() {
        for (int mode = 0; mode < 2; mode++) {
            // The five cards give a single 5 (type 0, length 1) and the four 9s as a bomb (type 7,
            // length 4), in both modes.
            assertEquals("mode " + mode, java.util.Arrays.asList("0/5/1", "7/9/4"),
                    keys(split(new int[] {9, 9, 9, 9, 5}, mode, 0)));
        }
    }

    @Test
    public void moveNodeRunsCoverThreeSeatHand() {
        int[] hand = {16, 15, 13, 13, 11, 10, 9, 8, 7, 7, 7, 5, 5, 4, 3, 3, 0};
        Vector runs = split(hand, 0, 30);
        // Every card must land in some run, and at level 30 the two jokers must stay together as
        // the rocket 8/16/2.
        assertEquals(sorted(hand), cardsOf(runs, 0));
        assertTrue(keys(runs).contains("8/16/2"));
    }

    @Test
    public void moveNode2RunsCoverFourSeatHand() {
        int[] hand = {16, 16, 15, 15, 13, 13, 11, 11, 11, 10, 10, 10, 9, 9, 9, 9, 9, 7, 5, 5, 5, 5, 3, 3, 0};
        Vector runs = split(hand, 1, 0);
        // The four-seat hand keeps both pairs of jokers as one rocket of length 4, the five 9s as
        // one bomb and the four 5s as another.
        assertEquals(sorted(hand), cardsOf(runs, 1));
        assertTrue(keys(runs).containsAll(java.util.Arrays.asList("8/16/4", "7/9/5", "7/5/4")));
    }

    @Test
    public void straightsOnlyAtLevelsThatAllowThem() {
        int[] hand = {11, 10, 9, 8, 7};
        // Level 30 keeps 11 down to 7 as one straight, while level 0 breaks the same cards into
        // five runs.
        assertEquals(java.util.Arrays.asList("9/11/5"), keys(split(hand, 0, 30)));
        assertEquals(5, split(hand, 0, 0).size());
    }

    @Test
    public void matchFinderBeatsPair() {
        MatchFinder f = new MatchFinder(cards(11, 9, 9, 5, 3), 0, 0, NO_SCORE, new PatternClassifier(), null);
        byte[] pairOf6 = {1, 6, 2};
        // The pair of 9s is the only pair above a pair of 6, so it is chosen and coded {1, 9, 2},
        // and bestResult holds the split of the leftover 11, 5 and 3.
        assertTrue(f.searchBestMatch(pairOf6, false));
        assertArrayEquals(new int[] {9, 9}, f.bestCards);
        assertArrayEquals(new byte[] {1, 9, 2}, f.expanded);
        assertEquals(sorted(new int[] {11, 5, 3}), cardsOf(f.bestResult, 0));
    }

    @Test
    public void matchFinderFindsNoneWhenNothingIsHigher() {
        MatchFinder f = new MatchFinder(cards(9, 9, 5, 3), 0, 0, NO_SCORE, new PatternClassifier(), null);
        // Equal rank does not beat, so the hand's own pair of 9s cannot answer a pair of 9s and
        // bestCards stays null.
        assertFalse(f.searchBestMatch(new byte[] {1, 9, 2}, false));
        assertNull(f.bestCards);
    }

    @Test
    public void matchFinderSkippedSearchFindsNone() {
        MatchFinder f = new MatchFinder(cards(11, 9, 9, 5, 3), 0, 0, NO_SCORE, new PatternClassifier(), null);
        // With the second argument true, the search reports no answer even though the pair of 9s
        // would beat a pair of 6.
        assertFalse(f.searchBestMatch(new byte[] {1, 6, 2}, true));
    }

    @Test
    public void matchFinderAnswersBombWithRocket() {
        MatchFinder f = new MatchFinder(cards(16, 15, 3), 0, 0, NO_SCORE, new PatternClassifier(), null);
        byte[] bomb = {7, 11, 4};
        // Only the rocket of 16 and 15 can beat a bomb of 11s here.
        assertTrue(f.searchBestMatch(bomb, false));
        assertArrayEquals(new byte[] {8, 16, 2}, f.expanded);
    }

    @Test
    public void searchesSkipLargerGroupsThatAreNoBomb() {
        byte[] single5 = {0, 2, 1};
        MatchFinder f = new MatchFinder(cards(6, 6, 2, 1, 1, 0, 0), 0, 0, NO_SCORE, new PatternClassifier(), null);
        // The answer is only checked to beat a single 2, not pinned to particular cards, and the
        // same check is made for both kinds of search.
        assertTrue(f.searchBestMatch(single5, false));
        assertTrue(HandClassifier.isBetter(f.expanded, single5));
        ComboSolver s = new ComboSolver(cards(6, 6, 2, 1, 1, 0, 0), 1, 0, NO_SCORE, new HandEncoder(), null);
        assertTrue(s.solve(single5, false));
        assertTrue(HandClassifier.isBetter(s.expanded, single5));
    }

    @Test
    public void comboSolverBeatsPair() {
        ComboSolver s = new ComboSolver(cards(11, 9, 9, 5, 3), 1, 0, NO_SCORE, new HandEncoder(), null);
        // ComboSolver must give the same answer as MatchFinder for the same hand and pair of 6.
        assertTrue(s.solve(new byte[] {1, 6, 2}, false));
        assertArrayEquals(new int[] {9, 9}, s.bestCards);
        assertArrayEquals(new byte[] {1, 9, 2}, s.expanded);
    }

    @Test
    public void comboSolverFindsNoneWhenNothingIsHigher() {
        ComboSolver s = new ComboSolver(cards(9, 9, 5, 3), 1, 0, NO_SCORE, new HandEncoder(), null);
        assertFalse(s.solve(new byte[] {1, 9, 2}, false));
        assertNull(s.bestCards);
    }

    @Test
    public void comboSolverAnswersBombWithLongerBombOrFourJokers() {
        byte[] bombOfAces = {7, 11, 4};
        ComboSolver s = new ComboSolver(cards(9, 9, 9, 9, 9, 3), 1, 0, NO_SCORE, new HandEncoder(), null);
        // Five 9s outrank four aces because the longer bomb wins, whatever the rank.
        assertTrue(s.solve(bombOfAces, false));
        assertArrayEquals(new byte[] {7, 9, 5}, s.expanded);
        assertTrue(HandClassifier.isBetter(s.expanded, bombOfAces));

        byte[] eightAces = {7, 11, 8};
        s = new ComboSolver(cards(16, 16, 15, 15, 3), 1, 0, NO_SCORE, new HandEncoder(), null);
        // Eight aces are still beaten by all four jokers, coded as a rocket of length 4.
        assertTrue(s.solve(eightAces, false));
        assertArrayEquals(new byte[] {8, 16, 4}, s.expanded);
    }
}
