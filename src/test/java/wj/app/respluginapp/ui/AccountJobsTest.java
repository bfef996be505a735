package wj.app.respluginapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.nulec.UserController;
import wj.app.respluginapp.nulec.database.DatabaseHandler;
import wj.app.respluginapp.nulec.maintenance.carevents.SendCarEventsService;
import wj.app.respluginapp.nulec.maintenance.video.ScanAndSendVideoService;
import wj.app.respluginapp.nulec.services.updatetoken.UpdateTokenService;
import wj.app.respluginapp.ui.pagers.WidgetsViewPagerFragment;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

/** Registration, logout, login and the token's life, from MainActivity's screens to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class AccountJobsTest {
	@Rule
	public Backend backend = new Backend();

	private static final UserController user() {
		return NULECProvider.getUserController();
	}

	@Test
	public void newUserRegistersLogsOutAndLogsInAgain() throws Exception {
		Ui.cars(backend);
		final Ui ui = new Ui();
		ui.register("driver@example.com", "Secret123");
		ui.cars(2);
		assertTrue(ui.screen() instanceof PickCarFragment);
		ui.pick(1);
		ui.deliverStartedActivity();
		assertTrue(ui.screen() instanceof WidgetsViewPagerFragment);
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ui.activity().findViewById(R.id.btn_logout) != null;
			}
		});

		final String token = user().getToken();
		assertTrue(user().getOwnId() != null);
		assertEquals("driver@example.com", user().getLogin());
		ui.click(R.id.btn_logout);
		Dialog dialog = Ui.dialog();
		assertTrue(Ui.message(dialog).contains("Sign out and change the user?"));
		Ui.press(dialog, "Yes");
		assertTrue(ui.screen() instanceof LoginFragment);
		assertNull(user().getToken());
		assertNull(user().getCarId());
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Ui.status(backend, "get_cars", token) == 401;
			}
		});

		ui.logIn("driver@example.com", "Secret123");
		ui.cars(2);
		assertTrue(user().getToken() != null && !user().getToken().equals(token));
		// the server still has the car active under the old session's token: "another device"
		ui.pick(1);
		dialog = Ui.dialog();
		assertTrue(Ui.message(dialog).contains("This car is in use on another device. Take it over?"));
		// the screen made anew before the answer (a configuration change): its grid asks again
		ui.controller.recreate();
		ui.cars(2);
		ui.pick(1);
		dialog = Ui.dialog();
		assertTrue(Ui.message(dialog).contains("This car is in use on another device. Take it over?"));
		Ui.press(dialog, "Yes");
		ui.deliverStartedActivity();
		assertTrue(ui.screen() instanceof WidgetsViewPagerFragment);
		assertEquals("2", user().getCarId());

		// sign-out cancelled, the track goes on; signed out with a track running, its last events
		// still go out under the ended token; the next user stays signed in
		final String track = user().getTrackId();
		ui.click(R.id.btn_logout);
		Ui.press(Ui.dialog(), "No");
		assertEquals(track, user().getTrackId());
		ui.click(R.id.btn_logout);
		Ui.press(Ui.dialog(), "Yes");
		ui.register("second@example.com", "Secret123");
		ui.cars(2);
		ui.pick(0);
		ui.deliverStartedActivity();
		Host.service(ScanAndSendVideoService.class);
		Host.runStartedServices();
		final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
		Driver.waitFor("the old track's last events answered", new Callable<Boolean>() {
			public Boolean call() {
				Set<String> sent = new HashSet<String>();
				for (JsonObject e : backend.server.getEvents())
					if (track.equals(e.get("track_id").getAsString()))
						sent.add(e.get("cmd").getAsString());
				return sent.contains("track_stop") && sent.contains("no_more_data") && db.getEventCountForTrackId(track) == 0;
			}
		});
		Ui.idle();
		assertEquals("second@example.com", user().getLogin());
		assertTrue(user().getToken() != null && NULECProvider.getState() != State.LOGIN);
	}

	@Test
	public void wrongPasswordAndEmptyFieldsGetTheirMessages() throws Exception {
		Ui ui = new Ui();
		ui.logIn("nobody@example.com", "wrong");
		Dialog dialog = Ui.dialog();
		assertEquals("Wrong e-mail or password.\nContinue without signing in?", text(dialog));
		Ui.press(dialog, "No");

		ui.logIn("nobody@example.com", "");
		dialog = Ui.dialog();
		assertEquals("Enter your password.\n\nContinue without signing in?", text(dialog));
		Ui.press(dialog, "No");

		backend.server.stop();
		ui.logIn("nobody@example.com", "secret");
		dialog = Ui.dialog();
		assertEquals("The server is unavailable.\nContinue without signing in?", text(dialog));
		Ui.press(dialog, "Yes");
		assertEquals(State.MAIN, NULECProvider.getState());
		assertTrue(ui.screen() instanceof WidgetsViewPagerFragment);
		assertNull(user().getToken());
	}

	@Test
	public void registrationChecksItsFormAndGoesStraightToTheOnlyCar() throws Exception {
		backend.put("cars.json", "[{\"vendor\":\"Lada\",\"model\":\"Vesta\"}]");
		register("taken@example.com");
		final Ui ui = new Ui();
		ui.click(R.id.btn_registration);
		ui.click(R.id.btn_back);
		assertTrue(ui.screen() instanceof LoginFragment);
		ui.click(R.id.btn_registration);
		TextView rating = (TextView) ui.activity().findViewById(R.id.tv_pass_rating);
		ui.text(R.id.et_password, "secret");
		assertEquals("Weak password", rating.getText().toString());
		ui.text(R.id.et_password, "secret1");
		assertEquals("Average password", rating.getText().toString());
		ui.text(R.id.et_password, "Secret12345");
		assertEquals("Strong password", rating.getText().toString());

		ui.register("taken", "Secret12345", "Secret12345");
		Dialog dialog = Ui.dialog();
		assertEquals("The login must be a valid e-mail address.\nContinue without signing in?", text(dialog));
		Ui.press(dialog, "No");

		ui.register("taken@example.com", "Secret12345", "Secret");
		dialog = Ui.dialog();
		assertEquals("The passwords do not match.\n\nContinue without signing in?", text(dialog));
		Ui.press(dialog, "No");

		ui.register("taken@example.com", "Secret12345", "Secret12345");
		dialog = Ui.dialog();
		assertEquals("A user with this e-mail already exists.\nContinue without signing in?", text(dialog));
		Ui.press(dialog, "No");

		ui.register("new@example.travel", "Secret12345", "Secret12345");
		Driver.waitFor("registered with a five-letter top-level domain", new Callable<Boolean>() {
			public Boolean call() {
				return ui.screen() instanceof WidgetsViewPagerFragment;
			}
		});
		assertEquals("2", user().getCarId());
		assertEquals("new@example.travel", user().getLogin());
	}

	@Test
	public void updateTokenServiceRefreshesADayOldToken() throws Exception {
		register("driver@example.com");
		final String token = user().getToken();
		user().getPreferenceController().setTimeToken(System.currentTimeMillis() - 25 * 3600 * 1000L);
		Host.service(UpdateTokenService.class);
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !token.equals(user().getToken());
			}
		});
		assertEquals(200, Ui.status(backend, "get_cars", user().getToken()));
		assertEquals(401, Ui.status(backend, "get_cars", token));
	}

	@Test
	public void aTokenTheServerNoLongerKnowsSendsTheUserBackToLogin() throws Exception {
		Ui ui = Ui.signedUp(backend, 0);
		// the session ends on the server's side; the day-old token's refresh is then refused
		assertEquals(200, Ui.status(backend, "logout", user().getToken()));
		user().getPreferenceController().setTimeToken(System.currentTimeMillis() - 25 * 3600 * 1000L);
		Host.service(UpdateTokenService.class);
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertNull(user().getToken());
		assertEquals(State.LOGIN, NULECProvider.getState());
		Intent pause;
		boolean events = false, video = false;
		while ((pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (pause.getComponent() == null)
				continue;
			events |= pause.getComponent().getClassName().equals(SendCarEventsService.class.getName()) && pause.getBooleanExtra("PAUSE", false);
			video |= pause.getComponent().getClassName().equals(ScanAndSendVideoService.class.getName()) && pause.getBooleanExtra("PAUSE", false);
		}
		assertTrue(events && video);
		Dialog dialog = Ui.dialog();
		assertTrue(Ui.message(dialog).contains("Your session is no longer valid. Please sign in again."));
		ui.controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Ui.idle();
		assertTrue(ui.screen() instanceof LoginFragment);
		dialog.findViewById(R.id.error_ok).performClick();
	}

	/** The dialog's message (the part above its buttons). */
	private static String text(Dialog dialog) {
		String all = Ui.message(dialog);
		return all.substring(0, all.lastIndexOf("Yes\n")).trim();
	}

	/** A user made at the server, its token kept as after registering. */
	private static void register(String login) throws Exception {
		user().setToken(Driver.registered(login).getToken().getValue());
	}
}
