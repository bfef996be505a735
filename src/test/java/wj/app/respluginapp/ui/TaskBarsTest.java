/*
 * Opens MainActivity for a logged-in user and drives the two task bars it hosts, finding buttons
 * by their position in the bars' view trees. Clicks are checked by what they start. Activity
 * intents are read from the application's or the activity's shadow and, for MainActivity, handed
 * back through newIntent. Services are read from the started-services queue. Status set on
 * TaskBarStatus and pushed with TaskBarListener.update is checked both in the bars' views and
 * through the ui content provider. The record indicator follows a stub IRecorderService bound in
 * place of the recorder app. start drains queued starts, so each test sees only the intents its
 * own clicks cause.
 */
package wj.app.respluginapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;
import java.util.concurrent.Callable;

import ru.pelnorex.netlib.NetState;
import wj.app.main.R;
import wj.app.main.remoteservices.CallCenterService;
import wj.app.main.remoteservices.ContactListService;
import wj.app.main.remoteservices.RemoteProxyService;
import wj.app.respluginapp.TaskBarListener;
import wj.app.respluginapp.TaskBarStatus;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.maintenance.receivers.GpsState;
import wj.app.respluginapp.sync.UpdateState;
import wj.app.respluginapp.ui.pagers.WidgetsViewPagerFragment;
import wj.app.taskbar.commondroid.StateIndicator;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.videocapture.IRecorderService;
import wj.app.voice.VoiceWindow;

