/*
 * Relays show and hide broadcasts to NotificationService, copying the app name, index, text and
 * optional activity name into a service intent. Broadcasts lacking an app name or an index are
 * dropped.
 */
package wj.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Notificator extends BroadcastReceiver {
	public static final String NOTIF_ACTION_SHOW = "wj.app.main.SHOW_NOTIFICATION";
	public static final String NOTIF_ACTION_HIDE = "wj.app.main.HIDE_NOTIFICATION";
	public static final String NOTIF_APP_NAME = "wj.app.main.NOTIF_APP_NAME";
	public static final String NOTIF_TEXT = "wj.app.main.NOTIF_TEXT";
	public static final String NOTIF_INDEX = "wj.app.main.NOTIF_INDEX";
	public static final String NOTIF_ACTIVITY_TO_START = "wj.app.main.NOTIF_ACTIVITY_TO_START";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if(intent.hasExtra(NOTIF_APP_NAME) && intent.hasExtra(NOTIF_INDEX)) {
			Intent service = new Intent(context, NotificationService.class);			
			service.putExtra(NOTIF_APP_NAME, intent.getStringExtra(NOTIF_APP_NAME));
			service.putExtra(NOTIF_INDEX, intent.getIntExtra(NOTIF_INDEX, 0));
			service.putExtra(NOTIF_TEXT, intent.getStringExtra(NOTIF_TEXT));
			// The action is copied unchanged so the service chooses between showing and hiding;
			// any other action reaches the service but matches neither branch.
			service.setAction(intent.getAction());
			if(intent.hasExtra(NOTIF_ACTIVITY_TO_START)) {
				// Forwarded only when present, because the service launches an activity only if
				// this extra exists.
				service.putExtra(NOTIF_ACTIVITY_TO_START, intent.getStringExtra(NOTIF_ACTIVITY_TO_START));
			}
			context.startService(service);
		}		
	}
}
