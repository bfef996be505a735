package wj.app.respluginapp.nulec.maintenance.navigator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.concurrent.Callable;

import wj.app.main.remoteservices.StorageService;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class NavigatorPinsTest {
	@Rule
	public Backend backend = new Backend();

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The navigator's pin, comment and rating go to the server and come back to it by broadcast,
	 * with a pit the accelerometer felt while driving; meanwhile the shared socket also carries the
	 * track's events and a video upload, each answer reaching its own sender.
	 */
	@Test
	public void navigatorPinsAndPitsReachTheServerAndComeBack() throws Exception {
		Driver.logIn(backend, "driver@example.com");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Driver.wifi();
		Driver.mountStorage();
		final File video = Driver.video(new File(StorageService.listVideoDirs().get(0), "driver@example.com"), 600 * 1024, 1);
		Driver.startMain();

		// a pin from an app outside the family is not taken
		Driver.installed("com.example.other", false).sendBroadcast(new Intent("wj.app.navigator.pin.NEW_PIN")
				.putExtra("DATA", "{\"pin_id\":\"spam-1\",\"type\":\"place\",\"subtype\":\"cafe\",\"lat\":55.7,\"lon\":37.6,\"time\":1,\"name\":\"Spam\"}"));
		navigator("wj.app.navigator.pin.NEW_PIN", "{\"pin_id\":\"cafe-1\",\"type\":\"place\",\"subtype\":\"cafe\",\"lat\":55.7,\"lon\":37.6,\"time\":1,\"name\":\"Cafe\"}");
		// a first reading that the jolts are measured from, three jolts 120 ms apart, then a GPS
		// fix at 72 km/h
		for (float[] v : new float[][] {{2, 2, 0}, {5, 5, 0}, {2, 2, 0}, {5, 5, 0}}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(v)
					.setTimestamp(System.nanoTime()).build());
			Thread.sleep(120);
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.71);
		fix.setLongitude(37.61);
		fix.setSpeed(20);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JsonElement pins = ask("wj.app.navigator.pins.REQUEST", "{\"lat\":55.7,\"lon\":37.6,\"zoom\":10}", "wj.app.navigator.pins.ANSWER");
				return pins != null && pins.getAsJsonArray().size() == 2;
			}
		});
		JsonArray pins = answer("wj.app.navigator.pins.ANSWER").getAsJsonArray();
		assertEquals("cafe-1", pins.get(0).getAsJsonObject().get("pin_id").getAsString());
		JsonObject pit = pins.get(1).getAsJsonObject();
		assertEquals("pit", pit.get("type").getAsString());
		assertEquals(55.71, pit.get("lat").getAsDouble(), 0);

		navigator("wj.app.navigator.pin.COMMENT_PIN", "{\"pin_id\":\"cafe-1\",\"time\":5,\"comment_text\":\"Good coffee\"}");
		navigator("wj.app.navigator.pin.RATING_PIN", "{\"pin_id\":\"cafe-1\",\"rating\":4}");
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JsonElement comments = ask("wj.app.navigator.pin.PIN_COMMENTS_REQUEST", "{\"pin_id\":\"cafe-1\",\"time\":0}",
						"wj.app.navigator.pin.PIN_COMMENTS_ANSWER");
				return comments != null && comments.getAsJsonObject().getAsJsonArray("comments").size() == 1;
			}
		});
		assertEquals("Good coffee", answer("wj.app.navigator.pin.PIN_COMMENTS_ANSWER").getAsJsonObject().getAsJsonArray("comments")
				.get(0).getAsJsonObject().get("comment_text").getAsString());
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JsonElement pins = ask("wj.app.navigator.pins.REQUEST", "{\"lat\":55.7,\"lon\":37.6,\"zoom\":10}", "wj.app.navigator.pins.ANSWER");
				return pins.getAsJsonArray().get(0).getAsJsonObject().has("rating");
			}
		});
		assertEquals(4, answer("wj.app.navigator.pins.ANSWER").getAsJsonArray().get(0).getAsJsonObject().get("rating").getAsInt());
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int locations = 0;
				for (JsonObject e : backend.server.getEvents())
					locations += e.get("cmd").getAsString().equals("location") ? 1 : 0;
				return locations == 1 && backend.server.getUploads().size() == 1 && !video.exists();
			}
		});
	}

	/** Sends the navigator's request and gives the answer broadcast back to it (null while none came). */
	private JsonElement ask(String request, String data, String answer) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		navigator(request, data);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return answer(answer);
	}

	private void navigator(String action, String data) throws Exception {
		Driver.installed("wj.app.navigator", true).sendBroadcast(new Intent(action).putExtra("DATA", data));
	}

	/** The DATA of the last broadcast with that action, as JSON. */
	private JsonElement answer(String action) {
		JsonElement last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				last = JsonParser.parseString(i.getStringExtra("DATA"));
		return last;
	}
}
