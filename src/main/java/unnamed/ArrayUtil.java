/*
 * Static helpers over int and byte arrays, strings and numbers, with one shared Random. The sort
 * helpers reorder in place and return the same array. findGroups, findSequences and
 * selectExcluding read arrays sorted in descending order, where equal values sit next to each
 * other. removeValues strips a descending sublist from a descending list.
 */
package unnamed;

import java.util.Random;

public final class ArrayUtil {
	
	private static Random random = new Random();
	
	public static int randomBelow (int n) {		
		// Takes the absolute value of a random int and reduces it modulo n.
		return Math.abs(random.nextInt()) % n;	
	}
	public static int randomCentered (int n) {		
		// Subtracts n / 2 from randomBelow, so n = 6 moves 0..5 to -3..2.
		return randomBelow(n) - n / 2;
	}
	public static int baseCharacterId (int characterId) {
		if (characterId == 40 || characterId == 41) return 5;
	  	if (characterId == 42) return 13;
	  	if (characterId == 43) return 1;
	  	if (characterId == 44) return 0;
	  	return characterId;
	}
	public static String padTwoDigits (int n) {
		// 7 gives "07", while 12 stays "12".
		if (n < 10) return "0" + n;
		else return "" + n;
	}
	public static String replaceFirst (String theString, String pattern, String newPattern) {
		String res = theString;
		// Matches the pattern literally with indexOf, not as a regular expression: ("a|b|c", "|",
		// "-") gives "a-b|c". A missing pattern returns the input unchanged.
		int indexOfPattern = res.indexOf(pattern);
		if (indexOfPattern != -1) {
			res = res.substring(0, indexOfPattern) + newPattern + res.substring(indexOfPattern + pattern.length());				
		}
		return res;
	}
	
	public static void fill (int[] a, int value) {
		for (int i = 0; i < a.length; i ++) a[i] = value;
	}
		
	public static int[] sortIntsDesc (int [] numArray) { // bubble sort desc
		for (int i = 0; i < numArray.length - 1; i ++) 
			for (int j = 0; j < numArray.length - i - 1; j ++) 
				if (numArray[j] < numArray[j + 1]) swapInts(numArray, j, j + 1);
		return numArray;
   	}	
	public static byte[] sortBytesDesc (byte [] numArray) { // bubble sort desc
		for (int i = 0; i < numArray.length - 1; i ++) 
			for (int j = 0; j < numArray.length - i - 1; j ++) 
				if (numArray[j] < numArray[j + 1]) swapBytes(numArray, j, j + 1);
		return numArray;
   	}
	
	public static byte[] sortBytesByKey (byte [] b, int [] keyArray) {
		// Each byte of b is used as an index into keyArray, so each must be a valid index. Sorting
		// is ascending by key and swaps only on a strictly greater key, so equal keys keep their
		// order.
		for (int i = 0; i < b.length - 1; i ++) 
			for (int j = 0; j < b.length - i - 1; j ++) 
				if (keyArray[b[j]] > keyArray[b[j + 1]]) swapBytes(b, j, j + 1);
		return b;		
	}
		
	private static void swapBytes (byte[] arr, int i, int j) {
		// The XOR swap needs this guard: with i == j the first XOR would zero the element.
		if (i == j) return;
		arr[i] = (byte) (arr[i] ^ arr[j]);
		arr[j] = (byte) (arr[j] ^ arr[i]);
		arr[i] = (byte) (arr[i] ^ arr[j]);
	}		
	public static void swapInts (int[] arr, int i, int j) {
		if (i == j) return;
		arr[i] = arr[i] ^ arr[j];
		arr[j] = arr[j] ^ arr[i];
		arr[i] = arr[i] ^ arr[j];
	}	
				
	/* Returns each value that occurs n times in a row, once. */
	public static int[] findGroups (int[] numArray /*sorted desc*/, int n /*group size*/) {
		int lastElem = -1, k = 0;
		int[] pairs = new int[numArray.length / n], a = null;
		// In a descending array, a window of n whose first and last values are equal holds n equal
		// values. lastElem reports a value once even when several windows match: [9,9,9,5,5] gives
		// [9,5] with n = 2 and [9] with n = 3.
		for (int i = 0; i <= numArray.length - n; i ++) 
			if (numArray[i] == numArray[i + n - 1]) {
				if (lastElem != numArray[i]) {
					pairs[k ++] = numArray[i];
					lastElem = numArray[i];
				}
			}
		a = new int[k];
		System.arraycopy(pairs, 0, a, 0, k);		
		return a;
	}
	
