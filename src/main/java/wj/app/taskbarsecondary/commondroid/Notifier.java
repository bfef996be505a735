/*
 * Asks another component to show or hide a notification by sending broadcasts with wj.app.main
 * actions and extras. A message carries an app name, text and an integer index; hideMessage sends
 * the same app name and index keys, so the pair names what to remove. The shorter overloads
 * default the index to 0 and the app name to the caller's package.
 */
package wj.app.taskbarsecondary.commondroid;

import android.content.Context;
import android.content.Intent;

public class Notifier {
    private static final String SHOW_NOTIFICATION = "wj.app.main.SHOW_NOTIFICATION";
    private static final String HIDE_NOTIFICATION = "wj.app.main.HIDE_NOTIFICATION";
    private static final String NOTIF_APP_NAME = "wj.app.main.NOTIF_APP_NAME";
    private static final String NOTIF_ACTIVITY_TO_START = "wj.app.main.NOTIF_ACTIVITY_TO_START";
    private static final String NOTIF_TEXT = "wj.app.main.NOTIF_TEXT";
    private static final String NOTIF_INDEX = "wj.app.main.NOTIF_INDEX";

    public static void showMessage(Context context, String message) {
        showMessage(context, message, 0, context.getPackageName(), null);
    }

    public static void showMessage(Context context, String message, int index) {
        showMessage(context, message, index, context.getPackageName(), null);
    }

    public static void showMessage(Context context, String message, int index, String activityToStart) {
        showMessage(context, message, index, context.getPackageName(), activityToStart);
    }

    public static void showMessage(Context context, String message, int index, String appName, String activityToStart) {
        Intent broadcast = new Intent(SHOW_NOTIFICATION);
        broadcast.putExtra(NOTIF_APP_NAME, appName);
        // The activity extra is added only when non-null, so receivers find it absent rather than
        // present with no value.
        if (activityToStart != null) {
            broadcast.putExtra(NOTIF_ACTIVITY_TO_START, activityToStart);
        }
        broadcast.putExtra(NOTIF_TEXT, message);
        broadcast.putExtra(NOTIF_INDEX, index);
        // An implicit broadcast with no target package; nothing here confirms that any receiver
        // got it.
        context.sendBroadcast(broadcast);
    }

    public static void hideMessage(Context context, int index) {
        hideMessage(context, index, context.getPackageName());
    }

    public static void hideMessage(Context context, int index, String appName) {
        Intent broadcast = new Intent(HIDE_NOTIFICATION);
        broadcast.putExtra(NOTIF_APP_NAME, appName);
        broadcast.putExtra(NOTIF_INDEX, index);
        context.sendBroadcast(broadcast);
    }
}
