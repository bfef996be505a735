// Stand-in for the Crashlytics 1.x SDK internal class com.crashlytics.android.internal.aQ: the crash
// prompt options CrashPromptRunnable reads (d: show the negative button, f: show the positive button).
package com.crashlytics.android.internal;

public class aQ {

	public boolean d;

	public boolean f;
}
