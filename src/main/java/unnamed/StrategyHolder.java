/*
 * Wraps one move solver for a hand: type 0 builds a MoveNode and any other type a MoveNode2, while
 * the difficulty goes into the static level shared by every holder, so the last one built sets it.
 */
package unnamed;

import java.util.Vector;

public final class StrategyHolder {

    public PatternSolver strategy;

    public static int level;

    public StrategyHolder(int[] hand, int strategyType, int difficulty) {
        level = difficulty;
        try {
            switch (strategyType) {
                case 0:
                    strategy = new MoveNode(hand, 0, null);
                    break;
                case 1:
                    strategy = new MoveNode2(hand, 0, null);
                    break;
                default:
                    strategy = new MoveNode2(hand, 0, null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass true when getScore has already run, so the solver is not scored twice.
     */
    public final Vector getResult(boolean scored) {
        if (!scored) {
            strategy.score();
        }
        return strategy.createRuns();
    }

    public final int getScore() {
        return strategy.score();
    }

}
