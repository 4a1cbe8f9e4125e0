/*
 * Classifies an array of card values into a three-byte code. encode picks a branch by card count,
 * runs pattern tests in a fixed order, and the first test that passes writes a type code through
 * fillCode or fillCodeAt. The private helpers count equal-value pairs across the array, and
 * weightOfRepeats and searchTripletIndex turn that count into a measure of the hand's shape.
 */
package unnamed;

public final class PatternClassifier extends HandClassifier {

	public final byte[] encode(int[] cardValues) {
		// Returned unchanged when no fill call runs, which happens for 0 cards or when no test
		// matches.
		byte[] runEntry = new byte[] { 120, 0, 0 };
		int cardCount = cardValues.length;
		switch (cardCount) {
		case 0:
			break;
		case 1:
			fillCode(runEntry, (byte) 0, cardValues);
			break;
		case 2:
			if (isPair(cardValues)) {
				fillCode(runEntry, (byte) 1, cardValues);
			} else if (isSecondFifteen(cardValues)) {
				// Type 8 is scored at a fixed 9999 by Scoring.baseScore, whatever the level.
				fillCode(runEntry, (byte) 8, cardValues);
			}
			break;
		case 3:
			if (isTriple(cardValues)) {
				fillCode(runEntry, (byte) 2, cardValues);
			}
			break;
		case 4:
			// Four equal values also satisfy isTripleWithOne, so the order of these two tests
			// decides which code such a set gets.
			if (isSameRank(cardValues)) {
	            fillCode(runEntry, (byte) 7, cardValues);
	        } else if (isTripleWithOne(cardValues)) {
                // Position 1 lies inside the three equal values in both layouts isTripleWithOne
                // accepts, {3,3,3,7} and {3,7,7,7}.
                fillCodeAt(runEntry, (byte) 4, 1, cardValues);
            }
			break;
		case 5:
            if (isStraight(cardValues)) {
                fillCode(runEntry, (byte) 9, cardValues);
            } else if (isFullHouse(cardValues)) {
                // In an ordered 3+2 set, position 2 is inside the triple, e.g. {4,4,4,9,9} or
                // {4,4,9,9,9}.
                fillCodeAt(runEntry, (byte) 3, 2, cardValues);
            }
            break;
		case 6:
            if (isStraight(cardValues)) {
                fillCode(runEntry, (byte) 9, cardValues);
            } else if (isPairRun(cardValues)) {
                fillCode(runEntry, (byte) 10, cardValues);
            } else if (isTripleRun(cardValues)) {
                fillCode(runEntry, (byte) 11, cardValues);
            } else if (isFourWithTwo(cardValues)) {
                // The three layouts isFourWithTwo accepts put the four at positions 0-3, 1-4 or
                // 2-5, so position 2 always falls in the four.
                fillCodeAt(runEntry, (byte) 5, 2, cardValues);
            }
			break;
		case 7:
			if (isStraight(cardValues)) {
	            fillCode(runEntry, (byte) 9, cardValues);
	        }
			break;
		case 8: {
			if (isStraight(cardValues)) {
				fillCode(runEntry, (byte) 9, cardValues);
			} else if (isPairRun(cardValues)) {
                fillCode(runEntry, (byte) 10, cardValues);
			} else {
				// Tried before findMatchIndex: two triples with two singles weigh 20 on 8 cards,
				// while findMatchIndex needs exactly 24.
				int pos = findTriplet(cardValues);
				if (pos != -1) {
					fillCodeAt(runEntry, (byte) 13, pos, cardValues);
				} else {
					// For example {3,3,3,3,5,5,9,9} weighs 8+2*(6+1+1)=24 and gives index 0.
					int begin = findMatchIndex(cardValues);
					if (begin != -1) {
						fillCodeAt(runEntry, (byte) 6, begin, cardValues);
					}
				}
			}
        }
		break;
		default: {
			// straight
			if (isStraight(cardValues)) {
				fillCode(runEntry, (byte) 9, cardValues);
			}
			// pair straight check
			else if ((cardCount & 1) == 0 && isPairRun(cardValues)) {
                fillCode(runEntry, (byte) 10, cardValues);
			} else if (cardCount % 3 == 0 && isTripleRun(cardValues)) {
					fillCode(runEntry, (byte) 11, cardValues);
			} else {
				int pos;
				// Multiples of 4 go to the triplet search and multiples of 5 to locateTriple; a
				// count such as 20 qualifies for both and takes the first that matches.
				if ((cardCount & 3) == 0 && (pos = findTriplet(cardValues)) != -1) {
					fillCodeAt(runEntry, (byte) 13, pos, cardValues);
				} else if (cardCount % 5 == 0 && (pos = locateTriple(cardValues)) != -1) {
					fillCodeAt(runEntry, (byte) 12, pos, cardValues);
				}
			}

			break;
		}

		}
		return runEntry;
	}

