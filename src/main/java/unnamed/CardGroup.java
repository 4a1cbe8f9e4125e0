/*
 * Holds one character's card-battle state in a fourteen-slot int array plus two byte arrays of
 * card ids: reserve, kept in descending order, and selected, the active set. The constructors fill
 * the array from the static tables, indexed by the rank stored in slot 9. Max HP, max attack power
 * and max skill power are computed from the base stats at call time, unless their override slots
 * 10, 12 or 13 are nonzero. addExp drives levelling and credits bonus points to slot 4.
 * selectReserve, deselect and removeSelected move ids between the two arrays, limited by free
 * skill slots and attack power.
 */
package unnamed;

public final class CardGroup {
    /**
     * Slots 0 to 3 are base stats, 4 bonus points added on level-up, 5 level, 6 experience, 7
     * current HP, 8 current attack power, 9 rank, 10/12/13 max HP, attack and skill overrides (0
     * means derive from the base stats), and 11 the character id.
     */
    public int[] stats;
    public byte[] reserve;
    public byte[] selected;
    public boolean levelChanged;
    private int previousLevel;
    /**
     * Rows are indexed by rank and copied into slots 0 to 3; rows 30 to 36 are all zero.
     */
    public static final int[][] BASE_STATS = {{45, 42, 44, 46}, {41, 38, 58, 37}, {58, 38, 36, 43}, {33, 63, 48, 40}, {40, 43, 58, 38}, {60, 41, 46, 35}, {42, 28, 39, 35}, {38, 53, 42, 39}, {38, 37, 51, 48}, {42, 55, 43, 39}, {59, 41, 35, 44}, {52, 41, 46, 37}, {61, 44, 33, 47}, {46, 58, 43, 39}, {52, 56, 44, 38}, {57, 33, 46, 36}, {60, 35, 50, 39}, {44, 48, 40, 60}, {48, 53, 39, 38}, {47, 36, 59, 35}, {56, 40, 48, 35}, {53, 33, 43, 36}, {49, 55, 41, 37}, {64, 43, 51, 32}, {38, 63, 54, 36}, {63, 42, 33, 49}, {46, 37, 61, 47}, {48, 42, 60, 39}, {38, 37, 59, 46}, {45, 48, 42, 58}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    /**
     * Initial selected ids for each rank; the last seven rows are empty, so those ranks start with
     * nothing selected.
     */
    public static final byte[][] SKILL_IDS = {{18, 16, 11}, {1, 16, 9}, {18, 4, 10}, {18, 7, 12}, {6, 10, 13}, {16, 13, 2}, {18, 15, 3}, {0, 18, 6}, {10, 9, 11}, {15, 10, 9}, {18, 15, 5}, {6, 7, 20}, {16, 9, 13}, {18, 4, 2}, {7, 4, 17}, {16, 9, 4}, {4, 9, 17}, {3, 13, 20}, {7, 4, 10}, {15, 16, 9}, {0, 4, 10}, {16, 3, 19}, {18, 19, 20}, {16, 9, 14}, {18, 7, 17}, {4, 12, 11}, {6, 10, 5}, {7, 9, 11}, {0, 15, 11}, {6, 10, 2}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]};
    /**
     * One value per rank, returned by getRarity.
     */
    public static final byte[] RANK_TYPES = {22, 0, 10, 41, 11, 31, 20, 40, 41, 40, 41, 0, 12, 31, 31, 30, 22, 42, 31, 21, 1, 32, 31, 2, 42, 41, 41, 2, 1, 12, 20, 1, 30, 1, 1, 1, 1};
    /**
     * Rows give max HP, max attack and max skill for the single-argument constructor; the table
     * has 43 rows, more than the 37 of the other tables, and row 41 is nonzero.
     */
    public static final byte[][] GROWTH_TABLE = {{50, 81, 3}, {45, 52, 3}, {53, 75, 3}, {44, 97, 5}, {48, 72, 4}, {49, 87, 4}, {43, 48, 2}, {40, 34, 3}, {46, 89, 3}, {56, 51, 3}, {64, 90, 2}, {54, 83, 2}, {51, 77, 3}, {47, 74, 4}, {55, 88, 4}, {65, 58, 3}, {84, 95, 1}, {99, 93, 1}, {81, 58, 2}, {58, 50, 2}, {57, 45, 2}, {52, 43, 2}, {63, 79, 4}, {78, 97, 3}, {64, 90, 4}, {62, 76, 4}, {60, 91, 4}, {49, 78, 3}, {61, 75, 3}, {66, 63, 5}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {49, 87, 4}, {0, 0, 0}};

