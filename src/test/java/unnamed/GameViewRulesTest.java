/*
 * Pins GameView's score thresholds and the Card code scheme. Thresholds run from 1000 at index 0
 * to 99999 at index 20. Codes 0 to 53 name one deck, and 54 to 107 repeat it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GameView's level thresholds and Card codes. */
public class GameViewRulesTest {

    @Test
    public void levelIndexIsLastThresholdReached() {
        // Below the first threshold the index is -1, and from 99999 upward it stays at 20.
        assertEquals(-1, GameView.getLevelIndex(999));
        assertEquals(0, GameView.getLevelIndex(1000));
        assertEquals(0, GameView.getLevelIndex(1999));
        assertEquals(1, GameView.getLevelIndex(2000));
        assertEquals(19, GameView.getLevelIndex(99998));
        assertEquals(20, GameView.getLevelIndex(99999));
        assertEquals(20, GameView.getLevelIndex(500000));
    }

    @Test
    public void nextThresholdIsFirstAboveScore() {
        assertEquals(1000, GameView.getNextThreshold(0));
        assertEquals(2000, GameView.getNextThreshold(1000));
        assertEquals(99999, GameView.getNextThreshold(99998));
        // When no threshold lies above the score, the last one, 99999, is returned.
        assertEquals(99999, GameView.getNextThreshold(99999));
    }

    @Test
    public void levelThresholdClampsIndex() {
        // Index -1 maps to 0, and indices past 20 map to the last threshold.
        assertEquals(0, GameView.getLevelThreshold(-1));
        assertEquals(1000, GameView.getLevelThreshold(0));
        assertEquals(99999, GameView.getLevelThreshold(20));
        assertEquals(99999, GameView.getLevelThreshold(21));
    }

    private static void assertCard(int rank, int suit, Card c) {
        assertEquals("rank", rank, c.rank);
        assertEquals("suit", suit, c.suit);
    }

    @Test
    public void cardCodesGiveRankAndSuit() {
        assertCard(0, 0, new Card(0));
        // Below 48 the rank is code / 4 and the suit is code % 4, so 45 is rank 11, suit 1. Codes
        // 48 to 51 are rank 13, and 52 and 53 are ranks 15 and 16 with suits 4 and 5.
        assertCard(11, 1, new Card(45));
        assertCard(13, 0, new Card(48));
        assertCard(13, 3, new Card(51));
        assertCard(15, 4, new Card(52));
        assertCard(16, 5, new Card(53));
        // Adding 54 gives the same rank and suit from the second deck.
        assertCard(11, 1, new Card(45 + 54));
    }

    @Test
    public void toCodeInvertsBothDecks() {
        for (int code = 0; code < 108; code++) {
            assertEquals(code % 54, new Card(code).toCode());
        }
    }

    @Test
    public void isLowerComparesRankThenSuit() {
        // Code 3 is rank 0 and code 4 is rank 1, so rank decides here. Codes 4 and 5 share rank 1,
        // so suit decides there.
        assertTrue(Card.isLower(new Card(3), new Card(4)));
        assertFalse(Card.isLower(new Card(4), new Card(3)));
        assertTrue(Card.isLower(new Card(4), new Card(5)));
        assertTrue(Card.isLower(new Card(51), new Card(52)));
        assertTrue(Card.isLower(new Card(52), new Card(53)));
        assertFalse(Card.isLower(new Card(5), new Card(5)));
    }
}
