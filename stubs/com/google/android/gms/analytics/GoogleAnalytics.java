// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services Analytics, not served
// by any registry): only the members the app calls. No hits are sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The tracker configuration resource is not read: the stand-in sends nothing.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
