// Stand-in for the Crashlytics 1.x SDK internal class com.crashlytics.android.q: the crash prompt's
// neutral button listener (CrashPromptRunnable). It only closes the prompt; nothing is reported.
package com.crashlytics.android;

import android.content.DialogInterface;

final class q implements DialogInterface.OnClickListener {

	q(CrashPromptRunnable prompt) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
