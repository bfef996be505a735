package ru.og.libog;

/**
 * Class for date and time constants.
 * 
 */
public abstract class Tm {
	/** Rhythm constants. */
	public static final int MSEC_IN_SEC = 1000;

	// 60 seconds in minute
	public static final int SEC_IN_MIN = 60;

	// 60 minutes in hour
	public static final int MIN_IN_HOUR = 60;

	// 24 hours in day
	public static final int HOUR_IN_DAY = 24;

	/**
	 * Separator between time fields, e.g. hours and minutes.
	 */
	public static final String DELIMITER = ":";
}
