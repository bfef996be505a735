// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services Analytics): only the
// builder the app calls. A built hit carries no parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