	// Returns the first value of each run of n consecutive descending values.
	public static int[] findSequences (int[] numArray, int n) {
		int k = 0;
		int[] runs = new int[numArray.length], a = null;
		// Each start is tested on its own, so overlapping windows all count: [9,8,7,6] with n = 3
		// gives [9,8], since 9 == 7 + 2 and 8 == 6 + 2.
		for (int i = 0; i <= numArray.length - n; i ++) 
			if (numArray[i] == numArray[i + n - 1] + (n - 1))  
				runs[k ++] = numArray[i];
		a = new int[k];
		System.arraycopy(runs, 0, a, 0, k);		
		return a;
	}
	
	public static byte[] removeAt (byte[] a, int index) {
		int k = 0;
		byte[] b = new byte[a.length - 1];
		
		for (int i = 0; i < a.length; i ++)  
			if (i != index) b[k ++] = a[i];
		return b;
	}		
	public static int[] removeValues (int[] numArray, int[] values) {
		int k = 0;
		// The size assumes that every entry of values is matched exactly once.
		int [] res = new int[numArray.length - values.length];		
		try {			
			int valIndex = 0;
			// valIndex advances on each match, so each removed element uses up one entry of
			// values. With both lists descending, [9,9,5,5,3] minus [9,5,5] keeps [9,3].
			for (int i = 0; i < numArray.length; i ++)  
				if (containsFrom(numArray[i], valIndex, values)) valIndex ++;
				else res[k ++] = numArray[i];
		}
		catch (Exception e) { e.printStackTrace(); } 		
		return res;
	}		
	private static boolean containsFrom (int el, int index, int[] a) {
		boolean contains = false;
		for (int i = index; i < a.length; i ++) 
			if (el == a[i]) contains = true;
		return contains;
	}
	
	/* Returns, once each, the values that occur exactly n times and lie outside
	 * the range from value - length + 1 to value. */
	public static int[] selectExcluding (int[] numArray, int n, int value, int length) {
		int lastElem = -1, k = 0;
		int[] res = null;
		int[] repetitions = new int [numArray.length];
			
		for (int i = 0; i < numArray.length; i ++) {
			// Each value counts itself once, and every equal pair (i, j) adds one to both, so
			// repetitions[i] ends as the number of occurrences of numArray[i].
			repetitions[i] ++;
			for (int j = i + 1; j < numArray.length; j ++) 
				if (numArray[i] == numArray[j]) {
					repetitions[i] ++;
					repetitions[j] ++;
				}
		}
		res = new int [numArray.length];
		// lastElem drops repeats only when equal values are adjacent. Example: [9,9,9,6,6,4,4,2]
		// with n = 2, value 9 and length 2 excludes 8..9 and gives [6,4].
		for (int i = 0; i < repetitions.length; i ++) {
			if (repetitions[i] == n)				
				if (numArray[i] > value || numArray[i] < (value - length + 1))
					if (numArray[i] != lastElem) { 
						res[k ++] = numArray[i];
						lastElem = numArray[i];
					}
		}
		int[] b = new int[k];
		System.arraycopy(res, 0, b, 0, k);		
		return b;
	}
	
	public static int[] toDigits (int n) {
		boolean minus = false;
		if (n < 0) { minus = true; n = -n; }
		int length = 0 ;		
		int place;
		// place ends at the first power of ten above n, so the first division yields the leading
		// digit: 305 gives length 3 and place 1000, then the digits 3, 0, 5.
		for (place = 1; place <= n; place *= 10) length ++;
		// For 0 the counting loop never runs, so length is forced to 1. place, divided down to 0,
		// is reset to 1, which gives [0].
		if (length == 0) length = 1;  // toDigits(0)
		if (minus) length ++;    // toDigits(negative)
		int[] a = new int [length];
				
		for (int i = 0; i < length; i ++) {
			// A negative number takes one extra leading slot set to 11 before its digits, so -42
			// gives [11,4,2].
			if (minus && i == 0) a[i] = 11;
			else {			
				if ((place /= 10) == 0) place = 1;
				a[i] = (n / place) % 10;
			}
		}						
		return a;
	}			
	public static int countSegments (String s) {
		int boxes = 0;
		for (int i = s.indexOf("|"); i != -1; i = s.indexOf("|")) {
			s = s.substring(i + 1);
			boxes ++;
		}
		// Counts the pieces between '|' separators: "A|B" and "X|" both give 2, and a string
		// without '|' gives 1.
		return boxes + 1; // 2 boxes for X|
	}		
    
    public static int interpolate (int el1, int el2, int numerator, int denominator) {
    	// Integer division truncates: going from 10 to 20 at 3/4 gives 10 + 30 / 4 = 17. The
    	// result is clamped only against el2, so a fraction above 1 stops at el2.
    	int res = el1 + (el2 - el1) * numerator / denominator;
    	if (el2 > el1) {  // keep within defined range e1|    e2
    		if (res > el2) res = el2;
    	}
    	else {			  // keep within defined range      e2 |e1
    		if (res < el2) res = el2;
    	}
    	return res;		
    }
}
