// Stand-in for com.yandex.metrica.ak (Yandex.Metrica 1.2 SDK internals): Counter.java's helpers.
package com.yandex.metrica;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.List;

class ak {

	/**
	 * True when running in the app's ":Metrica" process.
	 */
	static boolean a(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process.processName != null && process.processName.endsWith(":Metrica");
				}
			}
		}
		return false;
	}

	/**
	 * True in the app's own process, where sessions are counted.
	 */
	static boolean b(Context context) {
		return !a(context);
	}

	static void a(Object object, String name) {
		if (object == null) {
			throw new IllegalArgumentException(name + " should not be null");
		}
	}

	static boolean a(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * The throwable's stack trace text, after the message when one is given.
	 */
	static String a(String message, Throwable throwable) {
		String trace = Log.getStackTraceString(throwable);
		return message == null ? trace : message + "\n" + trace;
	}
}
