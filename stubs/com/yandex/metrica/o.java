// Stand-in for com.yandex.metrica.o (Yandex.Metrica 1.2 SDK internals): which activities are resumed, for
// Counter.java's heartbeat and buffer purge.
package com.yandex.metrica;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

class o {

	private static final Set<String> resumed = new HashSet<String>();

	/**
	 * True when no activity is resumed (the heartbeat stops).
	 */
	static synchronized boolean a() {
		return resumed.isEmpty();
	}

	/**
	 * Records the activity as resumed; true when none was resumed before, i.e. the app just came
	 * to the front.
	 */
	static synchronized boolean a(Activity activity) {
		boolean first = resumed.isEmpty();
		resumed.add(activity.getClass().getName());
		return first;
	}

	static synchronized void b(Activity activity) {
		resumed.remove(activity.getClass().getName());
	}
}
