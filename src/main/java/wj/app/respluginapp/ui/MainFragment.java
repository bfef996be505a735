/*
 * Base for fragments hosted by a BaseMainActivity. It moves dialogs and toasts onto the UI thread
 * and skips them when the fragment is detached, which is when getActivity() returns null. The
 * dialog overloads chain together: the message-id form resolves the string, the two-listener form
 * adds a negative button that only dismisses, and the three-listener form builds a system-mode
 * yes/no CustomDialogFragment and shows it from runOnUiThread.
 */
package wj.app.respluginapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.logger.Logger;
import wj.app.main.R;

public abstract class MainFragment extends BaseFragment {

    /**
     * Returns null while detached, and the cast throws if the host is not a BaseMainActivity.
     */
    public BaseMainActivity getBaseMainActivity() {
        return (BaseMainActivity) getActivity();
    }

    @Override
    protected void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    protected synchronized CustomDialogFragment showDialogOnUiThread(int messageId, DialogInterface.OnClickListener onPositiveClickListener) {
        Context context = getActivity();
        if (context == null) {
            // Without an activity there is no context to resolve the string, so no dialog is
            // built.
            return null;
        }
        return showDialogOnUiThread(context.getString(messageId), onPositiveClickListener);
    }

    @Override
    protected CustomDialogFragment showDialogOnUiThread(String message, DialogInterface.OnClickListener onPositiveClickListener) {
        CustomDialogFragment dialog = null;
        if (getActivity() != null) {
            dialog = showDialogOnUiThread(message,
                    onPositiveClickListener,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The default negative action only closes the dialog.
                            dialog.dismiss();
                        }
                    }
            );
        }
        return dialog;
    }

    @Override
    protected CustomDialogFragment showDialogOnUiThread(final String message, DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
        CustomDialogFragment dialog = null;
        if (getActivity() != null) {
            dialog = new CustomDialogFragment(
                    Modes.MODE_SYSTEM, null, message,
                    getString(R.string.yes), getString(R.string.no),
                    onPositiveClickListener,
                    onNegativeClickListener);
            // Copied into a final local so that the anonymous Runnable can capture it.
            final CustomDialogFragment customDialogFragment = dialog;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures while showing are logged and swallowed. The caller still
                        // receives the dialog object even if it never appeared.
                        customDialogFragment.show(getActivity().getFragmentManager(), "Dialog");
                    } catch (Exception e){
                        Logger.instance().e(e.getMessage());
                    }

                }
            });
        }
        return dialog;
    }

    @Override
    protected void showToastOnUiThread(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is created with the activity as its context. Both toast overloads
                    // use the long duration.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void showToastOnUiThread(final int resourceId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), resourceId, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
