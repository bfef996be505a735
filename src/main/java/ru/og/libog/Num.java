package ru.og.libog;

/**
 * Utility class for numbers.
 * 
 */
public abstract class Num {
	/** Decimal number base. */
	public static final int TEN = 10;

	/**
	 * Check if input is a single decimal digit value (0 to 9)
	 * @param value - value to check
	 * @return true if value is between 0 and 9
	 */
	public static boolean isDigit(int value) {
		// Example: 9 gives true, 10 and -1 give false.
		return value >= 0 && value < TEN;
	}
}
