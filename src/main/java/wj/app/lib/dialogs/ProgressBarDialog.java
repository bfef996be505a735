/*
 * Wraps a plain Dialog with no title that shows the progress layout over a dimmed background.
 * Progress, text, cancel settings, show and dismiss are passed on to it, and the progress bar and
 * text views are looked up again on each call.
 */
package wj.app.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressBarDialog {

	private Dialog dialog;

	public ProgressBarDialog(Context context) {
		dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, because Dialog rejects
		// feature requests once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// A dim amount of 0.75 darkens the screen behind the dialog to three quarters.
		lp.dimAmount = 0.75f;
		dialog.getWindow().setAttributes(lp);
	}

	public void setProgress(int percents) {
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressbar);
		bar.setProgress(percents);
	}

	public void setText(String text) {
		TextView tv = (TextView) dialog.findViewById(R.id.progress_text);
		tv.setText(text);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setCanceledOnTouchOutside(boolean cancelable) {
		dialog.setCanceledOnTouchOutside(cancelable);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
