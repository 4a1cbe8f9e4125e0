/*
 * Searches a hand for a group of equal card values to play, scoring each choice by building a
 * StrategyHolder on the remaining cards and adding 50. The best score, holder and group are kept
 * in the inherited bestScore, bestHolder and bestCards, so search can run first and solve with
 * skipSearch set then only finishes that result. expandPattern rebuilds a run entry as a list of
 * card values.
 */
package unnamed;

public final class ComboSolver extends MatchBase {

    public ComboSolver(Card[] cards, int mode, int level, int NO_SCORE,
            HandClassifier classifier, CardGroup owner) {
        super(cards, mode, level, NO_SCORE, classifier, owner);
        reset();
    }

    /**
     * Builds runs.length values from the run's type, returning null for unlisted types. Type 9
     * with value 10 and length 3 gives {10, 9, 8}, type 10 with length 4 gives {10, 10, 9, 9}, and
     * type 11 steps down every three entries.
     */
    public final int[] expandPattern(RunEntry runs) {
        int[] res = null;
        switch (runs.type) {
            case 0:
            case 1:
            case 2:
            case 7:
                res = new int[runs.length];
                for (int i = 0; i < runs.length; i++) {
                    res[i] = runs.value;
                }
                break;
            case 8:
                res = new int[runs.length];
                for (int i = 0; i < runs.length; i++) {
                    res[i] = i < 2 ? 16 : 15;
                }
                break;
            case 9:
                res = new int[runs.length];
                for (int i = 0; i < res.length; i++) {
                    res[i] = runs.value - i;
                }
                break;
            case 10:
                res = new int[runs.length];
                for (int i = 0; i < res.length; i++) {
                    res[i] = runs.value - i / 2;
                }
                break;
            case 11:
                res = new int[runs.length];
                for (int i = 0; i < res.length; i++) {
                    res[i] = runs.value - i / 3;
                }
                break;
            case 3:
            case 12: {
                // The first half of the unpacked values are triple values and the second half pair
                // values; with {12, 11, 4, 3} and length 10, triples fill slots 0-5, pairs fill
                // 6-9, and the sort gives {12, 12, 12, 11, 11, 11, 4, 4, 3, 3}.
                int[] bv = runs.unpackBits(5);
                res = new int[runs.length];
                for (int i = 0; i < bv.length / 2; i++) {
                    res[i * 3 + 0] = bv[i];
                    res[i * 3 + 1] = bv[i];
                    res[i * 3 + 2] = bv[i];
                    res[bv.length * 3 / 2 + i * 2 + 0] = bv[i + bv.length / 2];
                    res[bv.length * 3 / 2 + i * 2 + 1] = bv[i + bv.length / 2];
                }
                ArrayUtil.sortIntsDesc(res);
            }
            break;
            default:
        }
        return res;
    }

    public final boolean solve(byte[] handTypes, boolean skipSearch) {
        try {
            // With skipSearch set, only the best choice already recorded, for example by search,
            // is finished.
            if (!skipSearch && cards.length >= 4) {
                if (cards[3] == 15) {
                    int[] bf = new int[4];
                    System.arraycopy(cards, 0, bf, 0, bf.length);
                    int[] ss = ArrayUtil.removeValues(cards, bf);
                    StrategyHolder holder = new StrategyHolder(ss, mode,
                            level);
                    int score = holder.getScore() + 50;
                    if (score > bestScore) {
                        bestScore = score;
                        bestHolder = holder;
                        bestCards = bf;
                    }
                }
                // Each entry counts the cards sharing its value, itself included; {9, 9, 9, 5}
                // gives {3, 3, 3, 1}.
                int[] freqs = new int[cards.length];
                for (int i = 0; i < cards.length; i++) {
                    freqs[i]++;
                    for (int j = i + 1; j < cards.length; j++) {
                        if (cards[i] == cards[j]) {
                            freqs[i]++;
                            freqs[j]++;
                        }
                    }
                }
                lastValue = -1;
                for (int i = 0; i < freqs.length; i++) {
                    // lastValue makes each run of equal values be tried once, from its first
                    // index.
                    if (freqs[i] >= handTypes[2] && lastValue != cards[i]) {
                        lastValue = cards[i];
                        // With handTypes[2] = 2, handTypes[1] = 7 and three 9s, only j = 2 is
                        // tried; four 5s skip 2 and 3 and try only j = 4.
                        for (int j = handTypes[2]; j <= freqs[i]; j++) {
                            // At exactly the minimum count, the value must exceed handTypes[1].
                            // Larger counts are accepted whatever their value, if they are bombs.
                            if (j == handTypes[2] && cards[i] <= handTypes[1] || j > handTypes[2] && j < 4) {
                                continue;
                            }
                            int[] bf = new int[j];
                            // The copy takes j consecutive entries from index i, so it holds equal
                            // values only while cards keeps equal values next to each other.
                            System.arraycopy(cards, i, bf, 0, bf.length);
                            int[] ss = ArrayUtil.removeValues(cards, bf);
                            StrategyHolder holder = new StrategyHolder(ss,
                                    mode, level);
                            int score = holder.getScore() + 50;
                            if (score > bestScore) {
                                bestScore = score;
                                bestHolder = holder;
                                bestCards = bf;
                            }
                        }
                    }
                }
            }
            if (bestHolder == null) {
                return false;
            }
            // true skips rescoring, since getScore already ran on this holder when it was chosen.
            bestResult = bestHolder.getResult(true);
            expanded = classifyCards(bestCards);
            // Once its result is taken the holder is dropped, so a later solve with skipSearch and
            // no new search returns false.
            bestHolder = null;
            System.gc();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void search(boolean isBombLeading) {
        // Only groups of four or more are tried here, whatever their value.
        if (isBombLeading || cards.length < 4) {
            return;
        }
        if (cards[3] == 15) {
            int[] bf = new int[4];
            System.arraycopy(cards, 0, bf, 0, bf.length);
            int[] ss = ArrayUtil.removeValues(cards, bf);
            StrategyHolder holder = new StrategyHolder(ss, mode, level);
            int score = holder.getScore() + 50;
            if (score > bestScore) {
                bestScore = score;
                bestHolder = holder;
                bestCards = bf;
            }
        }
        int[] freqs = new int[cards.length];
        for (int i = 0; i < cards.length; i++) {
            freqs[i]++;
            for (int j = i + 1; j < cards.length; j++) {
                if (cards[i] == cards[j]) {
                    freqs[i]++;
                    freqs[j]++;
                }
            }
        }
        lastValue = -1;
        for (int i = 0; i < freqs.length; i++) {
            if (freqs[i] >= 4 && lastValue != cards[i]) {
                lastValue = cards[i];
                for (int j = 4; j <= freqs[i]; j++) {
                    int[] bf = new int[j];
                    System.arraycopy(cards, i, bf, 0, bf.length);
                    int[] ss = ArrayUtil.removeValues(cards, bf);
                    StrategyHolder holder = new StrategyHolder(ss, mode,
                            level);
                    int score = holder.getScore() + 50;
                    if (score > bestScore) {
                        bestScore = score;
                        bestHolder = holder;
                        bestCards = bf;
                    }
                }
            }
        }
    }

}
