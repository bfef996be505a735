/*
 * Helpers the screen tests share for driving MainActivity under Robolectric. An instance owns one
 * ActivityController from Driver.open. Its methods find views by id in that activity and idle
 * after each input, so posted work runs before the next step. The static helpers put the cars data
 * into the backend, find and read the latest shown dialog, and call the server's REST API
 * directly. The usual order is cars(backend), new Ui, register, cars(count), pick and
 * deliverStartedActivity, which signedUp bundles.
 */
package wj.app.respluginapp.ui;

import static org.robolectric.Shadows.shadowOf;
import static wj.app.testing.Driver.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.testing.Backend;
import wj.app.testing.Driver;

/** Drives MainActivity's screens as a user would: fields, buttons, the cars grid and the dialogs. */
class Ui {
	/** Two cars every new user gets (data folder cars.json); photos and the first plate are files beside it. */
	static final String CARS = "[{\"vendor\":\"Lada\",\"model\":\"Vesta\",\"year\":\"2018\",\"car_number\":\"A123BC\","
			+ "\"url\":\"vesta.png\",\"car_number_url\":\"a123bc.png\"},"
			+ "{\"vendor\":\"Kia\",\"model\":\"Rio\",\"year\":\"2016\",\"mileage\":\"42000\",\"fuel_type\":\"petrol\","
			+ "\"car_number\":\"B456CD\",\"url\":\"rio.png\"}]";

	/** The data folder's cars.json and the car photos and plate it names. */
	static void cars(Backend backend) throws Exception {
		// Every caller gets the same two-car list; a test that needs another list calls
		// backend.put itself.
		backend.put("cars.json", CARS);
		for (String name : new String[] {"vesta.png", "a123bc.png", "rio.png"}) {
			// Only whether an image loads is checked, so blank 400x300 RGB PNGs are enough.
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
			javax.imageio.ImageIO.write(image, "png", new java.io.File(backend.data, name));
		}
	}

	final ActivityController<MainActivity> controller;

	/** Starts the launcher activity (the task bars' proxy service running, as on the head unit). */
	Ui() {
		controller = Driver.open();
		// One idle lets the first screen settle before the caller reads it.
		idle();
	}

	MainActivity activity() {
		return controller.get();
	}

	Fragment screen() {
		return Driver.screen(controller);
	}

	GridView grid() {
		return (GridView) activity().findViewById(R.id.gridView);
	}

	void click(int id) {
		activity().findViewById(id).performClick();
		idle();
	}

	void text(int id, String text) {
		((TextView) activity().findViewById(id)).setText(text);
		idle();
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	void register(String login, String password) {
		click(R.id.btn_registration);
		// The password is used again as its confirmation.
		register(login, password, password);
	}

	/** Fills the registration form and presses Register. */
	void register(String login, String password, String confirmation) {
		text(R.id.et_login, login);
		text(R.id.et_password, password);
		text(R.id.et_password_sec, confirmation);
		click(R.id.btn_register);
	}

	void logIn(String login, String password) {
		text(R.id.et_login, login);
		text(R.id.et_password, password);
		click(R.id.btn_sign_in);
	}

	/** Waits for the cars grid to show `count` cars. */
	GridView cars(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// grid() is looked up on every check, since the grid exists only once the car
				// screen shows. The count must match exactly, not be at least.
				return grid() != null && grid().isShown() && grid().getChildCount() == count;
			}
		});
		return grid();
	}

	/** A new user signed up on the registration screen, the car at that position of the grid picked. */
	static Ui signedUp(Backend backend, int car) throws Exception {
		// This is the static cars(backend), not the instance cars(count).
		cars(backend);
		Ui ui = new Ui();
		ui.register("driver@example.com", "Secret123");
		// Two matches the entries in CARS.
		ui.cars(2);
		ui.pick(car);
		ui.deliverStartedActivity();
		return ui;
	}

	void pick(int position) {
		GridView grid = grid();
		// The position is passed as both the position and the row id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	/** MainActivity is singleTask: the system hands an activity started with NEW_TASK to the running one. */
	void deliverStartedActivity() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued for getNextStartedActivity below.
				return shadowOf(activity()).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(activity()).getNextStartedActivity();
		controller.newIntent(intent);
		idle();
	}

	/** The dialog on screen asking or telling something (waits for one to show; "processing" ones pass over). */
	static Dialog dialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// A ProgressDialog shown while a request runs does not end the wait.
				return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** All the text a dialog shows. */
	static String message(Dialog dialog) {
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	/** Presses the dialog's button with that label. */
	static void press(Dialog dialog, String label) {
		// Only the positive and negative buttons are tried, and only shown ones with that exact
		// label.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			Button button = ((AlertDialog) dialog).getButton(which);
			if (button != null && button.isShown() && label.contentEquals(button.getText())) {
				button.performClick();
				idle();
				return;
			}
		}
		// The message lists the dialog's visible text, to tell which dialog was on screen.
		throw new AssertionError("no button " + label + " in " + message(dialog));
	}

	private static void collect(View view, StringBuilder text) {
		// Only shown TextViews count, one per line in tree order, so hidden texts in the layout
		// stay out.
		if (view instanceof TextView && view.isShown())
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	/** Runs what is due on the main looper, the clock moved on by 50 ms (for posted-with-delay work). */
	static void idle() {
		// idleFor moves the clock 50 ms and runs what is due by then; work delayed longer stays
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** HTTP status the server gives a REST GET with that token, as another client of the server would see. */
	static int status(Backend backend, String call, String token) throws Exception {
		// A plain HttpURLConnection, so the request goes past the app's network code; the token
		// goes in the x-token header.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.server.getBaseUrl() + "/" + call).openConnection();
		c.setRequestProperty("x-token", token);
		// getResponseCode sends the request; the body is never read.
		int code = c.getResponseCode();
		c.disconnect();
		return code;
	}
}
