/*
 * Covers the car picking screen shown after sign-up or login, with the cars served from the
 * backend's data folder. One test registers and checks names, plates and images in the grid. It
 * then picks the second car and checks the stored car id, the car-change broadcast and the row the
 * cars content provider returns. The other tests cover a server stopped after login (a retry
 * dialog, then the known cars), an empty list that offers to continue without signing in, and a
 * single car picked without showing the grid. logIn prepares UserController as a remembered user
 * with a token and cars, so a new Ui starts on the picking flow.
 */
package wj.app.respluginapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.nulec.UserController;
import wj.app.respluginapp.ui.pagers.WidgetsViewPagerFragment;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

/** The cars grid after login: photos and plates, picking a car, and the dialogs when there is none to pick. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class PickCarTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void picksOneOfTheCarsShownWithPhotosAndPlates() throws Exception {
		Ui.cars(backend);
		Ui ui = new Ui();
		ui.register("driver@example.com", "Secret123");
		final GridView grid = ui.cars(2);
		assertEquals("Lada Vesta", ui.text(grid.getChildAt(0), R.id.tv_car_name));
		assertEquals("Kia Rio", ui.text(grid.getChildAt(1), R.id.tv_car_name));
		// the Rio has no plate image: its plate shows as text
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ll_car_number).getVisibility());
		assertEquals("B456CD", ui.text(grid.getChildAt(1), R.id.tv_car_number));
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded(grid.getChildAt(0), R.id.fm_background) && loaded(grid.getChildAt(0), R.id.iv_car_number)
						&& loaded(grid.getChildAt(1), R.id.fm_background);
			}
		});

		// Broadcasts from registration are cleared, so the CAR_CHANGE check below sees only what
		// the pick sent.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		ui.pick(1);
		ui.deliverStartedActivity();
		assertTrue(ui.screen() instanceof WidgetsViewPagerFragment);
		// Picking position 1 stores id "2", and the single car in theOnlyCarIsPickedWithoutAsking
		// gets "1".
		assertEquals("2", NULECProvider.getUserController().getCarId());
		boolean changed = false;
		// The |= keeps the loop going over every intent, so any CAR_CHANGE among them counts.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			changed |= "wj.app.main.CAR_CHANGE".equals(intent.getAction());
		assertTrue(changed);
		// what the head unit's other apps read
		Cursor car = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://wj.app.provider/cars/current"), null, null, null, null);
		assertTrue(car.moveToFirst());
		assertEquals("2", car.getString(car.getColumnIndex("car")));
		assertEquals("Rio", car.getString(car.getColumnIndex("model")));
		car.close();
	}

	@Test
	public void offersARetryWhenTheCarsCantBeHadAndThenShowsTheKnownOnes() throws Exception {
		Ui.cars(backend);
		logIn();
		// The server is stopped after logIn has its answer, so the car list request made when the
		// activity starts fails.
		backend.server.stop();
		Ui ui = new Ui();
		assertTrue(ui.screen() instanceof PickCarFragment);
		Dialog dialog = Ui.dialog();
		assertTrue(Ui.message(dialog).contains("Could not get the list of cars"));
		// Yes retries against the still stopped server, so a second dialog follows. No then shows
		// the two cars that logIn stored from the registration answer.
		Ui.press(dialog, "Yes");
		dialog = Ui.dialog();
		Ui.press(dialog, "No");
		ui.cars(2);
	}

	@Test
	public void withNoCarsOffersToContinueUnauthorized() throws Exception {
		// No cars.json is put for this test, and the dialog below reports an empty list.
		logIn();
		Ui ui = new Ui();
		Dialog dialog = Ui.dialog();
		assertTrue(Ui.message(dialog).startsWith("The list is empty.\n\nContinue without signing in?"));
		assertEquals(View.VISIBLE, ui.activity().findViewById(R.id.fm_message).getVisibility());
		Ui.press(dialog, "Yes");
		// Continuing without signing in clears the token before the MAIN screen is delivered.
		assertNull(NULECProvider.getUserController().getToken());
		ui.deliverStartedActivity();
		assertEquals(State.MAIN, NULECProvider.getState());
		assertTrue(ui.screen() instanceof WidgetsViewPagerFragment);
	}

	@Test
	public void theOnlyCarIsPickedWithoutAsking() throws Exception {
		// A one-entry list without photos, plate or url fields.
		backend.put("cars.json", "[{\"vendor\":\"Lada\",\"model\":\"Vesta\"}]");
		logIn();
		Ui ui = new Ui();
		ui.deliverStartedActivity();
		assertTrue(ui.screen() instanceof WidgetsViewPagerFragment);
		assertEquals("1", NULECProvider.getUserController().getCarId());
	}

	/** Shown: faded in from the network, or at once from the memory cache that a preload filled. */
	private static boolean loaded(View item, int image) {
		return ((ImageView) item.findViewById(image)).getDrawable() != null;
	}

	/** A user registered at the server, logged in without a car (as after restarting). */
	private static void logIn() throws Exception {
		// The server's login answer; its token and car list are copied into the controller
		// directly, without going through the UI.
		LoginAnswer answer = Driver.registered("driver@example.com");
		UserController user = NULECProvider.getUserController();
		user.setRememberMe();
		user.setToken(answer.getToken().getValue());
		user.setCars(answer.getCars());
	}
}
