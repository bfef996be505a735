// Stand-in for the Crashlytics 1.x SDK internal type com.crashlytics.android.u (crash prompt callback),
// named by CrashPromptRunnable only as a field type.
package com.crashlytics.android;

interface u {
}