    /**
     * Copies all three arrays, so later changes to the caller's arrays do not reach this group.
     */
    public CardGroup(int[] stats, byte[] reserve, byte[] selected) {
        this.stats = cloneInts(stats);
        this.reserve = cloneBytes(reserve);
        this.selected = cloneBytes(selected);
    }

    /**
     * Builds a level-0 group whose max attack and skill stay derived, since slots 12 and 13 remain
     * 0.
     */
    public CardGroup(int characterId, int hpOverride) {
        stats = new int[14];
        stats[11] = characterId;
        int rank = ArrayUtil.baseCharacterId(characterId);
        System.arraycopy(BASE_STATS[rank], 0, stats, 0, BASE_STATS[rank].length);
        stats[9] = rank;
        reserve = new byte[0];
        selected = cloneBytes(SKILL_IDS[rank]);
        if (hpOverride != 0) {
            stats[7] = hpOverride;
            stats[10] = hpOverride;
        } else {
            // Slot 10 is still 0 here, so both calls compute maxHpOf(stats[0]) and the result is
            // then frozen into slot 10; base stat 45 gives (45*45+243)/30 = 75.
            stats[7] = getMaxHp();
            stats[10] = getMaxHp();
        }
    }

    /**
     * Character id 5 is swapped for 41 before any lookup; max HP, attack and skill come straight
     * from GROWTH_TABLE, and current HP and attack start at those maxima.
     */
    public CardGroup(int characterId) {
        if (characterId == 5) {
            characterId = 41;
        }
        stats = new int[14];
        stats[11] = characterId;
        int rank = ArrayUtil.baseCharacterId(characterId);
        System.arraycopy(BASE_STATS[rank], 0, stats, 0, BASE_STATS[rank].length);
        stats[9] = rank;
        reserve = new byte[0];
        selected = cloneBytes(SKILL_IDS[rank]);
        stats[7] = stats[10] = GROWTH_TABLE[rank][0];
        stats[8] = stats[12] = GROWTH_TABLE[rank][1];
        stats[13] = GROWTH_TABLE[rank][2];
    }

    /**
     * Both helpers return a new array of the same length and contents.
     */
    private static int[] cloneInts(int[] values) {
        int[] copy = new int[values.length];
        System.arraycopy(values, 0, copy, 0, copy.length);
        return copy;
    }

    private static byte[] cloneBytes(byte[] values) {
        byte[] copy = new byte[values.length];
        System.arraycopy(values, 0, copy, 0, copy.length);
        return copy;
    }

    public final int getRarity() {
        return RANK_TYPES[stats[9]];
    }

    public final int getLevel() {
        return stats[5];
    }

    /**
     * The level is capped at 49.
     */
    private void addLevel(int levels) {
        stats[5] += levels;
        if (stats[5] > 49) {
            stats[5] = 49;
        }
    }

    public final int getExp() {
        return stats[6];
    }

    /**
     * At most one level is gained per call: after the threshold is subtracted and the level rises,
     * any leftover still at or above the new threshold is halved until it fits. Example at level 1
     * with 0 exp, adding 2000: 2000 - 400 = 1600, level 2 needs 800, so 1600 halves to 800 and
     * then to 400. At level 0 the threshold is 0, so any call raises the level to 1.
     */
    public final void addExp(int exp) {
        if (stats[5] != 49) {
            previousLevel = stats[5];
            stats[6] += exp;
            if (stats[6] >= getExpForNextLevel()) {
                stats[6] -= getExpForNextLevel();
                addLevel(1);
                while (stats[6] >= getExpForNextLevel()) {
                    stats[6] /= 2;
                }
            }

            // levelChanged is left for callers to read; when it is set, slot 4 gains 3 points per
            // level gained.
            levelChanged = previousLevel != stats[5];
            if (levelChanged) {
                addStat(4, getPendingBonus());
            }
        } else {
            // At the level cap experience keeps accumulating, but only up to getMaxExp(), which is
            // 19600.
            stats[6] += exp;
            if (stats[6] > getMaxExp()) {
                stats[6] = getMaxExp();
            }
            levelChanged = false;
        }
    }

