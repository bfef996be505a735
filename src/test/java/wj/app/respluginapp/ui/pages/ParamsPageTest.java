/*
 * Drives the first pager page of MainActivity against a stub backend, one logged-in user per test.
 * Each test starts from start(): the user controller is reset, a user is registered and logged in
 * with a car, MainActivity is built, and the pager is moved to page 0 once its buttons exist.
 * Tests click buttons by id through click(), which also runs the main-looper work that has come
 * due. They answer confirmation dialogs with answerYes() and check the resulting fragment, started
 * intent or controller state. Work done on other threads, such as network answers and location
 * uploads, is awaited with Driver.waitFor.
 */
package wj.app.respluginapp.ui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.Button;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.ui.LoginFragment;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.respluginapp.ui.OtherAppsActivity;
import wj.app.respluginapp.ui.PickCarFragment;
import wj.app.respluginapp.ui.SyncFragment;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

/** The first page of the MAIN screen (ParamsFragment) and the pager's fake-GPS button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class ParamsPageTest {
	@Rule
	public Backend backend = new Backend();

	private Application app;
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		NULECProvider.setState(null); // as in a new process: the tests share one
		Driver.logIn(backend, "params@example.com");
		main = Driver.open();
		// The buttons appear only after the activity's start-up work, some of it on other threads,
		// so findViewById is polled until the apps button is there; waitFor fails the test after
		// 20 s.
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.get().findViewById(R.id.btn_apps) != null;
			}
		});
		((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(0);
		idle();
	}

	@After
	public void close() {
		// Running the activity down to destroy keeps it from outliving the test; the Backend rule
		// stops the server on its own.
		main.pause().stop().destroy();
	}

	@Test
	public void finishTrackAutoUploadAndSync() throws Exception {
		// The track id held before the click is kept so the test can show that confirming a new
		// track replaced it with a different one.
		String track = NULECProvider.getUserController().getTrackId();
		click(R.id.btn_new_track);
		ShadowDialog.getLatestDialog().findViewById(R.id.error_ok).performClick();
		assertTrue(NULECProvider.getUserController().getTrackId() != null);
		assertFalse(track.equals(NULECProvider.getUserController().getTrackId()));

		assertTrue(NULECProvider.getUserController().isUploadFiles(app));
		click(R.id.btn_auto_upload_files);
		assertFalse(NULECProvider.getUserController().isUploadFiles(app));

		// The sync button does not swap the fragment itself: it starts MainActivity with an
		// intent, which the test captures and hands back through newIntent, as Android would
		// deliver it to the running activity.
		click(R.id.btn_sync);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		main.newIntent(intent);
		idle();
		assertTrue(Driver.screen(main) instanceof SyncFragment);
	}

	@Test
	public void otherAppsAreListedAndOneIsLaunched() throws Exception {
		Driver.launchable("com.example.notes", "Notes");
		Driver.launchable("com.example.maps", "Maps");
		Driver.launchable("wj.app.audio", "Audio");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // MainActivity scans the installed apps 2.5 s after start
		// Of the three apps added, the grid must show two: the one under wj.app.audio is left out,
		// and Maps comes before Notes although Notes was added first.
		click(R.id.btn_apps);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(OtherAppsActivity.class.getName(), intent.getComponent().getClassName());
		// OtherAppsActivity is built from the very intent the button started, so it gets whatever
		// extras MainActivity put in it.
		final GridView grid = (GridView) Robolectric.buildActivity(OtherAppsActivity.class, intent).setup().get().findViewById(R.id.gridView);
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 2;
			}
		});
		assertEquals("Maps", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("Notes", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());
		// Position 1 is Notes; Driver.launchable registers its launcher activity as the package
		// name plus .Main, which is the component the click must start.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void changeCarAsksAndOpensTheCarChoice() throws Exception {
		click(R.id.btn_change_car);
		answerYes();
		assertTrue(Driver.screen(main) instanceof PickCarFragment);
	}

	@Test
	public void logoutAsksThenEndsTheSession() throws Exception {
		Driver.wifi();
		click(R.id.btn_logout);
		answerYes();
		assertTrue(Driver.screen(main) instanceof LoginFragment);
		assertNull(NULECProvider.getUserController().getToken());
	}

	@Test
	public void fakeGpsSendsADriveOfTheCurrentTrack() throws Exception {
		click(R.id.fake_gps);
		// The track id is read after the click and captured by the poll, which sums the data
		// points of location events for that track until they reach 5000, that is 100 packages of
		// 50.
		final String track = NULECProvider.getUserController().getTrackId();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				for (JsonObject event : backend.server.getEvents())
					if ("location".equals(event.get("cmd").getAsString()) && track.equals(event.get("track_id").getAsString()))
						n += event.getAsJsonArray("data").size();
				return n == 5000; // one point a second, in packages of 50
			}
		});
	}

	private static void answerYes() {
		// Checking the label before clicking makes the test fail if the dialog's buttons are laid
		// out differently, instead of silently clicking the other answer.
		Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE); // where CustomDialogFragment puts it
		assertEquals("Yes", yes.getText().toString());
		yes.performClick();
		idle();
	}

	/**
	 * Every click is followed by idle() so the handlers the click posted for now run before the
	 * test asserts.
	 */
	private void click(int id) {
		main.get().findViewById(id).performClick();
		idle();
	}

	/**
	 * Runs only the main-looper tasks already due; anything posted with a delay needs
	 * Driver.waitFor or idleMainLooper with a time.
	 */
	private static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
