// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics 1.x SDK, not served by any registry):
// only the members the app and CrashPromptRunnable call. No crash reports are collected or sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	private static Crashlytics instance;

	/**
	 * Unlike the SDK's start, which sets up crash reporting, this only creates the single
	 * instance.
	 */
	public static synchronized void start(Context context) {
		if (instance == null) {
			instance = new Crashlytics();
		}
	}

	public static synchronized Crashlytics getInstance() {
		return instance;
	}

	/**
	 * Nothing is sent: the exception only goes to the log.
	 */
	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}

	/**
	 * Converts dp to pixels for the given density (CrashPromptRunnable's paddings).
	 */
	static int access$2600(Crashlytics crashlytics, float density, int dp) {
		return (int) (dp * density + 0.5f);
	}
}
