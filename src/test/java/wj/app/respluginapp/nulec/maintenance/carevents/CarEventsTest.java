/*
 * Records one short offline track and follows it from the device database to the server and back
 * to empty. The network is cut off first, so a distance statistic, a GPS fix, a cell fix and one
 * ECU value all stay stored locally. Entering the export screen closes the track, and its counters
 * show the stored packages. Restoring the network lets the events go out; the test waits until the
 * server holds the whole track and every table and counter is back to zero. It then checks the
 * payload fields and that new track opens a different track id.
 */
package wj.app.respluginapp.nulec.maintenance.carevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.nulec.database.DatabaseHandler;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class CarEventsTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * A track's fixes and ECU values, gathered offline, are archived, shown on the export screen,
	 * sent when the network is back, deleted once the server confirms them, and the finished track
	 * is closed with no_more_data. New track on the export screen starts the next one.
	 */
	@Test
	public void trackEventsReachTheServerAndLeaveTheDatabase() throws Exception {
		Driver.logIn(backend, "driver@example.com");
		final ActivityController<MainActivity> main = Driver.startMain();
		// The id of the track opened at login; every server event is later matched against it.
		final String track = NULECProvider.getUserController().getTrackId();
		assertNotNull(track);
		final Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored at the upload step.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network nothing can be sent yet, so every event below is only stored.
		shadowOf(cm).setActiveNetworkInfo(null);

		ContentValues statistic = new ContentValues();
		statistic.put("DISTANCE_TOTAL", 12.5);
		// 12.5 is expected back as track_stop's distance_total once the track is closed.
		app.getContentResolver().insert(Uri.parse("content://wj.app.provider/track_statistic"), statistic);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.75);
		fix.setLongitude(37.61);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		// a cell fix more than 30 s after the last one counts too
		Location cell = new Location(LocationManager.NETWORK_PROVIDER);
		cell.setLatitude(55.80);
		cell.setLongitude(37.70);
		// 31000 ms puts the cell fix 1 s past the 30 s limit, so it is counted and becomes the
		// second location entry.
		cell.setTime(fix.getTime() + 31000);
		shadowOf(locations).simulateLocation(cell);
		// The ECU value arrives as the string 2500 and is later read back from the server as the
		// number 2500.
		app.sendBroadcast(new Intent("wj.app.ecu.ANSWER_DECODED").putExtra("GET_DATA_TYPE", "STRING")
				.putExtra("SHORT_DATA", "RPM").putExtra("STRING", "2500"));

		NULECProvider.setState(State.EXPORT);
		main.newIntent(new Intent(app, MainActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		// The counters fill in asynchronously, so the test polls until one track, one ECU package
		// and three movement packages are shown.
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_tracks_count).equals("1") && text(main, R.id.tv_ecu_packages_count).equals("1")
						&& text(main, R.id.tv_movement_packages_count).equals("3");
			}
		});
		// Entering export closed the track, so no track is current any more.
		assertNull(NULECProvider.getUserController().getTrackId());

		shadowOf(cm).setActiveNetworkInfo(network);
		final DatabaseHandler db = DatabaseHandler.getInstance(app);
		final Map<String, JsonObject> sent = new HashMap<String, JsonObject>();
		// Each pass adds this track's events to the map by cmd; a later event of the same cmd
		// replaces an earlier one. The wait ends only when no_more_data has arrived, all four
		// tables are empty and the three counters read 0.
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (JsonObject e : backend.server.getEvents())
					if (track.equals(e.get("track_id").getAsString()))
						sent.put(e.get("cmd").getAsString(), e);
				return sent.containsKey("no_more_data") && db.getEventsCount() + db.getEcuDataCount() + db.getImportantCount()
						+ db.getTracksCount() == 0 && text(main, R.id.tv_tracks_count).equals("0")
						&& text(main, R.id.tv_movement_packages_count).equals("0") && text(main, R.id.tv_ecu_packages_count).equals("0");
			}
		});
		assertEquals("1", sent.get("track_start").get("car").getAsString());
		// Fixes keep their recorded order: the GPS fix is first and the cell fix second.
		JsonArray fixes = sent.get("location").getAsJsonArray("data");
		assertEquals(55.75, fixes.get(0).getAsJsonObject().get("lat").getAsDouble(), 0);
		assertEquals("network", fixes.get(1).getAsJsonObject().get("provider").getAsString());
		assertEquals(2500, sent.get("ecu").getAsJsonArray("data").get(0).getAsJsonObject().get("value").getAsDouble(), 0);
		assertEquals(12.5, sent.get("track_stop").getAsJsonObject("data").get("distance_total").getAsDouble(), 0);

		// New track must switch back to MAIN and open a track id different from the closed one.
		main.get().findViewById(R.id.btn_new_track).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.MAIN, NULECProvider.getState());
		assertNotNull(NULECProvider.getUserController().getTrackId());
		assertNotEquals(track, NULECProvider.getUserController().getTrackId());
	}

	/**
	 * Assumes the view with this id is a TextView; any other view type fails the cast.
	 */
	private static String text(ActivityController<MainActivity> main, int id) {
		return ((TextView) main.get().findViewById(id)).getText().toString();
	}
}
