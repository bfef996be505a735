// Stand-in for the Crashlytics 1.x SDK internal class com.crashlytics.android.s: the crash prompt's
// positive button listener (CrashPromptRunnable). It only closes the prompt; nothing is reported.
package com.crashlytics.android;

import android.content.DialogInterface;

final class s implements DialogInterface.OnClickListener {

	s(CrashPromptRunnable prompt) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
