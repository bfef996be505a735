/*
 * Talks to a content provider under the wj.app.provider.ui authority: reads the task bar's status
 * row into a Bundle and reports button presses by inserting a row. Both go through the caller's
 * ContentResolver, and exceptions from the query or insert call are caught.
 */
package wj.app.taskbarsecondary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

public class ProviderManager {

    private static final String UI_AUTHORITY = "wj.app.provider.ui";

    public static Bundle getTaskBarStatus(final Context context){
        Bundle res = new Bundle();
        context.getContentResolver();
        Cursor c = null;
        // A failed query is printed and leaves c null, so the method returns an empty Bundle.
        try {
            c = context.getContentResolver().query(TaskBarStatusContent.CONTENT_URI, null, null, null, null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        if (c != null) {
            // Only the first row is read; an empty cursor also yields an empty Bundle.
            if (c.moveToFirst()) {
                // Copies four status columns as strings under wj.app.main keys; message_state and
                // mute_state are defined below but not copied here.
                res.putString("wj.app.main.UPDATE_STATUS",c.getString(c.getColumnIndex(TaskBarStatusIdKeys.UPDATE_STATE)));
                res.putString("wj.app.main.CONNECTION_STATUS",c.getString(c.getColumnIndex(TaskBarStatusIdKeys.ONLINE_STATE)));
                res.putString("wj.app.main.NET_STATUS",c.getString(c.getColumnIndex(TaskBarStatusIdKeys.NET_STATE)));
                res.putString("wj.app.main.GPS_STATUS",c.getString(c.getColumnIndex(TaskBarStatusIdKeys.GPS_STATE)));
            }
            c.close();
        }
        return res;
    }

    public static void actionButton(final Context context, String button) {
        ContentValues cv = new ContentValues();
        cv.put("BUTTON", button);
        try {
            // Inserts a single BUTTON value naming the pressed button; any exception, including an
            // unknown authority, is swallowed, so the caller gets no feedback.
            context.getContentResolver().insert(TaskBarButton.CONTENT_URI, cv);
        }
        catch(Exception e) {
        }
    }

    private static class TaskBarStatusContent {
        static final String PATH = "task_bar_status";
        static final Uri CONTENT_URI = Uri.parse("content://" + UI_AUTHORITY + "/" + PATH);
        static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + UI_AUTHORITY + "." + PATH;
        static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + UI_AUTHORITY + "." + PATH;
    }

    public static class TaskBarButton {
        static final String PATH = "task_bar_button";
        /**
         * This URI ends with "/", unlike TaskBarStatusContent. The insert above goes to this button
         * URI.
         */
        static final Uri CONTENT_URI = Uri.parse("content://" + UI_AUTHORITY + "/" + PATH + "/");
        static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + UI_AUTHORITY + "." + PATH;
        static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + UI_AUTHORITY + "." + PATH;
    }

    /**
     * Column names of the status table; implementing BaseColumns adds _ID and _COUNT.
     */
    public static class TaskBarStatusIdKeys implements BaseColumns {
        public static final String UPDATE_STATE = "update_state";
        public static final String ONLINE_STATE = "online_state";
        public static final String MESSAGE_STATE = "message_state";
        public static final String MUTE_STATE = "mute_state";
        public static final String NET_STATE = "net_state";
        public static final String GPS_STATE = "gps_state";
    }
}
