// Stand-in for the Crashlytics 1.x SDK internal class com.crashlytics.android.r: the crash prompt's
// negative button listener (CrashPromptRunnable). It only closes the prompt; nothing is reported.
package com.crashlytics.android;

import android.content.DialogInterface;

final class r implements DialogInterface.OnClickListener {

	r(CrashPromptRunnable prompt) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
