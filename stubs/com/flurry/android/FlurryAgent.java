// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics SDK, not served by any registry): only the
// members the app calls. No session data is collected or sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	/**
	 * Unlike the Flurry SDK, this ignores both the context and the API key.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
