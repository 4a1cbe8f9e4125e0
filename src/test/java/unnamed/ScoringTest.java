/*
 * Checks Scoring's base and adjusted scores against fixed numbers, driving each case through
 * static state: StrategyHolder.level, set by the helpers before every call, and the seat count,
 * which a new Board sets and adjustedScore reads, so tests that change seats rely on the @After
 * reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Scoring.baseScore per level band (offset -30 included) and adjustedScore. */
public class ScoringTest {

    @After
    public void restoreSeats() {
        // Building a three-seat board puts the seat count back, since nextSeatBonusUsesSeatCount
        // leaves four seats behind and adjustedScore's outcome depends on it.
        new Board(3);
    }

    private static int base(int level, int type, int value, int length) {
        StrategyHolder.level = level;
        return Scoring.baseScore(new RunEntry(type, value, length, 0L));
    }

    @Test
    public void levelBandSelectsTableRow() {
        // single ace: rows give 28, 48, 12, 18, 38
        assertEquals(-2, base(2, 0, 11, 1));
        assertEquals(18, base(11, 0, 11, 1));
        assertEquals(-18, base(22, 0, 11, 1));
        assertEquals(-12, base(30, 0, 11, 1));
        assertEquals(8, base(41, 0, 11, 1));
        // a pair uses its own row
        assertEquals(26, base(0, 1, 11, 2));
        // type 6 at level 30: value 0 scores 9, under value 7's 72
        assertEquals(-21, base(30, 6, 0, 5));
    }

    @Test
    public void runFormulasFollowLevelBand() {
        int[][] rows = {
            // level, type, value, length, expected
            {30, 9, 3, 5, -6}, {40, 9, 3, 5, -18}, {0, 9, 3, 5, -30},
            {0, 10, 8, 6, 30}, {30, 10, 4, 3, -23}, {5, 10, 8, 6, -30},
            {10, 11, 3, 3, -20}, {0, 11, 3, 3, -10}, {21, 11, 8, 6, 24},
            {40, 12, 8, 3, -34}, {30, 12, 8, 10, 210},
            {0, 13, 3, 2, -4}, {10, 13, 3, 8, -26},
        };
        for (int[] r : rows) {
            // The row itself is the failure message, so a broken case names its level, type, value
            // and length.
            assertEquals(java.util.Arrays.toString(r), r[4], base(r[0], r[1], r[2], r[3]));
        }
    }

    @Test
    public void bombRocketNullAndUnknownType() {
        assertEquals(530, base(0, 7, 9, 4));
        assertEquals(9969, base(0, 8, 16, 2));
        assertEquals(9969, base(40, 8, 16, 2));
        // An unknown type scores only the -30 offset.
        assertEquals(-30, base(0, 120, 0, 0));
        // Null returns 0 with no offset applied.
        assertEquals(0, Scoring.baseScore(null));
    }

    private static int adjusted(int level, RunEntry re, int position, int lastHand, int next) {
        StrategyHolder.level = level;
        return Scoring.adjustedScore(re, position, lastHand, next);
    }

    @Test
    public void nextSeatBonusUsesSeatCount() {
        RunEntry single5 = new RunEntry(0, 5, 1, 0L); // -24 at level 11
        new Board(3);
        // 976 is the -24 base plus 1000; the later cases drop the bonus when the next seat, the
        // level (10, under 11) or the seat count changes.
        assertEquals(976, adjusted(11, single5, 2, 0, 3));
        assertEquals(976, adjusted(11, single5, 1, 1, 2));
        assertEquals(-24, adjusted(11, single5, 2, 0, 4));
        assertEquals(-24, adjusted(10, single5, 2, 0, 3));
        new Board(4);
        // With four seats the same position and next seat lose the bonus, while position 3 gains
        // it.
        assertEquals(-24, adjusted(11, single5, 2, 0, 3));
        assertEquals(976, adjusted(11, single5, 3, 0, 3));
    }

    @Test
    public void adjustedScoreLengthPenaltyAndBombBonuses() {
        assertEquals(-218, adjusted(0, new RunEntry(1, 5, 2, 0L), 0, 1, 5));
        assertEquals(1210, adjusted(20, new RunEntry(7, 5, 4, 0L), 0, 1, 5));
        // 19969 is the 9969 base plus 10000.
        assertEquals(19969, adjusted(20, new RunEntry(8, 16, 2, 0L), 0, 1, 5));
    }
}