    /**
     * Reads previousLevel, which only addExp sets, so it is meaningful right after a call that
     * changed the level; before any addExp it equals level * 3.
     */
    public final int getPendingBonus() {
        return (stats[5] - previousLevel) * 3;
    }

    public final int getStat(int index) {
        return stats[index];
    }

    private void addStat(int index, int amount) {
        stats[index] += amount;
    }

    /**
     * The move happens whenever the source stat is positive, whatever amount is. Moving into stat
     * 0 refills current HP to getMaxHp(), which reflects the new stat 0 only while slot 10 is 0.
     */
    public final void transferStat(int to, int from, int amount) {
        if (stats[from] > 0) {
            stats[to] += amount;
            stats[from] -= amount;
            if (to == 0) {
                stats[7] = getMaxHp();
            }
        }
    }

    public final int getReserve(int index) {
        return reserve[index];
    }

    private int reserveCost(int index) {
        return GameView.cardRanks[reserve[index]];
    }

    public final int getReserveCount() {
        return reserve.length;
    }

    public final int getSelectedAt(int index) {
        return selected[index];
    }

    public static int costOf(int id) {
        return GameView.cardRanks[id];
    }

    /**
     * Returns 0 whenever SolnovikGameCanvas.checkSeedB() is true, which also makes getFreeSlots
     * report every skill slot as free.
     */
    public final int getSelectedCount() {
        if (SolnovikGameCanvas.checkSeedB()) {
            return 0;
        }
        return selected.length;
    }

    /**
     * Fails with no change when index is past the end of reserve, no slot is free, the card's rank
     * in GameView.cardRanks exceeds getMaxAttackPower(), or the id is already selected. On success
     * the id moves from reserve into selected, selected is re-sorted by cardRanks and reserve is
     * re-sorted descending.
     */
    public final boolean selectReserve(int index) {
        if (index >= reserve.length || getFreeSlots() <= 0 || reserveCost(index) > getMaxAttackPower()) {
            return false;
        }
        if (selected.length != 0) {
            for (int j = 0; j < selected.length; j++) {
                if (selected[j] == reserve[index]) {
                    return false;
                }
            }
        }

        byte[] newSelected = new byte[selected.length + 1];
        System.arraycopy(selected, 0, newSelected, 0, selected.length);
        newSelected[selected.length] = reserve[index];
        ArrayUtil.sortBytesByKey(newSelected, GameView.cardRanks);
        selected = newSelected;

        reserve = ArrayUtil.removeAt(reserve, index);
        ArrayUtil.sortBytesDesc(reserve);
        return true;
    }

    /**
     * Inverse of selectReserve, with no cost or slot check; an index at or past the end is
     * ignored.
     */
    public final void deselect(int index) {
        if (index >= selected.length) {
            return;
        }
        byte[] newReserve = new byte[reserve.length + 1];
        System.arraycopy(reserve, 0, newReserve, 0, reserve.length);
        newReserve[reserve.length] = selected[index];
        reserve = newReserve;
        selected = ArrayUtil.removeAt(selected, index);
        ArrayUtil.sortBytesDesc(reserve);
    }

    public final void restoreHp() {
        stats[7] = getMaxHp();
    }

    /**
     * Current HP is clamped to the range 0 to getMaxHp().
     */
    public final void changeHp(int delta) {
        stats[7] += delta;
        if (stats[7] > getMaxHp()) {
            stats[7] = getMaxHp();
        } else if (stats[7] < 0) {
            stats[7] = 0;
        }
    }

    /**
     * Leaving level n needs n*400 experience, e.g. 2000 at level 5; both branches give 19600 at
     * level 49 and above.
     */
    public final int getExpForNextLevel() {
        if (stats[5] > 49) {
            return getMaxExp();
        }
        return expForLevel(stats[5]);
    }

    private int getMaxExp() { return expForLevel(49); }

    public static int expForLevel(int level) {
        if (level > 49) {
            level = 49;
        }
        return level * 400;
    }

    public final int getHp() {
        return stats[7];
    }

    public final boolean isFullHp() {
        if (stats[7] == getMaxHp()) {
            return true;
        }
        return false;
    }

    public final int getAttackPower() {
        if (SolnovikGameCanvas.checkSeedB()) {
            return 0;
        }
        return stats[8];
    }

