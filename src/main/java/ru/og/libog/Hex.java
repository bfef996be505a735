package ru.og.libog;

import java.nio.ByteBuffer;

/**
 * Numeric utility class.
 * 
 */
public abstract class Hex {

	/**
	 * This method returns the bit value.
	 * @param number - decimal number
	 * @param bitposition - position number in the number expressed in bits
	 * @return int bit value
	 */
	public static int bitValue(final int number, final int bitposition) {
		// Unsigned shift, so bit 31 of a negative number yields 1 rather than the sign extension.
		return (number >>> bitposition) & 1;
	}

	/** Convert int boolean value count to bytes count */
	public static int bytesCountForBooleanValues(final int boolCnt) {
		// Rounds up: 9 booleans need 2 bytes, 16 need 2, 0 needs 0.
		return boolCnt / 8 + (boolCnt % 8 > 0 ? 1 : 0);
	}

	/**
	 * Get int's bytes
	 * @param i - int
	 * @return - bytes
	 */
	public static byte[] getBytes(final int i) {
		final byte[] bs = new byte[4];
		int x = i;
		// Big-endian: 0x01020304 gives {1, 2, 3, 4}.
		for (int j = 3; j >= 0; --j) {
			bs[j] = lowByte(x);
			x >>= 8;
		}
		return bs;
	}

	/**
	 * Get array: first bytes of number
	 * @param num - number
	 * @param maxBytesCount - maximum bytes count
	 * @return bytes
	 */
	public static byte[] getBytes(final int num, final int maxBytesCount) {
		int mbc = maxBytesCount;
		// Out-of-range counts fall back to all 4 bytes rather than failing.
		if (maxBytesCount > 4 || maxBytesCount < 1) {
			mbc = 4;
		}
		final byte[] from = getBytes(num);
		final byte[] to = new byte[mbc];
		// Keeps the lowest bytes; 0x01020304 with 2 gives {3, 4}.
		final int j = from.length - mbc;
		for (int i = 0; i < mbc; ++i) {
			to[i] = from[j + i];
		}
		return to;
	}

	public static int getInt(final byte[] bs) {
		final int lengthBs = bs.length;
		final int maxBsLength = 4;
		// Only the first four bytes of a longer array are used.
		final int bytesCount = bs.length > maxBsLength ? maxBsLength : lengthBs;
		final byte[] bytes = new byte[4];
		// Right-aligns the input into a 4-byte big-endian buffer, so {3, 4} reads as 0x0304;
		// missing high bytes are zero, not sign-extended.
		for (int i = bytesCount - 1, j = bytes.length - 1; i >= 0; --i, --j) {
			bytes[j] = bs[i];
		}
		return ByteBuffer.wrap(bytes).getInt();
	}

	/**
	 * Get low byte of integer
	 * @return - byte, symbolized by lowest 8 bits.
	 */
	public static byte lowByte(final int intVal) {
		return (byte) (intVal & 0xFF);
	}

	/** Debug. */
	public static void main(final String[] args) {
		// Prints 3: bit 1 set on 1.
		System.out.println(setBit(1, 1, true));
	}

	/**
	 * Sets or clears the specified bit of the specified decimal value
	 * @param value - decimal value
	 * @param bitposition - position number in the number expressed in bits
	 * @param set - whether a bit should be set or cleared
	 * @return the int result with the set/clear bit
	 */
	public static int setBit(final int value, final int bitposition, final boolean set) {
		// Clear the bit before set or clear it in any case
		int result = value & ~(1 << bitposition);
		if (set) {
			// Adding is equivalent to OR here because the bit was cleared just above.
			result = result + (1 << bitposition);
		}
		return result;
	}
}
