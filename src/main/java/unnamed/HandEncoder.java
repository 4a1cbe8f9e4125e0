/*
 * Maps a descending rank list to its { type, rank, card count } code according to the card count.
 * The shapes are tried in a fixed order and the first match wins. Lists that match nothing,
 * including empty ones, keep type 120.
 */
package unnamed;

public final class HandEncoder extends HandClassifier {

	/**
	 * Encodes the ranks to { type, rank, length }.
	 * The type stays 120 when the ranks form no combination.
	 */
	public final byte[] encode (int[] ranks) {
		int cardCount;
		byte[] code = new byte [] { 120, 0, 0 }; 
		
		switch (cardCount = ranks.length) {
		case 0:
			break;
		case 1: 
			fillCode(code, (byte) 0, ranks); 
			break;
		case 2: 
			if (isPair(ranks)) fillCode(code, (byte) 1, ranks); 
			break;
		case 3: 
			if (isTriple(ranks)) fillCode(code, (byte) 2, ranks); 
			break;
		case 4:
			// For four cards, isSpecialQuad requires the fourth-highest rank to be 15, so in a
			// descending list all four are 15 or higher.
			if (isSameRank(ranks)) 
				fillCode(code, (byte) 7, ranks);
			else if (isSpecialQuad(ranks)) 
				fillCode(code, (byte) 8, ranks);		
			break;
		case 5:
			if (isSameRank(ranks)) 
				fillCode(code, (byte) 7, ranks);
			else if (isStraight(ranks)) 
				fillCode(code, (byte) 9, ranks);
			else if (isFullHouse(ranks)) 
				fillCodeAt(code, (byte) 3, 2, ranks);		
			break;
		case 6:
			if (isSameRank(ranks)) 
				fillCode(code, (byte) 7, ranks);
			else if (isStraight(ranks)) 
				fillCode(code, (byte) 9, ranks);
			else if (isPairRun(ranks)) 
				fillCode(code, (byte) 10, ranks);			
			else if (isTripleRun(ranks)) 
				fillCode(code, (byte) 11, ranks);
			break;
		case 7:
			if (isSameRank(ranks)) 
				fillCode(code, (byte) 7, ranks);
			else if (isStraight(ranks)) 
				fillCode(code, (byte) 9, ranks);
			break;
		case 8:
			if (isSameRank(ranks)) 
				fillCode(code, (byte) 7, ranks);
			else if (isStraight(ranks)) 
				fillCode(code, (byte) 9, ranks);
			else if (isPairRun(ranks)) 
				fillCode(code, (byte) 10, ranks);
			break;
		default:
			if (isStraight(ranks)) 
				fillCode(code, (byte) 9, ranks);
			else {
				// Past eight cards, each shape is tried only for lengths it can fill. Pair runs
				// need an even count, triple runs a multiple of 3, and triples with pairs a
				// multiple of 5; that last code takes the highest triple's rank from locateTriple.
				if ((cardCount&1) == 0 && isPairRun(ranks)) 
					fillCode(code, (byte) 10, ranks);
				else if (cardCount % 3 == 0 && isTripleRun(ranks)) 
					fillCode(code, (byte) 11, ranks);
				else if (cardCount % 5 == 0) {
					int tripleIndex = locateTriple(ranks);
					if (tripleIndex != -1) 
						fillCodeAt(code, (byte) 12, tripleIndex, ranks);
				}
			}
		}
		return code;
	}
	
	private static boolean isSpecialQuad (int[] r) {
		if (r[3] == 15) return true;
		else return false;		
	}
}
