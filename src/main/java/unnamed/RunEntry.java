/*
 * Value record for a run, with a long of packed 5-bit fields.
 */
package unnamed;

public final class RunEntry {
	public byte type;

	public byte value;

	public byte length;

	private long bits;

	public RunEntry(int type, int value, int length, long bits) {
		this.type = (byte) type;
		this.value = (byte) value;
		this.length = (byte) length;
		this.bits = bits;
	}

	public final long combinedKey() {
		// type 1, value 4, length 2, bits 0 gives 65536 + 1024 + 2 = 66562; bits is added, not
		// shifted.
		return (type << 16) + (value << 8) + length + bits;
	}

	// splits the packed bits into 5-bit values
	public final int[] unpackBits(int groupSize) {
		int[] nums = new int[length / groupSize * 2];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = (int) (bits >> 5 * i & 0x1F);
		}
		return nums;
	}
}
