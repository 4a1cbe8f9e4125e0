/*
 * Builds a search tree that splits a card array into moves. Each node tries the move types allowed
 * by StrategyHolder.level, and each move found becomes a child node holding the remaining cards at
 * depth + 1. A node with no move is a leaf whose leftover cards become its candidates through
 * toRuns. score then walks the tree, storing each node's best child index in counter and that
 * child's score in size, and createRuns follows those indices to return one move list.
 */
package unnamed;

import java.util.Vector;

public final class MoveNode extends PatternSolver {
	/**
	 * Expansion runs inside the constructor, so building the root builds the whole tree
	 * recursively; an exception is printed and leaves the node with whatever children it had so
	 * far.
	 */
	public MoveNode(int[] cards, int treeDepth, RunEntry incomingRun) {
		try {
			current = cards;
			depth = treeDepth;
			lastRun = incomingRun;
			expand();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private MoveNode childAt(int index) {
		return (MoveNode) runs.elementAt(index);
	}

	/**
	 * The call order fixes the order of children in runs, which decides ties in updateBest.
	 */
	private void expand() {
		findFourOfAKind(current);
		addMoveType(7);
		addMoveType(8);
		// Type 9 is tried only when the level is outside the nine listed values and fewer than 25
		// cards remain.
		if (!((StrategyHolder.level == 0) || (StrategyHolder.level == 1)
				|| (StrategyHolder.level == 2) || (StrategyHolder.level == 10)
				|| (StrategyHolder.level == 11) || (StrategyHolder.level == 12)
				|| (StrategyHolder.level == 20) || (StrategyHolder.level == 21) || (StrategyHolder.level == 22))
				&& (current.length < 25)) {
			addMoveType(9);
		}
		// Levels 20, 21 and 22 skip types 10, 11 and 12.
		if ((StrategyHolder.level != 20) && (StrategyHolder.level != 21) && (StrategyHolder.level != 22)) {
			addMoveType(10);
			addMoveType(11);
			addMoveType(12);
		}
		addMoveType(3);
		addMoveType(4);
		addMoveType(13);
		// no move could be split off: this node is a leaf
		if (runs.size() == 0) {
			complete = true;
			candidates = appendAll(toRuns(current), candidates);
		}
		// The card array is dropped once expansion ends, so nothing may read current after the
		// constructor returns.
		current = null;
	}

	/**
	 * For addMoves, the second argument is copies per rank, the third is the shortest run and the
	 * flag goes to windowRuns. Types with no case add nothing.
	 */
	private void addMoveType(int type) {
		switch (type) {
			case 0:
				addMoves(type, 1, 1, false);
				break;
			case 1:
				addMoves(type, 2, 1, false);
				break;
			case 2:
				addMoves(type, 3, 1, false);
				break;
			case 3:
				addTripleMoves(type);
				break;
			case 12:
				addTripleMoves(type);
				break;
			case 13:
				addAirplaneMoves(type);
				break;
			case 4:
				addAirplaneMoves(type);
				break;
			case 7:
				addMoves(type, 8, 1, false);
				addMoves(type, 7, 1, false);
				addMoves(type, 6, 1, false);
				addMoves(type, 5, 1, false);
				addMoves(type, 4, 1, false);
				break;
			case 8:
				addRocketMove(type);
				break;
			case 9:
				addMoves(type, 1, 5, true);
				break;
			case 10:
				addMoves(type, 2, 3, true);
				break;
			case 11:
				addMoves(type, 3, 2, true);
				break;
		}
	}

	private void findFourOfAKind(int[] cards) {
		if (cards.length < 4) {
			return;
		}
		int[] fourInfo = new int[cards.length * 2];
		for (int i = 0; i < cards.length - 3; ++i) {
			if (cards[i] == cards[i + 3]) {
				fourInfo[0] = cards[i];
				fourInfo[1] = 4;
				i += 3;
			}
		}

	}

	/**
	 * rowValues turns each pair from windowRuns into one move of groupSize copies per value.
	 * collectMoves rebuilds results from the lastRun of every child added so far, and a move
	 * already among them is counted in total instead of gaining a child.
	 */
	private void addMoves(int type, int groupSize, int minLength, boolean consecutive) {
		int[] groups = ArrayUtil.findGroups(current, groupSize);
		int[] pairs;
		if ((pairs = windowRuns(groups, minLength, consecutive)).length != 0) {
			for (int j = 0; j < pairs.length; j += 2) {
				int[] move = rowValues(pairs[j], pairs[j + 1], groupSize);
				int[] remaining = ArrayUtil.removeValues(current, move);

				RunEntry run = new RunEntry(type, move[0], move.length, 0L);

				collectMoves(false);

				if (!containsRun(results, run)) {
					runs.addElement(new MoveNode(remaining, depth + 1, run));
				} else {
					total += 1;
				}
			}
		}
	}

	/**
	 * Takes the first two cards as one move only when the second one is 15; this path makes no
	 * duplicate check.
	 */
	private void addRocketMove(int type) {
		if (current.length < 2) {
			return;
		}
		if (current[1] != 15) {
			return;
		}

		int[] move = new int[2];
		System.arraycopy(current, 0, move, 0, move.length);
		int[] remaining = ArrayUtil.removeValues(current, move);

		RunEntry run = new RunEntry(type, move[0], move.length, 0L);

		runs.addElement(new MoveNode(remaining, depth + 1, run));
	}

	/**
	 * Type 13 needs a window of at least two consecutive triples, while type 4 takes single
	 * triples. For each window, given as top value and count, every choice of count single cards
	 * from the pool becomes a move of count triples counting down from the top value, followed by
	 * one chosen card each.
	 */
	private void addAirplaneMoves(int type) {
		try {
			int[] groups = ArrayUtil.findGroups(current, 3);
			int[] airplanes;
			if (type == 13) {
				airplanes = windowRuns(groups, 2, true);
			} else {
				airplanes = windowRuns(groups, 1, false);
			}
			if (airplanes.length != 0) {
				for (int k = 0; k < airplanes.length; k += 2) {
					int[] pool;
					if ((pool = ArrayUtil.selectExcluding(current, 1, airplanes[k], airplanes[k + 1])).length >= airplanes[k + 1]) {
						int combos = binomial(pool.length, airplanes[k + 1]);
						solutions = new int[combos][airplanes[k + 1]];
						int[] selected = new int[airplanes[k + 1]];
						rowIndex = 0;
						enumerate(pool, pool.length, airplanes[k + 1], selected);
						for (int q = 0; q < combos; q++) {
							int[] airplaneMove = new int[airplanes[k + 1] * 4];
							// Example: top value 9, count 2 and chosen cards 3 and 5 give key 9 +
							// (8 << 5) + (3 << 10) + (5 << 15) = 167177.
							long key = 0L;
							for (int z = 0; z < airplanes[k + 1]; z++) {
								airplaneMove[z * 3 + 0] = airplanes[k] - z;
								airplaneMove[z * 3 + 1] = airplanes[k] - z;
								airplaneMove[z * 3 + 2] = airplanes[k] - z;
								airplaneMove[airplanes[k + 1] * 3 + z * 1 + 0] = solutions[q][z];

								// packs triple ranks and kickers into the move key, 5 bits each
								key += ((long) (airplanes[k] - z) << 5 * z) + ((long) solutions[q][z] << 5 * (z + airplanes[k + 1]));
							}
							int[] move = ArrayUtil.sortIntsDesc(airplaneMove);
							int[] remaining = ArrayUtil.removeValues(current, move);
							try {
								RunEntry run = new RunEntry(type, airplanes[k], move.length, key);

								collectMoves(false);

								if (!containsRun(results, run))
									runs.addElement(new MoveNode(remaining, depth + 1, run));
								else {
									total += 1;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the scheme of addAirplaneMoves with pairs as the extra cards: selectExcluding is
	 * asked for pairs, each chosen value is written twice, and a move holds count * 5 cards. Type
	 * 12 needs at least two consecutive triples, type 3 takes single triples.
	 */
	private void addTripleMoves(int type) {
		try {
			int[] groups = ArrayUtil.findGroups(current, 3);
			int[] moves;
			if (type == 12) {
				moves = windowRuns(groups, 2, true);
			} else {
				moves = windowRuns(groups, 1, false);
			}
			if (moves.length != 0) {
				for (int k = 0; k < moves.length; k += 2) {
					int[] pool;
					if ((pool = ArrayUtil.selectExcluding(current, 2, moves[k], moves[k + 1])).length >= moves[k + 1]) {
						int combos = binomial(pool.length, moves[k + 1]);
						solutions = new int[combos][moves[k + 1]];
						int[] selected = new int[moves[k + 1]];
						rowIndex = 0;
						enumerate(pool, pool.length, moves[k + 1], selected);
						for (int q = 0; q < combos; q++) {
							int[] move = new int[moves[k + 1] * 5];
							long key = 0L;
							for (int z = 0; z < moves[k + 1]; z++) {
								move[z * 3 + 0] = moves[k] - z;
								move[z * 3 + 1] = moves[k] - z;
								move[z * 3 + 2] = moves[k] - z;
								// Pairs start after the count * 3 triple slots; with count 2 they
								// fill slots 6 to 9.
								move[moves[k + 1] * 3 + z * 2 + 0] = solutions[q][z];
								move[moves[k + 1] * 3 + z * 2 + 1] = solutions[q][z];

								// packs triple ranks and kicker pairs into the move key, 5 bits each
								key += ((long) (moves[k] - z) << 5 * z) + ((long) solutions[q][z] << 5 * (z + moves[k + 1]));
							}
							int[] sortedMove = ArrayUtil.sortIntsDesc(move);
							int[] remaining = ArrayUtil.removeValues(current, sortedMove);
							try {
								RunEntry run = new RunEntry(type, moves[k], sortedMove.length, key);

								collectMoves(false);

								if (!containsRun(results, run))
									runs.addElement(new MoveNode(remaining, depth + 1, run));
								else {
									total += 1;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the child at counter down to a leaf, collecting each node's candidates and lastRun.
	 * The root adds no lastRun. counter is set only by updateBest, so score() must run
	 * first.
	 */
	public final Vector createRuns() {
		Vector next = new Vector();
		if (!complete) {
			MoveNode child = childAt(counter);
			next = child.createRuns();
		}
		Vector all = appendAll(candidates, next);
		if (depth != 0) {
			all.addElement(lastRun);
		}
		return all;
	}

	/**
	 * Only a strictly higher score replaces the best, so the earliest child wins a tie; size is
	 * not reset here, so it keeps the highest score seen across calls.
	 */
	private void updateBest() {
		for (int i = 0; i < runs.size(); i++) {
			int score = childAt(i).score();
			if (score > size) {
				counter = i;
				size = score;
			}
		}
	}

	/**
	 * A leaf scores its own lastRun plus its candidates. An inner node also adds its best child's
	 * score, and the root leaves out lastRun; for example, lastRun 5, candidates 0 and best child
	 * 12 give 17.
	 */
	public final int score() {
		int candidateScore = sumScore(candidates);
		if (complete) {
			return Scoring.baseScore(lastRun) + candidateScore;
		}
		updateBest();
		if (depth == 0) {
			return size + candidateScore;
		}
		return Scoring.baseScore(lastRun) + size + candidateScore;
	}

	/**
	 * Returns the lastRun of every descendant, plus this node's own when includeLast is true, and
	 * overwrites the results field of each node it visits.
	 */
	private Vector collectMoves(boolean includeLast) {
		results = new Vector();
		if (includeLast) {
			results.addElement(lastRun);
		}
		for (int i = 0; i < runs.size(); i++) {
			MoveNode node = childAt(i);
			Vector child = node.collectMoves(true);
			results = appendAll(child, results);
		}
		return results;
	}

	private static int sumScore(Vector runs) {
		int result = 0;
		for (int i = 0; i < runs.size(); i++) {
			RunEntry run = (RunEntry) runs.elementAt(i);
			int score = Scoring.baseScore(run);
			result += score;
		}
		return result;
	}
}