/**
 * The task bars of the head unit: left (wj.app.taskbar) and right (wj.app.taskbarsecondary), their
 * buttons going through UIContentProvider ("wj.app.provider.ui") or the proxy, and their indicators.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class TaskBarsTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Set by start and closed by close, so every test must call start.
	 */
	private Application app;
	private ActivityController<MainActivity> main;

	@Before
	public void application() {
		app = RuntimeEnvironment.getApplication();
		NULECProvider.setState(null); // as in a new process: the tests share one
	}

	/**
	 * In dashboardPressedWhileMainIsClosedOpensIt, main holds the rebuilt activity by now, and
	 * that one is closed here.
	 */
	@After
	public void close() {
		main.pause().stop().destroy();
	}

	@Test
	public void leftBarButtonsReachTheirScreensAppsAndVoice() throws Exception {
		// The audio and video buttons are checked only by the package of the activity they start,
		// so both packages are made launchable first.
		Driver.launchable("wj.app.audio", "Audio");
		Driver.launchable("wj.app.videocapture", "Video");
		// A service answering RecognitionService.SERVICE_INTERFACE is declared before start, for
		// the voice button to find.
		ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
		pm().addServiceIfNotPresent(recognizer);
		pm().addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		start();

		leftButton(3).performClick(); // dashboard
		showStartedMain();
		assertTrue(Driver.screen(main) instanceof DashboardFragment);
		leftButton(0).performClick(); // home
		showStartedMain();
		assertTrue(Driver.screen(main) instanceof WidgetsViewPagerFragment);

		// Each app() call consumes one started intent, so clicks and checks must alternate in this
		// order.
		leftButton(1).performClick();
		assertEquals("wj.app.audio", app().getComponent().getPackageName());
		leftButton(2).performClick();
		assertEquals("wj.app.videocapture", app().getComponent().getPackageName());
		leftButton(4).performClick();
		assertTrue(service(VoiceWindow.class) != null);
	}

	@Test
	public void rightBarButtonsReachTheCallCenterMessagesAndSync() throws Exception {
		pm().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Driver.launchable("wj.app.socialnet", "Messages");
		start();

		rightButton(0).performClick(); // dialer, through RemoteProxyService
		// The dialer goes through RemoteProxyService, so the call center start is only queued
		// after the looper runs.
		idle();
		Intent started = service(CallCenterService.class);
		// The call center's width extra must equal the right bar's width; -1 means the extra was
		// missing.
		assertEquals(rightBar().getWidth(), started.getIntExtra("width", -1));
		rightButton(2).performClick(); // messages
		assertEquals("wj.app.socialnet", app().getComponent().getPackageName());

		indicators().getChildAt(0).performClick(); // update indicator
		showStartedMain();
		assertTrue(Driver.screen(main) instanceof SyncFragment);
	}

	@Test
	public void indicatorsShowTheStatusTheAppAndTheRecorderReport() throws Exception {
		ComponentName recorder = new ComponentName("wj.app.videocapture", "wj.app.videocapture.RecorderService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IRecorderService.class.getName()).setPackage("wj.app.videocapture"), recorder, new IRecorderService.Stub() {
					public boolean isVoiceControlAvailable() throws RemoteException {
						return true;
					}

					public boolean isRecording() throws RemoteException {
						return true;
					}
				});
		start();
		// The one Calendar is formatted twice, as the full weekday name and the unpadded day of
		// month, e.g. "Monday, 5".
		String date = String.format("%1$tA, %1$te", Calendar.getInstance());
		assertTrue(findText(rightBar(), date).isShown());

		// The fields are only stored on TaskBarStatus; the bars change when TaskBarListener.update
		// is called and the looper runs.
		TaskBarStatus.instance().setUnreadMessages(3);
		TaskBarStatus.instance().setNet(NetState.FULL_WIFI);
		TaskBarStatus.instance().setGpsState(GpsState.SPUTNIK);
		TaskBarStatus.instance().setUpdateState(UpdateState.SYNC);
		TaskBarListener.update(app);
		idle();
		// The badge view is kept, so the same view can be checked after the count is set to 0.
		TextView badge = findText(rightBar(), "3");
		assertTrue(badge.isShown());
		assertTrue(indicators().getChildAt(0).isShown()); // sync indicator, hidden while NOTHING
		TaskBarStatus.instance().setUnreadMessages(0);
		TaskBarListener.update(app);
		idle();
		assertFalse(badge.isShown());

		// the left bar's record indicator (state 0 shows the icon) follows the recorder app
		final StateIndicator rec = (StateIndicator) ((ViewGroup) leftButton(2)).getChildAt(1);
		assertEquals(1, rec.getState());
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rec.getState() == 0;
			}
		});

		// another app asks the provider for the status the bars show
		Cursor status = app.getContentResolver().query(Uri.parse("content://wj.app.provider.ui/task_bar_status"), null, null, null, null);
		assertTrue(status.moveToFirst());
		// The provider spells values in its own way: lowercase names for net and gps, the enum
		// name for update.
		assertEquals("wifi_full", status.getString(status.getColumnIndex("net_state")));
		assertEquals("sputnik", status.getString(status.getColumnIndex("gps_state")));
		assertEquals("SYNC", status.getString(status.getColumnIndex("update_state")));
		status.close();
	}

	@Test
	public void otherAppsMuteAndUnmuteThroughTheProvider() throws Exception {
		start();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The mute state is read back only for STREAM_MUSIC.
		Driver.button("wj.app.main.MUTE");
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		Driver.button("wj.app.main.UNMUTE");
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void barsLeftWithoutTheProxyOpenNoCallCenter() throws Exception {
		pm().setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// Binding RemoteProxyService fails for this test, so the bars run without the proxy.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, RemoteProxyService.class));
		start();
		leftButton(3).performClick(); // dashboard: the MAIN screen's bars are detached
		showStartedMain();
		assertTrue(Driver.screen(main) instanceof DashboardFragment);
		// Nothing started the call center, neither during start nor on the switch to the
		// dashboard.
		assertNull(service(CallCenterService.class));

		rightButton(1).performClick(); // without the proxy the contacts button goes through the provider
		assertTrue(service(ContactListService.class) != null);
	}

	@Test
	public void dashboardPressedWhileMainIsClosedOpensIt() throws Exception {
		start();
		// The activity is destroyed before the button, so the start shows up on the application's
		// shadow and a new MainActivity is built from it.
		main.pause().stop().destroy();
		Driver.button("wj.app.main.DASHBOARD"); // from the floating bar over another app
		Intent intent = app();
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Driver.screen(main) != null;
			}
		});
		assertTrue(Driver.screen(main) instanceof DashboardFragment);
	}

	/**
	 * Logs a user in, opens MainActivity and waits for the MAIN pager screen with both bars
	 * attached.
	 */
	private void start() throws Exception {
		Driver.logIn(backend, "bars@example.com");
		main = Driver.open();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Driver.screen(main) instanceof WidgetsViewPagerFragment && leftBar() != null && rightBar() != null;
			}
		});
		// The drain loops empty the started-services and started-activities queues, so service()
		// and app() later see only what the test's clicks started.
		while (shadowOf(app).getNextStartedService() != null)
			;
		while (shadowOf(app).getNextStartedActivity() != null)
			;
	}

	/** The system hands the provider's start of MainActivity (singleTask) to the running one. */
	private void showStartedMain() {
		Intent intent = app();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		main.newIntent(intent);
		idle();
	}

	private ViewGroup leftBar() {
		// The bar is the container's first child; getChildAt gives null while the container is
		// empty, which start waits past.
		return (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.task_bar_container)).getChildAt(0);
	}

	private ViewGroup rightBar() {
		return (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.task_bar_secondary_container)).getChildAt(0);
	}

	/** home, audio, video, dashboard, voice (separators between them) */
	private View leftButton(int i) {
		// Buttons sit at even indexes of the bar's first child, with separators at the odd ones: i
		// = 3 reads child 6, the dashboard button.
		return ((ViewGroup) leftBar().getChildAt(0)).getChildAt(2 * i);
	}

	/** dialer, contacts, messages, feedback (separators after each) */
	private View rightButton(int i) {
		return ((ViewGroup) rightBar().getChildAt(0)).getChildAt(2 * i);
	}

	/** update indicator, time and date, gps/net/online */
	private ViewGroup indicators() {
		// The indicators are the right bar's second child; its buttons are the first.
		return (ViewGroup) rightBar().getChildAt(1);
	}

	/**
	 * Tries the application's queue first and then the activity's, since a start may be recorded
	 * on either. Each call consumes one intent and gives null when both queues are empty.
	 */
	private Intent app() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(main.get()).getNextStartedActivity();
		return intent;
	}

	/** The last start of that service of this app (binds are listed among the started ones too). */
	private Intent service(Class<?> type) {
		// The whole queue is drained and the last match kept, so a later call for another type no
		// longer sees the services drained here.
		Intent found = null;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
				found = intent;
		return found;
	}

	/**
	 * Depth-first search that gives the first TextView whose text equals text exactly, shown or
	 * not, or null if there is none.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private ShadowPackageManager pm() {
		return shadowOf(app.getPackageManager());
	}

	private static void idle() {
		// Runs only the tasks already due, without moving the clock, unlike Ui.idle.
		ShadowLooper.idleMainLooper();
	}
}
