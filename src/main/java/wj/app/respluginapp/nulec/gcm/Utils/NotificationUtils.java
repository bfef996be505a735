/*
 * Builds and posts notifications for routes, chat messages and car-active-device events. One
 * shared instance keeps the notification manager, a running counter and a map from counter value
 * to built notification. Each later getInstance call swaps only the static context, which the next
 * package lookup and pending intent then use. Each create method checks its inputs and, to target
 * a package, looks up that package's MAIN activities and takes the first match. The message and
 * car methods fall back to a web VIEW intent when nothing is found. Each method returns the key it
 * stored under, or the current counter when the input is rejected.
 */
package wj.app.respluginapp.nulec.gcm.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.List;

import wj.app.lib.logger.Logger;
import wj.app.main.R;

public class NotificationUtils {
	
	private static NotificationUtils instance;
	private static Context context;
	/**
	 * Key for the next stored notification; it grows by one only when a notification is actually
	 * built.
	 */
	private int lastId = 0;
	private NotificationManager manager;
	private HashMap<Integer, android.app.Notification> notifications;

	private NotificationUtils(Context context) {
		NotificationUtils.context = context;
		// The manager comes from the first context passed in and is never replaced.
		manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notifications = new HashMap<Integer, android.app.Notification>();
	}

	public static NotificationUtils getInstance(Context context) {
		// The first call creates the instance; later calls keep the same manager, map and counter.
		if(instance == null) {
			instance = new NotificationUtils(context);
		} else {
			NotificationUtils.context = context;
		}
		return instance;
	}
	
	/**
	 * Only mainText is checked; a blank one returns the current counter and posts nothing.
	 */
	public int createRouteNotification(String mainText, String subText) {
		int notificationId = lastId;
		if(mainText != null && mainText.trim().length() != 0) {
			String packName = "wj.app.navigator";
			// ACTION_MAIN limited to the package matches its entry activities, and the first match
			// is then set as an explicit class. With no match, the intent stays limited to the
			// package without a class.
			Intent notificationIntent = (new Intent()).setPackage(packName).setAction(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(notificationIntent, 0);
			if(list != null && list.size() > 0) {
				notificationIntent.setClassName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_stat_icon_map)
							.setAutoCancel(true)
							.setTicker(subText)
							.setContentText(subText)
							.setWhen(System.currentTimeMillis())
							.setContentTitle(mainText)
							.setDefaults(Notification.DEFAULT_ALL);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		    builder.setContentIntent(contentIntent);
			manager.notify(0, builder.build());
			notifications.put(lastId, builder.build());
			// Post-increment returns the old value: with lastId 3 the method returns 3 and lastId
			// becomes 4.
			notificationId = lastId++;
		}
		return notificationId;
	}
	
	/**
	 * The dialog id, message id and text must be non-blank, but nameAuthor is not checked.
	 */
	public int createMessageNotification(String dialog_uid
			, String message_uid
			, String nameAuthor
			, String message
			, Long date) {
		int notificationId = lastId;
		if(dialog_uid != null && dialog_uid.trim().length() != 0
			&& message_uid != null && message_uid.trim().length() != 0
			&& message != null && message.trim().length() != 0) {
			String packName = "wj.app.socialnet";
			Intent notificationIntent = (new Intent()).setPackage(packName).setAction(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(notificationIntent, 0);
			boolean flgAnsw = false;
			if(list != null && list.size() > 0) {
				flgAnsw = true;
				notificationIntent.setClassName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
				// The ids are attached only when an activity was found; the web fallback carries
				// the dialog id in its path instead.
				notificationIntent.putExtra("dialog_uid", dialog_uid);
				notificationIntent.putExtra("message_uid", message_uid);
			}
			if(!flgAnsw) {
				Logger.instance().d(String.format("Cannot resolve application '%s' activities", packName));
				notificationIntent = new Intent(Intent.ACTION_VIEW,
						   Uri.parse("http://app-host.example/ru/meeting/" + dialog_uid));   
			}
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_stat_icon_message)
					.setAutoCancel(true)
					.setTicker(message) // Текст в уведомлении на экране
					.setContentText(message)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(nameAuthor)
					.setDefaults(Notification.DEFAULT_ALL);
			// Задаем контент нотификации
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(contentIntent);
			// Помещаем уведомление в панель уведомлений
			manager.notify(0, builder.build());
			// Помещаем уведомление в коллекцию для дальнейшего управления
			
			notifications.put(lastId, builder.build());
			notificationId = lastId++;
		}
		return notificationId;
	}
	
	/**
	 * The token, car id and message must be non-blank, but the title is not checked.
	 */
	public int createCarActiveDeviceNotification(String token
			, String car_id
			, String title
			, String message) {
		int notificationId = lastId;
		if(token != null && token.trim().length() != 0
			&& car_id != null && car_id.trim().length() != 0
			&& message != null && message.trim().length() != 0) {
			String packName = "wj.app.main";
			Intent notificationIntent = (new Intent()).setPackage(packName).setAction(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(notificationIntent, 0);
			boolean flgAnsw = false;
			if(list != null && list.size() > 0) {
				flgAnsw = true;
				notificationIntent.setClassName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
				// The token and car id reach the opened activity only through these extras, and
				// the fallback intent carries neither.
				notificationIntent.putExtra("token", token);
				notificationIntent.putExtra("car_id", car_id);
			}
			if(!flgAnsw) {
				Logger.instance().d(String.format("Cannot resolve application '%s' activities", packName));
				notificationIntent = new Intent(Intent.ACTION_VIEW,
						   Uri.parse("http://app-host.example"));   
			}
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.btn_change_car)
					.setAutoCancel(true)
					.setTicker(message) // Текст в уведомлении на экране
					.setContentText(message)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(title)
					.setDefaults(Notification.DEFAULT_ALL);
			// Задаем контент нотификации
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(contentIntent);
			// Помещаем уведомление в панель уведомлений
			manager.notify(0, builder.build());
			// Помещаем уведомление в коллекцию для дальнейшего управления
			
			notifications.put(lastId, builder.build());
			// As in the other create methods, this returns the key just used and then moves the
			// counter on.
			notificationId = lastId++;
		}
		return notificationId;
	}
	
}
