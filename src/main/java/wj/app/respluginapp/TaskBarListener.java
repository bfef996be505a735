/*
 * Receives broadcasts and, for any action other than the mute status, rebroadcasts the current
 * TaskBarStatus snapshot as a task bar update.
 */
package wj.app.respluginapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaskBarListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("wj.app.main.MUTE_STATUS".equals(action)) {
            intent.getBooleanExtra("MUTE", false);
        } else {
            update(context);
        }
    }

    public static void update(Context context) {
        // The extras carry states as name strings and the unread count as an int; the update state
        // uses the enum's name(), while the others use getName().
        Intent updateIntent = new Intent("wj.app.main.TASK_BAR_UPDATE");
        updateIntent.putExtra("gps_state", TaskBarStatus.instance().getGpsState().getName());
        updateIntent.putExtra("net_state", TaskBarStatus.instance().getNet().getName());
        updateIntent.putExtra("online_state", TaskBarStatus.instance().getOnline().getName());
        updateIntent.putExtra("update_state", TaskBarStatus.instance().getUpdateState().name());
        updateIntent.putExtra("message_state", TaskBarStatus.instance().getUnreadMessages());
        context.sendBroadcast(updateIntent);
    }
}
