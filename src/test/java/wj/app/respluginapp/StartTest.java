/*
 * Starts the app with no saved token and checks three things: the main activity shows the login
 * fragment, the provider's state is LOGIN, and the splash view ends up gone.
 */
package wj.app.respluginapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.LoginFragment;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void startsToTheLoginScreenWithoutAToken() {
		assertTrue(MainApp.getInstance() != null);
		// setup() takes the activity through creation to resume; the looper is then drained so the
		// fragment transaction has run.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
		assertTrue(activity.findViewById(R.id.et_login).isShown());
		assertEquals(State.LOGIN, NULECProvider.getState());
		View root = activity.getWindow().getDecorView();
		for (int frame = 0; frame < 3; frame++) { // the splash fades out once init is done
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// Each round advances one second of looper time, then lays out and draws the whole
			// window into an off-screen 1280x720 bitmap; three rounds are allowed for the fade.
			root.layout(0, 0, 1280, 720);
			root.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
		}
		assertEquals(View.GONE, activity.findViewById(R.id.main_wj_splash).getVisibility());
	}
}
