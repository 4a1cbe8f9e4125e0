/*
 * Base class for pattern searches: it holds solver state and static helpers that group values into
 * RunEntry runs, count and list combinations and find descending windows, while subclasses supply
 * createRuns and score. enumerate writes rows through the static rowIndex cursor, so solutions
 * needs at least binomial(pos, remaining) rows and rowIndex must start at 0.
 */
package unnamed;

import java.util.Vector;

public abstract class PatternSolver {
	public boolean complete;

	public int[][] solutions;

	public Vector runs;

	public Vector results;

	public Vector candidates;

	public RunEntry lastRun;

	public int[] current;

	public int size;

	public static int total;

	/**
	 * Shared by all instances as enumerate's next row in solutions.
	 */
	public static int rowIndex;

	public int depth;

	public int counter;

	public PatternSolver() {
		runs = new Vector();
		results = new Vector();
		candidates = new Vector();
	}

	public abstract Vector createRuns();

	public abstract int score();

	public static int[] filled(int value, int count) {
		int[] array = new int[count];
		for (int i = 0; i < count; i++) {
			array[i] = value;
		}
		return array;
	}

	public static Vector toRuns(int[] values) {
		Vector vector = new Vector();
		if (values == null) {
			return vector;
		}
		if (values.length == 0) {
			return vector;
		}
		for (int i = 0; i < values.length; i++) {
			// Only positions i and i+2 are compared: {4,4,4,7} gives (2,4,3), then (0,7,1).
			if ((i + 2 < values.length) && (values[i] == values[i + 2])) {
				i += 2;
				vector.addElement(new RunEntry(2, values[i], 3, 0L));
			} else if ((i + 1 < values.length) && (values[i] == values[i + 1])) {
				i++;
				vector.addElement(new RunEntry(1, values[i], 2, 0L));
			} else {
				vector.addElement(new RunEntry(0, values[i], 1, 0L));
			}
		}
		return vector;
	}

	// writes every combination of `remaining` values from data[0..pos) into solutions
	public final void enumerate(int[] data, int pos, int remaining, int[] buf) {
		try {
			// Fills slot remaining-1 from the highest index down: data {1,2,3}, pos 3, remaining 2
			// writes {2,3}, {1,3}, {1,2}; an exception is printed and ends only the level that
			// threw it.
			for (int i = pos; i >= remaining; i--) {
				buf[remaining - 1] = data[i - 1];

				if (remaining > 1) {
					enumerate(data, i - 1, remaining - 1, buf);
				} else {
					System.arraycopy(buf, 0, solutions[rowIndex], 0, buf.length);
					rowIndex += 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int binomial(int n, int k) {
		if (n < k) {
			return -1;
		}
		int num = 1;
		int denom = 1;
		// binomial(5,2) gives 20 / 2 = 10; the numerator already overflows int for n = k = 13.
		for (int i = 0; i < k; i++) {
			num *= (n - i);
			denom *= (i + 1);
		}
		return num / denom;
	}

	public static boolean containsRun(Vector vec, RunEntry object) {
		try {
			for (int i = 0; i < vec.size(); i++) {
				if (((RunEntry) vec.elementAt(i)).combinedKey() == object.combinedKey()) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static int[] rowValues(int first, int rows, int cols) {
		int[] arr = new int[rows * cols];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				// first 5, rows 2, cols 3 gives {5,5,5,4,4,4}.
				arr[row * cols + col] = (first - row);
			}
		}
		return arr;
	}

	public static int[] windowRuns(int[] data, int size, boolean consecutive) {
		// Room for 78 (start, length) pairs; more throws.
		int[] nums = new int[156];
		int count = 0;
		for (int n = 0; n <= data.length - size; n++) {
			if (!consecutive) {
				nums[count * 2] = data[n];
				nums[count * 2 + 1] = 1;
				count++;
			} else {
				// One pair per length from size up while data[m] equals data[n] - (m - n):
				// {9,8,7,5} with size 2 gives {9,2,9,3,8,2}.
				for (int m = n + size - 1; m <= data.length - 1; m++) {
					if (data[n] != data[m] + (m - n)) {
						break;
					}
					nums[count * 2] = data[n];
					nums[count * 2 + 1] = (byte) (m - n + 1);
					count++;
				}
			}
		}
		int[] result = new int[count * 2];
		System.arraycopy(nums, 0, result, 0, count * 2);

		return result;
	}

	public static Vector appendAll(Vector source, Vector list) {
		try {
			if (source.size() == 0) {
				return list;
			}
			Object[] array = new Object[source.size()];
			source.copyInto(array);
			for (int i = 0; i < source.size(); i++) {
				list.addElement(array[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
