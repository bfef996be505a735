/*
 * Gives fragments ways to post work, yes/no dialogs and long toasts to their activity's UI thread
 * from any thread. Every helper first checks getActivity(), so calls made while the fragment has
 * no activity do nothing instead of failing. The three dialog overloads all lead to the last one,
 * which builds a CustomDialogFragment and posts its show.
 */
package wj.app.respluginapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.logger.Logger;
import wj.app.main.R;

/**
 * Base of the app's fragments: helpers that may be called from any thread and touch the screen on
 * the UI thread. They do nothing when the fragment has no activity; the dialogs return null then.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * When there is no activity, the runnable is dropped, not queued.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * The message string is resolved first, since getString needs a context; without an activity,
     * null is returned before anything is built.
     */
    protected CustomDialogFragment showDialogOnUiThread(int messageId, DialogInterface.OnClickListener onPositiveClickListener) {
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        return showDialogOnUiThread(context.getString(messageId), onPositiveClickListener);
    }

    /**
     * Yes/no dialog whose "no" button only closes it.
     */
    protected CustomDialogFragment showDialogOnUiThread(String message, DialogInterface.OnClickListener onPositiveClickListener) {
        // The default negative listener only dismisses the dialog, so the positive listener is the
        // only place an action happens.
        return showDialogOnUiThread(message, onPositiveClickListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Yes/no dialog, built on the calling thread and shown on the UI thread.
     */
    protected CustomDialogFragment showDialogOnUiThread(String message, DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
        if (getActivity() == null) {
            return null;
        }
        // The dialog is built on the caller's thread and only its show is posted, so the caller
        // gets the dialog object at once, before it is on screen.
        final CustomDialogFragment dialog = new CustomDialogFragment(
                Modes.MODE_SYSTEM, null, message,
                getString(R.string.yes), getString(R.string.no),
                onPositiveClickListener,
                onNegativeClickListener);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // show is wrapped because the fragment manager can refuse it, for example
                    // after the activity has saved its state; the failure is logged and the dialog
                    // never appears.
                    dialog.show(getActivity().getFragmentManager(), "Dialog");
                } catch (Exception e) {
                    Logger.instance().e(e.getMessage());
                }
            }
        });
        return dialog;
    }

    protected void showToastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getActivity() is read when the runnable runs, not when it was posted.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void showToastOnUiThread(final int resourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This overload lets Toast resolve the string resource itself.
                Toast.makeText(getActivity(), resourceId, Toast.LENGTH_LONG).show();
            }
        });
    }
}
