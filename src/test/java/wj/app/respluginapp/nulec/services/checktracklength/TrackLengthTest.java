/*
 * Ages the current track past the 23 h limit by writing UserController's private timeTrackStart
 * through reflection. The started services then run, and the test waits for a new track id to take
 * over. After the services run again, one GPS fix is sent. The test waits until the server has the
 * old track's track_stop and a location event tagged with the new track, and that new id must
 * still be current.
 */
package wj.app.respluginapp.nulec.services.checktracklength;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.UserController;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class TrackLengthTest {
	@Rule
	public Backend backend = new Backend();

	/** A track older than 23 h is closed and the next one goes on recording. */
	@Test
	public void longTrackIsClosedAndTheNextOneRecords() throws Exception {
		Driver.logIn(backend, "driver@example.com");
		Driver.launch();
		final UserController user = NULECProvider.getUserController();
		final String old = user.getTrackId();
		assertNotNull(old);
		// Reflection depends on the field name; renaming timeTrackStart makes getDeclaredField
		// throw NoSuchFieldException.
		Field start = UserController.class.getDeclaredField("timeTrackStart");
		start.setAccessible(true);
		// 24 × 3600 × 1000 = 86,400,000 ms, one hour past the 23 h limit of 82,800,000 ms.
		start.set(user, System.currentTimeMillis() - 24 * 3600 * 1000L);
		// Running the started services is what lets the length check see the aged track and close
		// it.
		Host.runStartedServices();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.getTrackId() != null && !old.equals(user.getTrackId());
			}
		});
		// Runs the services again so the new track records; only then is its id taken as next.
		Host.runStartedServices();
		final String next = user.getTrackId();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.75);
		fix.setLongitude(37.61);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final String[] seen = new String[2];
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Scans every server event on each poll and notes the two it needs, whatever order
				// they arrived in.
				for (JsonObject e : backend.server.getEvents()) {
					String cmd = e.get("cmd").getAsString(), track = e.get("track_id").getAsString();
					if (cmd.equals("track_stop") && track.equals(old))
						seen[0] = track;
					if (cmd.equals("location") && track.equals(next))
						seen[1] = track;
				}
				return seen[0] != null && seen[1] != null;
			}
		});
		assertEquals(next, user.getTrackId());
	}
}