	private static boolean isSecondFifteen(int[] cardValues) {
		return cardValues[1] == 15;
	}
	
	private static boolean isTripleWithOne(int[] cardValues) {
        return (cardValues[0] == cardValues[2]) || (cardValues[1] == cardValues[3]);
    }

	private int findTriplet(int[] vals) {
		return searchTripletIndex(vals);
	}

	/**
	 * Returns the index of the first value seen three times when the values of
	 * all such triples form a straight, otherwise -1.
	 */
	private int searchTripletIndex(int[] vals) {
		// After the double loop, counter[i] is how often vals[i] occurs in the whole array, since
		// each equal pair raises both ends; a value at three positions gets 3 at each.
		final int[] counter = new int[vals.length];
		int cardCount = vals.length;
		int index1 = 0;
		int index2 = 0;
		int value = 0;
		int other = 0;
		for (int index = 0; index < vals.length; ++index) {
			value = vals[index];
			++counter[index];
			for (index1 = index + 1; index1 < vals.length; ++index1) {
				other = vals[index1];
				if (value == other) {
					++counter[index];
					++counter[index1];
					// cardCount ends as the length plus 2 per equal pair; k triples with k singles
					// on 4k cards give 4k+6k=10k, e.g. {3,3,3,4,4,4,7,9} gives 8+12=20.
					cardCount += 2;
				}
			}
		}
		/**
		 * add up card should be multiple of 10
		 */
		if (cardCount % 10 == 0) {
			// One slot per expected triple: 8 cards hold 2 and 12 cards hold 3.
			final int[] indice = new int[vals.length / 4];
			for (index1 = index2 = 0; index1 < vals.length; ++index1) {
				if (counter[index1] == 3) {
					indice[index2] = index1;
					// Skips the next two positions so a triple stored side by side is recorded
					// once, at its first index; the example above yields {0,3}.
					index1 += 2;
					++index2;
				}
			}
			final int[] tripleRank = new int[indice.length];
			for (index1 = 0; index1 < tripleRank.length; ++index1) {
				tripleRank[index1] = vals[indice[index1]];
			}
			// In the example the ranks {3,4} are tested, and 0 is returned if isStraight accepts
			// them.
			return isStraight(tripleRank) ? indice[0] : -1;
		}
		return -1;
	}

	private static boolean isFourWithTwo(int[] vals) {
		return ((vals[1] == vals[4]) || ((vals[0] == vals[3]) && (vals[4] != vals[5]))
				|| ((vals[2] == vals[5]) && (vals[0] != vals[1]))) ? true : false;
	}

	private int findMatchIndex(int[] vals) {
		// With weight 24, returns where the four equal values start: {5,5,6,6,6,6,9,9} gives 2,
		// and {3,3,5,5,9,9,9,9} gives 4 because neither earlier check holds.
		return weightOfRepeats(vals) != 24 ? -1 : (vals[0] == vals[3] ? 0 : (vals[2] == vals[5] ? 2 : 4));
	}

	/**
	 * Same total as searchTripletIndex but without per-position counts: the length plus 2 for
	 * every pair of positions holding equal values.
	 */
	private static int weightOfRepeats(int[] vals) {
		int cardCount = vals.length;
		int index1 = 0;
		int value = 0;
		int other = 0;
		for (int index = 0; index < vals.length; ++index) {
			value = vals[index];
			for (index1 = index + 1; index1 < vals.length; ++index1) {
				other = vals[index1];
				if (value == other) {
					cardCount += 2;
				}
			}
		}
		return cardCount;
	}
}