    /**
     * Always false while checkSeedA() is true; otherwise compares current attack power, itself 0
     * while checkSeedB() is true, with GameView.getCardRank(id).
     */
    public final boolean canAfford(int id) {
        if (SolnovikGameCanvas.checkSeedA()) {
            return false;
        }
        if (getAttackPower() >= GameView.getCardRank(id)) {
            return true;
        }
        return false;
    }

    /**
     * Only the upper bound is enforced; removeSelected passes negative amounts here.
     */
    public final void addAttackPower(int amount) {
        stats[8] += amount;
        if (stats[8] > getMaxAttackPower()) {
            stats[8] = getMaxAttackPower();
        }
    }

    public final int getMaxHp() {
        if (stats[10] != 0) {
            return stats[10];
        }
        return maxHpOf(stats[0]);
    }

    public final int getMaxAttackPower() {
        if (stats[12] != 0) {
            return stats[12];
        }
        return maxAttackOf(stats[1]);
    }

    public final int getMaxSkillPower() {
        if (stats[13] != 0) {
            return stats[13];
        }
        return maxSkillOf(stats[2]);
    }

    /**
     * Derived from stat 2 and capped at 7; stat 2 of 44 gives 42*10/82 = 5 slots.
     */
    private int getSkillSlots() {
        int slots;
        if ((slots = (stats[2] - 2) * 10 / 82) > 7) {
            slots = 7;
        }
        return slots;
    }

    /**
     * Stat 3 of 46 gives (2116+20)/24 = 89, capped at 150.
     */
    public final int getMaxSpeed() {
        int speed;
        if ((speed = (stats[3] * stats[3] + 20) / 24) > 150) {
            speed = 150;
        }
        return speed;
    }

    /**
     * Stat 3 of 46 gives 145*5/8 = 90, capped at 99.
     */
    public final int getSpeedBonus() {
        int bonus;
        if ((bonus = (stats[3] + 99) * 5 / 8) > 99) {
            bonus = 99;
        }
        return bonus;
    }

    public final int getFreeSlots() {
        int free;
        if ((free = getSkillSlots() - getSelectedCount()) < 0) {
            free = 0;
        }
        return free;
    }

    /**
     * Ignored when the input is empty or checkSeedB() is true; otherwise the ids are appended with
     * duplicates kept, and the whole reserve is re-sorted descending.
     */
    public final void addReserve(byte[] ids) {
        if (SolnovikGameCanvas.checkSeedB()) {
            return;
        }
        if (ids.length == 0) {
            return;
        }
        byte[] newReserve = new byte[reserve.length + ids.length];
        System.arraycopy(reserve, 0, newReserve, 0, reserve.length);
        System.arraycopy(ids, 0, newReserve, reserve.length, ids.length);
        reserve = newReserve;
        ArrayUtil.sortBytesDesc(reserve);
    }

    private static int maxHpOf(int stat) {
        int hp;
        if ((hp = (stat * stat + 243) / 30) > 128) {
            hp = 128;
        }
        return hp;
    }

    /**
     * Uses integer division throughout; stat 42 gives 4242/118 = 35, plus 420/11 = 38, plus 1, so
     * 74, capped at 99.
     */
    private static int maxAttackOf(int stat) {
        int attack;
        if ((attack = stat * 101 / (stat + 76) + stat * 10 / 11 + 1) > 99) {
            attack = 99;
        }
        return attack;
    }

    /**
     * The result falls as the stat rises: 44 gives 41/13 = 3, and any stat of 73 or more gets the
     * floor of 1.
     */
    private static int maxSkillOf(int stat) {
        int skill;
        if ((skill = (85 - stat) / 13) < 1) {
            skill = 1;
        }
        return skill;
    }

    public final int getRank() {
        return stats[9];
    }

    public final int getCharacterId() {
        if (SolnovikGameCanvas.checkSeedA()) {
            return 0;
        }
        return stats[11];
    }

    /**
     * Removes only the first occurrence and does not return it to reserve; attack power drops by
     * the card's rank, and unknown ids are ignored.
     */
    public final void removeSelected(int id) {
        int index = -1;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] == id) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            byte[] newSelected = new byte[selected.length - 1];
            System.arraycopy(selected, 0, newSelected, 0, index);
            System.arraycopy(selected, index + 1, newSelected, index, selected.length - index - 1);
            selected = newSelected;
            addAttackPower(-GameView.getCardRank(id));
        }
    }
}
