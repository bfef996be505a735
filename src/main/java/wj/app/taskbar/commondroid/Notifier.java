/*
 * Sends broadcast intents asking for a notification to be shown or hidden, identified by an app
 * name and an index. The shorter overloads fill in defaults and pass everything to the full form:
 * index 0, the caller's package name as app name, and no activity to start.
 */
package wj.app.taskbar.commondroid;

import android.content.Context;
import android.content.Intent;

public class Notifier {
	
	public static void showMessage(Context context, String text){
		showMessage(context, text, 0, context.getPackageName(),null);
	}
	public static void showMessage(Context context, String text, int notifIndex){
		showMessage(context, text, notifIndex,context.getPackageName(),null);	
	}
	public static void showMessage(Context context, String text, int notifIndex, String activityToStart){
		showMessage(context, text, notifIndex,context.getPackageName(),activityToStart);	
	}
	/**
	 * The activity extra is added only when one is given, so a receiver finds it absent rather
	 * than null.
	 */
	public static void showMessage(Context context, String text, int notifIndex, String appName, String activityToStart){
		Intent i = new Intent("wj.app.main.SHOW_NOTIFICATION");
		i.putExtra("wj.app.main.NOTIF_APP_NAME", appName);
		if (activityToStart!=null)
			i.putExtra("wj.app.main.NOTIF_ACTIVITY_TO_START", activityToStart);
		i.putExtra("wj.app.main.NOTIF_TEXT", text);
		i.putExtra("wj.app.main.NOTIF_INDEX", notifIndex);
		context.sendBroadcast(i);
	}
	public static void hideMessage(Context context, int notifIndex) {
		hideMessage(context, notifIndex,context.getPackageName());	
	}
	/**
	 * To reach the notification that a show request created, pass the same app name and index that
	 * request used.
	 */
	public static void hideMessage(Context context, int notifIndex, String appName) {
		Intent i = new Intent("wj.app.main.HIDE_NOTIFICATION");
		i.putExtra("wj.app.main.NOTIF_APP_NAME", appName);
		i.putExtra("wj.app.main.NOTIF_INDEX", notifIndex);
		context.sendBroadcast(i);	
	}
}
