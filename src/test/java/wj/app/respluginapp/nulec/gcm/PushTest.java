/*
 * Simulates GCM after sign-in by sending its registration and receive broadcasts to the app, then
 * checks what each push leaves in the notification manager. gcm drains the looper and runs started
 * services, so the receiver's hand-off to the intent service finishes, and push then waits until
 * some notification exists. Every push is read from notification id 0, so each later push is
 * awaited by waiting for the notification at that id to change.
 */
package wj.app.respluginapp.nulec.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class PushTest {
	@Rule
	public Backend backend = new Backend();

	private final Context app = RuntimeEnvironment.getApplication();

	/** GCM registration keeps the push token; pushes post their notifications, a route also goes to the navigator. */
	@Test
	public void pushesPostNotifications() throws Exception {
		Driver.logIn(backend, "driver@example.com");
		// The route file that the push_trace key r1 points to; it is served by the fake backend.
		backend.put("routes/r1.json", "[[55.70,37.60,0],[55.80,37.70,600000]]");
		Driver.startMain();

		// The registration id is expected both as the user controller's push token and in
		// GCMRegistrar.
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "reg-1".equals(NULECProvider.getUserController().getPushToken());
			}
		});
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));

		// The message's author and text become the notification's title and text.
		push("push_new_message", "{\"dialog_uid\":\"d1\",\"message_uid\":\"m1\",\"message\":\"Where are you?\",\"author\":\"Anna\"}");
		final Notification message = notification();
		assertEquals("Anna", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Where are you?", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The push names the signed-in user's own car id, and the resulting notification is
		// expected to carry the machine-control title.
		push("push_car_active_device", "{\"cmd\":\"car_active_device\",\"car_id\":\"" + NULECProvider.getUserController().getCarId()
				+ "\",\"token\":\"other-device\"}");
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compared by identity: a different object at id 0 means the new push replaced the
				// previous notification.
				return notification() != message;
			}
		});
		assertEquals(app.getString(R.string.machine_control), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		final Notification car = notification();
		push("push_trace", "{\"key\":\"r1\"}");
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notification() != car;
			}
		});
		assertEquals(app.getString(R.string.you_got_a_route), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// the route file's points are 600000 ms apart: ten minutes' drive
		assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.contains(app.getString(R.string.driving_time) + ": ~10 " + app.getString(R.string.minutes_short)));
		// The last matching broadcast is kept. The route is expected to go to the navigator
		// package, with the file's JSON unchanged as DATA.
		Intent route = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("wj.app.navigator.route.NEW".equals(i.getAction()))
				route = i;
		assertEquals("wj.app.navigator", route.getPackage());
		assertEquals("[[55.70,37.60,0],[55.80,37.70,600000]]", route.getStringExtra("DATA"));
	}

	/** What GCM delivers to the app: a broadcast its receiver passes to GCMIntentService. */
	private void gcm(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Host.runStartedServices();
	}

	private void push(String cmd, String data) throws Exception {
		// Every push carries a cmd, an aps alert and a JSON data string.
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("cmd", cmd).putExtra("aps", "{\"alert\":\"new\"}")
				.putExtra("data", data));
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notification() != null;
			}
		});
	}

	private Notification notification() {
		// Id 0 is the notification id all these pushes are read from.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}
}
