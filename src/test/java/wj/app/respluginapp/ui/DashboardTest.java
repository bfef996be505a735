/*
 * Signs up a new user with the first car picked, opens the dashboard through the task bar's
 * dashboard button, and checks the car's title, year, driving style and plate image. It then
 * presses change car, runs the started SelectCarActivity itself, picks the second grid item, and
 * checks that the dashboard now shows that car's title and mileage with one bar in each task bar
 * container. Started intents are not routed to activities here. Each one is taken from a shadow
 * and handed over by hand: as a new intent to the running MainActivity, or by building the next
 * activity from it.
 */
package wj.app.respluginapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

/** The current car's dashboard, opened from the task bar, and changing the car shown there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class DashboardTest {
	/**
	 * The backend that Ui.signedUp fills with the two-car list and its images.
	 */
	@Rule
	public Backend backend = new Backend();

	@Test
	public void showsTheCarItsPlateAndDrivingStyleAndChangesCar() throws Exception {
		final Ui ui = Ui.signedUp(backend, 0);
		Driver.button("wj.app.main.DASHBOARD"); // the task bar's dashboard button
		// The button's start of MainActivity is recorded on the application's shadow, and it
		// reaches the running activity only through newIntent.
		ui.controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Ui.idle();
		assertTrue(ui.screen() instanceof DashboardFragment);
		assertEquals("Lada Vesta", ui.text(ui.activity().getWindow().getDecorView(), R.id.tv_title_car));
		assertEquals("2018", ui.text(ui.activity().getWindow().getDecorView(), R.id.tv_year_manufacture));
		// The style text and the plate drawable are waited for rather than asserted at once,
		// unlike the title and year above.
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Not defined".equals(ui.text(ui.activity().getWindow().getDecorView(), R.id.tv_style))
						&& ((ImageView) ui.activity().findViewById(R.id.iv_car_number)).getDrawable() != null;
			}
		});

		ui.click(R.id.btn_change_car);
		Intent intent = shadowOf(ui.activity()).getNextStartedActivity();
		assertEquals(SelectCarActivity.class.getName(), intent.getComponent().getClassName());
		final ActivityController<SelectCarActivity> select = Robolectric.buildActivity(SelectCarActivity.class, intent).setup();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				android.widget.GridView grid = (android.widget.GridView) select.get().findViewById(R.id.gridView);
				return grid != null && grid.getChildCount() == 2;
			}
		});
		android.widget.GridView grid = (android.widget.GridView) select.get().findViewById(R.id.gridView);
		// Position 1 is the second entry in the order of Ui.CARS, which is the car the checks
		// below expect.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Ui.idle();
		// The pick must finish SelectCarActivity; the dashboard is then read after one idle.
		assertTrue(select.get().isFinishing());
		assertEquals("Kia Rio", ui.text(ui.activity().getWindow().getDecorView(), R.id.tv_title_car));
		assertEquals("42000", ui.text(ui.activity().getWindow().getDecorView(), R.id.tv_mileage));
		// the dashboard rebuilt for the new car shows one bar of each kind
		assertEquals(1, ((ViewGroup) ui.screen().getView().findViewById(R.id.task_bar_container)).getChildCount());
		assertEquals(1, ((ViewGroup) ui.screen().getView().findViewById(R.id.task_bar_secondary_container)).getChildCount());
	}
}
