/*
 * Drives CardGroup through experience gain, HP changes, its max formulas and the removal of
 * selected cards, reading its raw stats array by index. group puts a level and an experience value
 * into that array, with reserve {2} and selected {3, 7, 3}. The thresholds traced below fit 400
 * experience per level: 400 at level 1, 800 at level 2 and 19600 at level 49.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CardGroup experience, HP and the max formulas. Stats: 0-2 base, 4 bonus, 5 level, 6 exp, 7 HP, 8 attack. */
public class CardGroupTest {

    private static CardGroup group(int level, int exp) {
        int[] stats = new int[14];
        stats[5] = level;
        stats[6] = exp;
        return new CardGroup(stats, new byte[] {2}, new byte[] {3, 7, 3});
    }

    @Test
    public void addExpGainsOneLevelAndHalvesTheRest() {
        CardGroup g = group(1, 0);
        // 2000 minus 400 leaves 1600 at level 2. Halving gives 800, which is not below 800, then
        // 400. Only one level is gained, and it adds 3 to stat 4.
        g.addExp(2000); // 1600 left at level 2, halved to 400 (< 800)
        assertEquals(2, g.getLevel());
        assertEquals(400, g.getExp());
        assertTrue(g.levelChanged);
        assertEquals(3, g.getStat(4));
    }

    @Test
    public void addExpBelowThresholdKeepsLevel() {
        CardGroup g = group(1, 0);
        g.addExp(399);
        assertEquals(1, g.getLevel());
        assertEquals(399, g.getExp());
        assertFalse(g.levelChanged);
        assertEquals(0, g.getStat(4));
    }

    @Test
    public void levelStopsAt49AndExpAtItsCap() {
        CardGroup g = group(48, 0);
        // 100000 minus 19200 is 80800, halved to 40400, 20200 and then 10100. The second gain,
        // 40100 in total, is cut to the level-49 cap of 19600.
        g.addExp(100000); // 80800 at level 49, halved below 19600
        assertEquals(49, g.getLevel());
        assertEquals(10100, g.getExp());
        assertEquals(3, g.getStat(4));
        g.addExp(30000);
        assertEquals(49, g.getLevel());
        assertEquals(19600, g.getExp());
        assertFalse(g.levelChanged);
        assertEquals(3, g.getStat(4));
    }

    @Test
    public void changeHpClampsToZeroAndMax() {
        CardGroup g = group(1, 0);
        g.stats[0] = 45; // max HP 75
        g.stats[7] = 50;
        // HP stays between 0 and the max of 75, however large the change.
        g.changeHp(100);
        assertEquals(75, g.getHp());
        g.changeHp(-200);
        assertEquals(0, g.getHp());
    }

    @Test
    public void maxFormulasCapsAndOverrides() {
        CardGroup g = group(1, 0);
        g.stats[0] = 45;
        g.stats[1] = 42;
        g.stats[2] = 44;
        assertEquals(75, g.getMaxHp());
        assertEquals(74, g.getMaxAttackPower());
        assertEquals(3, g.getMaxSkillPower());
        g.stats[0] = 61;
        g.stats[1] = 61;
        g.stats[2] = 80;
        // At 61, 61 and 80, attack stops at 99 and skill falls to 1.
        assertEquals(128, g.getMaxHp());
        assertEquals(99, g.getMaxAttackPower());
        assertEquals(1, g.getMaxSkillPower());
        // Once entries 10, 12 and 13 are set, the maxima return them instead of the values
        // computed from entries 0 to 2.
        g.stats[10] = 90;
        g.stats[12] = 20;
        g.stats[13] = 6;
        assertEquals(90, g.getMaxHp());
        assertEquals(20, g.getMaxAttackPower());
        assertEquals(6, g.getMaxSkillPower());
    }

    @Test
    public void characterConstructorsStartWithAnEmptyReserve() {
        CardGroup g = new CardGroup(1, 0);
        // deselect adds a card to the reserve, so a count of 1 shows the reserve started empty.
        g.deselect(0);
        assertEquals(1, g.getReserveCount());
        assertEquals(0, new CardGroup(5).getReserveCount());
    }

    @Test
    public void removeSelectedDropsFirstMatchAndItsCost() {
        CardGroup g = group(1, 0);
        g.stats[1] = 42; // max attack 74
        g.stats[8] = 50;
        // Only the first 3 is removed, and attack drops from 50 by card 3's cost of 26, leaving
        // 24.
        g.removeSelected(3); // card 3 costs 26
        assertArrayEquals(new byte[] {7, 3}, g.selected);
        assertArrayEquals(new byte[] {2}, g.reserve);
        assertEquals(24, g.stats[8]);
        // A card not in selected changes neither list and leaves attack unchanged.
        g.removeSelected(5);
        assertArrayEquals(new byte[] {7, 3}, g.selected);
        assertEquals(24, g.stats[8]);
    }
}
