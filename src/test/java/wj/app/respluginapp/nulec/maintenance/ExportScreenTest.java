/*
 * Drives the export screen through its two confirmed exits on a logged-in driver. The first exit
 * is change car, which lands on the pick-car screen. The second is logout, which lands on the
 * login screen with the session token cleared. The export helper puts the shared NULECProvider
 * state to EXPORT and re-delivers an intent so MainActivity shows that screen. The click helper
 * presses a button and answers the dialog it raises.
 */
package wj.app.respluginapp.nulec.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.LoginFragment;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.respluginapp.ui.PickCarFragment;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class ExportScreenTest {
	@Rule
	public Backend backend = new Backend();

	/** From the export screen the driver changes the car, and logs out, each after confirming. */
	@Test
	public void exportScreenChangesCarAndLogsOut() throws Exception {
		Driver.logIn(backend, "driver@example.com");
		// The driver must be logged in before the activity starts, so that main opens past the
		// login screen.
		ActivityController<MainActivity> main = Driver.startMain();
		export(main);
		click(main, R.id.btn_change_car);
		assertTrue(Driver.screen(main) instanceof PickCarFragment);

		// Change car left the export screen, so it has to be entered again before logout can be
		// pressed.
		export(main);
		click(main, R.id.btn_logout);
		assertTrue(Driver.screen(main) instanceof LoginFragment);
		// Logging out must also drop the token held by the shared user controller, not just switch
		// the fragment.
		assertNull(NULECProvider.getUserController().getToken());
	}

	private static void export(ActivityController<MainActivity> main) {
		NULECProvider.setState(State.EXPORT);
		// Setting the state alone changes nothing on screen; the new intent makes the running
		// activity act on it.
		main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Idling the main looper runs the queued fragment change before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Confirms nothing during the switch moved the state away from EXPORT.
		assertEquals(State.EXPORT, NULECProvider.getState());
	}

	/** Clicks the button and confirms the question it asks ("yes" is the dialog's negative-side button). */
	private static void click(ActivityController<MainActivity> main, int id) {
		main.get().findViewById(id).performClick();
		// The dialog is only shown after the looper runs, so getLatestDialog would otherwise
		// return an older dialog or null.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The confirmed action runs on the main looper too, so the caller can check the screen
		// right after.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
