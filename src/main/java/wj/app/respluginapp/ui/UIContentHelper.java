/*
 * Defines constants for a content provider under one authority: task bar button action strings,
 * task bar status id keys, and three paths (widget, task_bar_status, task_bar_button). Each path
 * class derives its content URI and its directory and item MIME types from the authority and path,
 * plus two numeric codes for matching URIs. The path-level members are package-private, so only
 * code in this package can read them.
 */
package wj.app.respluginapp.ui;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class UIContentHelper
{
	public static final String AUTHORITY = "wj.app.provider.ui";
	public static final String BUTTON_ACTION = "BUTTON";
	
	/*
	 *	Ключи доступные в качестве действий на кнопках таскбара, которые можно в них использовать
	 */
	public static class TaskBarButtonKeys implements BaseColumns
	{
		/**
		 * Through BaseColumns this class also exposes the standard _ID and _COUNT column names.
		 */
		public static final String HELP_CALL_ACTION = "wj.app.main.HELP_CALL";
		public static final String DASHBOARD_ACTION = "wj.app.main.DASHBOARD";
		public static final String CONTACT_LIST_ACTION = "wj.app.main.CONTACT_LIST";
		public static final String UPDATE_ACTION = "wj.app.main.UPDATE";
		public static final String MUTE_ACTION = "wj.app.main.MUTE";
		public static final String UNMUTE_ACTION = "wj.app.main.UNMUTE";
		public static final String VOICE_ACTION = "wj.app.main.VOICE";
		public static final String EXIT_ACTION = "wj.app.main.EXIT";
		public static final String HOME_ACTION = "wj.app.main.SHOW_MAIN";
	}
	
	/*
	 *	Ключи идентификаторов используемых для получения статуса виджета на экране
	 */
	public static class TaskBarStatusIdKeys implements BaseColumns
	{
		/**
		 * Id strings used as keys for task bar status values; BaseColumns adds _ID and _COUNT here
		 * as well.
		 */
		public static final String ONLINE_STATE = "online_state";
		public static final String MESSAGE_STATE = "message_state";
		public static final String NET_STATE = "net_state";
		public static final String GPS_STATE = "gps_state";
		public static final String MUTE_STATE = "mute_state";
		public static final String UPDATE_STATE = "update_state";
	}
	
	public static class WidgetContent
	{
		// Content uri
		static final String PATH = "widget";
		static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
		// MIME types
		static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH;
		/**
		 * Uses the platform's vnd.android.cursor.item prefix, giving
		 * vnd.android.cursor.item/vnd.wj.app.provider.ui.widget; the directory type differs only
		 * by the vnd.android.cursor.dir prefix.
		 */
		static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH;
		// Uri types
		static final int ELEMENTS = 1;	
		/**
		 * Codes run 1 to 6 across the three path classes, so codes from different paths never
		 * collide when matched together.
		 */
		static final int ELEMENT_ID = 2;
	}
	
	public static class TaskBarStatusContent
	{
		static final String PATH = "task_bar_status";
		static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
		// MIME types
		static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH;
		static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH;
		// Types
		static final int ELEMENTS = 3;
		/**
		 * Continues the numbering after WidgetContent's 1 and 2.
		 */
		static final int ELEMENT_ID = 4;
	}
	
	public static class TaskBarButton
	{
		static final String PATH = "task_bar_button";
		static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
		// MIME types
		static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH;
		static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + "." + PATH;
		// Types
		static final int ELEMENTS = 5;
		/**
		 * The last pair, 5 and 6, completes the distinct range.
		 */
		static final int ELEMENT_ID = 6;		
	}
}
