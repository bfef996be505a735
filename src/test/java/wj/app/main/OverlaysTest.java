/*
 * Drives the app's overlay windows the way other apps would and checks them through Robolectric's
 * window manager shadow. Notifications arrive as broadcasts built by the notification helpers,
 * which then drain the main looper and run any started services, so the window list is settled
 * before each assertion. The floating bars are driven through the IFloatingBars binder returned by
 * RemoteFloatingBarsService. windows() reads a fresh copy each time, so the indices the tests use
 * follow the order in which windows were added.
 */
package wj.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wj.app.main.remoteservices.RemoteFloatingBarsService;
import wj.app.main.remoteservices.RemoteProxyService;
import wj.app.taskbar.TaskBar;
import wj.app.taskbarsecondary.TaskBarSecondary;
import wj.app.testing.Host;

/** Windows this app lays over other apps: notifications asked for by broadcast, and the floating task bars. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
	/**
	 * The Robolectric application every broadcast, system service lookup and started-activity
	 * check goes through.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void notificationIsShownReplacedOpenedAndHidden() {
		// Two apps each post index 1 and get two windows, so a notification is identified by app
		// name and index together, not by the index alone.
		notification(Notificator.NOTIF_ACTION_SHOW, "wj.app.audio", 1, "Track downloaded");
		notification(Notificator.NOTIF_ACTION_SHOW, "wj.app.navigator", 1, "Maps updated");
		assertEquals(2, windows().size());
		// Same app and index as the first one: the count stays at 2, so the text is replaced
		// rather than a window added. The intent is kept so it can be resent with an activity
		// extra.
		Intent replace = notification(Notificator.NOTIF_ACTION_SHOW, "wj.app.audio", 1, "Album downloaded");
		assertEquals(2, windows().size());
		// The replaced audio notification is expected at index 1, after the navigator one, as the
		// text check on that window shows.
		TextView text = (TextView) windows().get(1).findViewById(R.id.notificator_message);
		assertEquals("Album downloaded", text.getText().toString());

		// Resending the same notification with an activity class name makes a click on its message
		// start that activity and close only this window.
		replace.putExtra(Notificator.NOTIF_ACTIVITY_TO_START, "wj.app.audio.PlayerActivity");
		notification(replace);
		((TextView) windows().get(1).findViewById(R.id.notificator_message)).performClick();
		// The started component pairs the notification's app name, used as the package, with the
		// class name from the extra.
		assertEquals(new ComponentName("wj.app.audio", "wj.app.audio.PlayerActivity"), shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals(1, windows().size());

		// A hide needs no text; once the navigator window closes, no overlay is left.
		notification(Notificator.NOTIF_ACTION_HIDE, "wj.app.navigator", 1, null);
		assertTrue(windows().isEmpty());
	}

	@Test
	public void anotherAppShowsAndHidesTheFloatingBars() throws Exception {
		// Makes another app's activity the top of the only running task, so the bars see a foreign
		// app in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.example.maps", "com.example.maps.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		Host.service(RemoteProxyService.class); // the right bar binds it
		// The binder is wrapped through the AIDL stub as a client would wrap it; the intent passed
		// to onBind is empty.
		IFloatingBars bars = IFloatingBars.Stub.asInterface(Host.service(RemoteFloatingBarsService.class).onBind(new Intent()));
		assertFalse(bars.isBarsOnScreen());

		// showBars only starts services. runStartedServices runs them, and the looper must move
		// past the delay before the windows exist.
		bars.showBars();
		Host.runStartedServices();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // they open 3 s later
		assertTrue(bars.isBarsOnScreen());
		List<View> views = windows();
		// Three windows are expected in this order: the main task bar, the secondary bar, and the
		// floating button at index 2.
		assertEquals(3, views.size());
		assertTrue(((ViewGroup) views.get(0)).getChildAt(0) instanceof TaskBar);
		assertTrue(((ViewGroup) views.get(1)).getChildAt(0) instanceof TaskBarSecondary);
		assertTrue(views.get(0).isShown() && views.get(2).isShown());

		views.get(2).performClick(); // the floating button hides the bars, and shows them again
		// The looper is advanced after each click so the toggle's posted work has run before the
		// check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Only the main bar's window is hidden; the button window stays in the list so it can be
		// clicked again.
		assertFalse(views.get(0).isShown());
		views.get(2).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(views.get(0).isShown());

		// Hiding also goes through started services. Afterwards the bars report off screen and
		// every window, the button included, is removed.
		bars.hideBars();
		Host.runStartedServices();
		assertFalse(bars.isBarsOnScreen());
		assertTrue(windows().isEmpty());
	}

	/**
	 * Adds the text only when one is given, since a hide passes null. Returns the intent so a test
	 * can change it and send it again.
	 */
	private Intent notification(String action, String appName, int index, String text) {
		Intent intent = new Intent(action).putExtra(Notificator.NOTIF_APP_NAME, appName).putExtra(Notificator.NOTIF_INDEX, index);
		if (text != null)
			intent.putExtra(Notificator.NOTIF_TEXT, text);
		notification(intent);
		return intent;
	}

	/**
	 * The broadcast is handled on the main looper and may start a service, so the looper is
	 * drained first and started services are run after it.
	 */
	private void notification(Intent intent) {
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		Host.runStartedServices();
	}

	/**
	 * A snapshot copy of the views held by the shadow, in the shadow's order.
	 */
	private List<View> windows() {
		return new ArrayList<View>(((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews());
	}
}
