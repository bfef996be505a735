/*
 * Exercises the overlay dialer. Its static helpers, shared with ContactListServiceTest, bring the
 * app to a signed-in main screen and find the task bar's state buttons. A press is a click, then a
 * main-looper drain, then running started services: the steps needed for the button's message to
 * reach the proxy and for the dialer service to open its window. Windows are found in the shadow
 * window manager by a view id they contain. Background work, such as fetching the six-digit code,
 * is awaited with Driver.waitFor. As the assertions show, a button in state 1 has its window open
 * and state 0 means closed.
 */
package wj.app.main.remoteservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.taskbarsecondary.TaskBarSecondary;
import wj.app.taskbarsecondary.commondroid.SynchronizedStateButton;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

/** The overlay dialer opened from the task bar's phone button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class CallCenterServiceTest {
	/**
	 * Fake backend rule that serves the sign-in done in startOnMainScreen.
	 */
	@Rule
	public Backend backend = new Backend();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void taskBarPhoneButtonOpensTheDialerWithTheDeviceCodeAndCallsATypedNumber() throws Exception {
		// Index 0 is the phone button in the depth-first order used by find; the contacts test
		// takes index 1.
		final SynchronizedStateButton phone = startOnMainScreen().get(0);
		press(phone);
		// window() fails unless exactly one overlay holds the number field.
		final View window = window(R.id.callcenter_number);
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The code arrives in the background and the button reaches state 1 once the
				// window is open. Neither happens during the click itself, so both are polled
				// together.
				return text(window, R.id.callcenter_codetext).matches("[0-9]{6}") && phone.getState() == 1;
			}
		});

		// The erase key comes first so the typed digits do not add to whatever the field starts
		// with; the digits then spell 800555.
		for (int key : new int[] {R.id.btn_erase, R.id.btn_8, R.id.btn_0, R.id.btn_0, R.id.btn_5, R.id.btn_5, R.id.btn_5})
			window.findViewById(key).performClick();
		// A long press on 0 types a plus sign instead of the digit, as the expected 800555+1
		// shows.
		window.findViewById(R.id.btn_0).performLongClick();
		window.findViewById(R.id.btn_1).performClick();
		assertEquals("800555+1", text(window, R.id.callcenter_number));
		// The call button starts an ACTION_CALL activity with the typed number as a tel URI.
		window.findViewById(R.id.helpcall_callbutton).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:800555+1", call.getDataString());

		// the refresh button asks the backend for a new code
		window.findViewById(R.id.callcenter_refreshbutton).performClick();
		// Completion of the refresh is detected by the refresh button becoming visible again.
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return window.findViewById(R.id.callcenter_refreshbutton).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(text(window, R.id.callcenter_codetext).matches("[0-9]{6}"));

		// a second press closes it
		press(phone);
		// Closing removes the window entirely and puts the button back to 0.
		assertTrue(views(R.id.callcenter_number).isEmpty());
		assertEquals(0, phone.getState());
	}

	@Test
	public void hangsUpDuringACallAndOutlivesACallEndingAfterItWasClosed() throws Exception {
		final SynchronizedStateButton phone = startOnMainScreen().get(0);
		// a second bar of this process (the floating bars' one) registered with the proxy too
		Message register = Message.obtain(null, 1001);
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
		// Sent straight to the proxy's binder, so the proxy now holds two registrations while the
		// phone button is closed and the call ends.
		new Messenger(Host.service(RemoteProxyService.class).onBind(null)).send(register);
		press(phone);
		View window = window(R.id.callcenter_number);
		// the preset number
		window.findViewById(R.id.helpcall_callbutton).performClick();
		// With nothing typed, the call goes to the preset number.
		assertEquals("tel:+78000000000", shadowOf(app).getNextStartedActivity().getDataString());
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// during the call the same button hangs up
		window.findViewById(R.id.helpcall_callbutton).performClick();
		// No new activity means the click while off hook did not place another call.
		assertNull(shadowOf(app).getNextStartedActivity());

		press(phone);
		assertTrue(views(R.id.callcenter_number).isEmpty());
		// the call ends with the window already gone
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The call-state change is delivered on the main looper. It is drained before checking
		// that the button still goes back to 0 with no window open.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, phone.getState());
		// the audio is back to normal after the call
		assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode());
	}

	/** A signed-in driver on the main screen of a head unit with a phone; the task bar's phone and contacts buttons. */
	static List<SynchronizedStateButton> startOnMainScreen(Backend backend) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Driver.logIn(backend, "driver@example.com");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// Driver.open() builds the main activity, and get() returns it for the view search below.
		final MainActivity activity = Driver.open().get();
		// Android lists the caller's own task, with the activity on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		final List<SynchronizedStateButton> buttons = new ArrayList<SynchronizedStateButton>();
		// Polls until exactly two shown state buttons exist and the secondary bar has bound the
		// proxy. The list is cleared on each try so a retry does not count buttons twice.
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				buttons.clear();
				find(activity.getWindow().getDecorView(), buttons);
				return buttons.size() == 2 && barBoundToProxy();
			}
		});
		return buttons;
	}

	/** A task bar button: its message reaches the proxy, which starts the window's service. */
	static void press(View button) {
		button.performClick();
		// The click posts work to the main looper; idling delivers it before started services are
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		Host.runStartedServices();
	}

	/** The task bar has bound the proxy; it registers with it once connected. */
	private static boolean barBoundToProxy() {
		// The connection is recognised by a class name that starts with TaskBarSecondary's, which
		// also matches its nested and anonymous classes.
		for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
			if (connection.getClass().getName().startsWith(TaskBarSecondary.class.getName()))
				return true;
		return false;
	}

	private List<SynchronizedStateButton> startOnMainScreen() throws Exception {
		return startOnMainScreen(backend);
	}

	/**
	 * Depth-first walk that keeps only shown buttons. The order found is the order the tests index
	 * by.
	 */
	private static void find(View view, List<SynchronizedStateButton> found) {
		if (view instanceof SynchronizedStateButton && view.isShown())
			found.add((SynchronizedStateButton) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), found);
	}

	/** The overlay windows on screen holding a view with that id. */
	static List<View> views(int id) {
		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> found = new ArrayList<View>();
		// Shadow.extract returns the window manager's shadow. Each top-level window view is
		// searched for the id.
		for (View view : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews())
			if (view.findViewById(id) != null)
				found.add(view);
		return found;
	}

	static View window(int id) {
		List<View> found = views(id);
		assertEquals(1, found.size());
		return found.get(0);
	}

	/**
	 * The cast is unchecked, so the id must name a TextView inside that window.
	 */
	private static String text(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}
}
