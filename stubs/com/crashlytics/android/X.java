// Stand-in for the Crashlytics 1.x SDK internal class com.crashlytics.android.X: the crash prompt's texts
// as CrashPromptRunnable reads them (a() title, b() message, c() neutral, d() positive, e() negative button).
package com.crashlytics.android;

final class X {

	private final String title;
	private final String message;
	private final String neutral;
	private final String positive;
	private final String negative;

	X(String title, String message, String neutral, String positive, String negative) {
		this.title = title;
		this.message = message;
		this.neutral = neutral;
		this.positive = positive;
		this.negative = negative;
	}

	String a() {
		return title;
	}

	String b() {
		return message;
	}

	String c() {
		return neutral;
	}

	String d() {
		return positive;
	}

	String e() {
		return negative;
	}
}
