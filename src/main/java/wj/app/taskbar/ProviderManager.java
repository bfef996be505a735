/*
 * Builds the content URIs and MIME type strings for two tables under one provider authority. It
 * reports task bar button actions by inserting a row into the button table.
 */
package wj.app.taskbar;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class ProviderManager {
	private static final String UI_AUTHORITY = "wj.app.provider.ui";
	
	public static class TaskBarButton {
		static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
				+ UI_AUTHORITY + "." + "task_bar_button";
		static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
				+ UI_AUTHORITY + "." + "task_bar_button";
		static final String PATH = "task_bar_button";
		static final Uri CONTENT_URI = Uri.parse("content://" + UI_AUTHORITY
				+ "/" + PATH + "/");
	};
	private static class TaskBarStatusContent {
		static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
				+ UI_AUTHORITY + "." + "task_bar_status";
		static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
				+ UI_AUTHORITY + "." + "task_bar_status";
		static final String PATH = "task_bar_status";
		static final Uri CONTENT_URI = Uri.parse("content://" + UI_AUTHORITY
				+ "/" + PATH);
	};
	
	public static void actionButton(Context context, String button) {
		ContentValues cv = new ContentValues();
		// The button name goes into the row under the BUTTON key.
		cv.put("BUTTON", button);
		// Any exception from the insert is caught and dropped, so callers get no sign of failure.
		try {
			context.getContentResolver().insert(
					ProviderManager.TaskBarButton.CONTENT_URI, cv);
		} catch (Exception e) {
		}
	}
}
