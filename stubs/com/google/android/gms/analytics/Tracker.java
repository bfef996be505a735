// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services Analytics): only the members
// the app calls. It keeps the screen name and drops every hit.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
	}
}
