/*
 * Converts between a packed card code and a rank and suit, and orders cards by rank * 4 + suit.
 */
package unnamed;

public class Card {

	public int suit, rank;
	
	public Card () {						
	}	
	public Card (int code) {
		int minor;
		
		// Codes wrap modulo 54, so 57 decodes like 3: rank 0, suit 3. Codes 48 to 51 give rank 13,
		// which toCode maps back to 48 to 51.
		if ((minor = code % 54) < 48) {
			rank = minor >> 2;
			suit = minor & 3;
		}
		else if (minor < 52) {
			rank = 13;
			suit = minor & 3;
		}
		else if (minor == 52) {
			rank = 15;
			suit = 4;
		}		
		else if (minor == 53) {
			rank = 16;
			suit = 5;
		}		
	}
	public final byte toCode () {
		if (rank == 15) return 52;
		if (rank == 16) return 53;
		
		if (rank == 13) return (byte) ((rank - 1) * 4 + suit);
		return (byte) (rank * 4 + suit);
	}
	public static boolean isLower (Card a, Card b) {
		int aCode = a.rank * 4 + a.suit;
		int bCode = b.rank * 4 + b.suit;
		if (aCode < bCode) return true;
		else return false;		
	}
}
