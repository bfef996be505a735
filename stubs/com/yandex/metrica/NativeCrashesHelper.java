// Stand-in for com.yandex.metrica.NativeCrashesHelper (Yandex.Metrica 1.2 SDK internals). The app has no
// native code and the stand-in no native crash handler, so there is never a native crash to report.
package com.yandex.metrica;

import android.content.Context;

class NativeCrashesHelper {

	private static boolean crashPending = false;

	/** A native crash is waiting to be reported. */
	static synchronized boolean a() {
		return crashPending;
	}

	static synchronized void a(boolean pending) {
		crashPending = pending;
	}

	/** Whether the crash dumps can be read: there are none. */
	static boolean a(Context context) {
		return false;
	}

	/**
	 * Reports the stored native crash dumps through the counter; there are none.
	 */
	static class a implements Runnable {

		a(Context context, Counter counter) {
		}

		@Override
		public void run() {
		}
	}
}
