/*
 * Shape tests and a comparison for combinations encoded as three bytes { type, rank, card count }.
 * The tests read a rank list sorted in descending order, highest first, and index it at the
 * positions each shape needs. Subclasses build codes from these tests, and isBetter compares two
 * such codes.
 */
package unnamed;

public abstract class HandClassifier {
	
	public abstract byte[] encode (int[] ranks);
	
	public static void fillCode (byte[] code, byte type, int[] ranks) {
		code[0] = type;
		code[1] = (byte)ranks[0];
		code[2] = (byte)ranks.length;				
	}
	public static void fillCodeAt (byte[] code, byte type, int index, int[] ranks) {
		code[0] = type;
		code[1] = (byte)ranks[index];
		code[2] = (byte)ranks.length;						
	}	
	
	public static boolean isStraight (int[] r) {
		// Ranks of 13 and above cannot start a straight. Otherwise each rank must be exactly one
		// above the next, as in [7,6,5,4,3].
		if (r[0] >= 13) return false;
		boolean isStraight = true;
		for (int i = 0; i < r.length - 1; i ++)
			if (r[i] != r[i+1] + 1) isStraight = false;
		return isStraight;		
	}
	public static boolean isPair (int[] r) {
		if (r[0] == r[1]) return true;
		else return false;		
	}
	public static boolean isPairRun (int[] r) {
		if (r[0] >= 13) return false;
		boolean isPairRun = true;
		// Steps two at a time, checking that each pair is equal and one above the next pair, so
		// [5,5,4,4,3,3] passes.
		for (int i = 0; i < r.length - 2; i += 2) {
			if (r[i] != r[i + 1]) isPairRun = false;
			if (r[i] != r[i + 2] + 1) isPairRun = false;
			if (r[i + 2] != r[i + 3]) isPairRun = false;			
		}
		return isPairRun;
	}
	public static boolean isTriple (int[] r) {
		if (r[0] == r[2]) return true;
		else return false;		
	}
	public static boolean isTripleRun (int[] r) {
		if (r[0] >= 13) return false;
		boolean isTripleRun = true;
		for (int i = 0; i < r.length - 3; i += 3) {
			if (r[i] != r[i + 2]) isTripleRun = false;
			if (r[i + 2] != r[i + 3] + 1) isTripleRun = false;
			if (r[i + 3] != r[i + 5]) isTripleRun = false;			
		}
		return isTripleRun;		
	}	
	public static boolean isSameRank (int[] r) {
		if (r[0] == r[r.length - 1]) return true;
		else return false;		
	}
	public static boolean isFullHouse (int[] r) {
		// Accepts both sorted shapes, [7,7,7,4,4] and [9,9,4,4,4].
		if (r[0] == r[1] && r[3] == r[4]) {
			if ((r[1] == r[2]) || (r[2] == r[3])) return true;
		}
		return false;		
	}
		
	public final int locateTriple (int[] r) {
		return locateTripleIndex(r);
	}	
	public final int locateTripleIndex (int[] r) {
		int[] checked = new int[r.length];
		// counter starts at the card count and gains 2 per equal pair. With k triples and k pairs,
		// each triple gives 3 pairs and each pair 1, so the total is 5k + 8k = 13k; 10 such cards
		// give 26, which passes the % 13 test.
		int counter = r.length;
		for (int i = 0; i < r.length; i ++) {
			checked[i] ++;
			for (int j = i + 1; j < r.length; j ++) 
				if (r[i] == r[j]) {
					checked[i] ++;
					checked[j] ++;
					counter += 2;
				}
		}
		if (counter % 13 != 0) return -1;

		int[] tripleIndex = new int[r.length / 5];
		int t = 0;
		for (int i = 0; i < r.length; i ++) {
			if (checked[i] == 3) {
				tripleIndex[t] = i;
				// Jumps past the rest of the triple, so each triple is recorded once, by its first
				// index.
				i += 2;
				t ++;
			}
		}
		int[] tripleRank = new int[tripleIndex.length];
		for (int i = 0; i < tripleRank.length; i ++)
			tripleRank[i] = r[tripleIndex[i]];
		
		// The triple ranks must be consecutive and descending; the returned index is that of the
		// highest triple.
		if (isStraight(tripleRank)) return tripleIndex[0];
		else return -1;
	}
	
	public static boolean isBetter (byte[] c, byte[] card) {
		boolean isBetter = false;
		// Type 120 marks no combination, so such a code never wins. Otherwise c wins if it is type
		// 8; if card is type 120; if both share type and length and c ranks higher; if both are
		// type 7 and c is longer; or if c is type 7 and card is any type but 8.
		if (c[0] == 120) return false;
		
		if ((c[0] == 8 || card[0] == 120) ||					  
			(c[0] == card[0] && (
				(c[2] == card[2] && c[1] > card[1]) ||
				(c[2] > card[2] && c[0] == 7)					  				
				) 
			) || 
			(c[0] != card[0] && card[0] != 8 && c[0] == 7)
				) isBetter = true;
		return isBetter;		
	}	
}
