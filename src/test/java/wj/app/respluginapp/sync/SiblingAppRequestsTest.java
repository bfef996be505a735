/*
 * Tests the broadcast requests that the navigator and radio apps send and the broadcasts and files
 * they get back. The navigator test is one ordered sequence: a map-list request, a download of two
 * maps, a pin-database request, the same download again, which must change no file, and an unbind
 * checked through the server's REST API. Broadcasts pile up over the test, so waitForNewContent
 * takes the running total of maps NEW_CONTENT broadcasts, 1 and then 2. The radio test puts one
 * station on the server and reads back the folder and desc properties written for it.
 */
package wj.app.respluginapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wj.app.respluginapp.sync.SyncSupport.assertSameFile;
import static wj.app.respluginapp.sync.SyncSupport.broadcasts;
import static wj.app.testing.Driver.waitFor;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Callable;

import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

/** Requests of the navigator and radio apps, answered by broadcast (MapRequestReceiver, OnlineRadioReceiver). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class SiblingAppRequestsTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void navigatorGetsTheMapListItsMapsOnceItsPinDatabasesAndUnbinds() throws Exception {
		// No bindMaps here: the maps reach the device only through the DOWNLOAD request further
		// down.
		final File sd = Driver.mountStorage();
		SyncSupport.putContent(backend);
		final MainActivity activity = SyncSupport.signUp(backend).get();
		final File maps = new File(sd, "WayJournal/Navigator/graphhopper/maps/RU-gh");

		activity.sendBroadcast(new Intent("wj.app.navigator.maps.REQUEST"));
		// The list broadcast and both polygon files must all be present, so the polygons are
		// fetched as part of answering the list request.
		waitFor("map list and polygons", new Callable<Boolean>() {
			public Boolean call() {
				return broadcasts("wj.app.navigator.maps.AVAILABLE_MAPS").size() == 1
						&& new File(maps, "polygons/Moscow.poly").isFile() && new File(maps, "polygons/Tver.poly").isFile();
			}
		});
		String list = broadcasts("wj.app.navigator.maps.AVAILABLE_MAPS").get(0).getStringExtra("MAPS");
		// MAPS is JSON text, checked by substring for each region's "region_name" entry.
		assertTrue(list, list.contains("\"region_name\":\"Moscow\"") && list.contains("\"region_name\":\"Tver\""));

		// The regions go as an ArrayList<String> extra under "MAPS"; UNBIND below takes a single
		// string instead.
		activity.sendBroadcast(new Intent("wj.app.navigator.maps.DOWNLOAD").putStringArrayListExtra("MAPS", new ArrayList<String>(Arrays.asList("Moscow", "Tver"))));
		waitForNewContent(1);
		assertSameFile(backend, "maps/Moscow.map", new File(maps, "Moscow.map"));
		assertSameFile(backend, "maps/Tver.map", new File(maps, "Tver.map"));
		// One NEW_MAP per downloaded map.
		assertEquals(2, broadcasts("wj.app.navigator.maps.NEW_MAP").size());
		// The first LAST_PIN broadcast to the navigator carries the downloaded region names in
		// request order.
		assertEquals(Arrays.asList("Moscow", "Tver"), broadcasts("wj.app.navigator.LAST_PIN").get(0).getSerializableExtra("data"));

		// a request without its data is ignored
		activity.sendBroadcast(new Intent("wj.app.main.LAST_PIN"));
		// the navigator asks for the pins newer than its last ones of each region
		activity.sendBroadcast(new Intent("wj.app.main.LAST_PIN").putExtra("data", "{\"Moscow\":0,\"Tver\":0}"));
		waitFor("pin databases", new Callable<Boolean>() {
			public Boolean call() {
				return !broadcasts("wj.app.navigator.pins.NEW_CONTENT").isEmpty();
			}
		});
		// One pin database per region is written next to the maps.
		assertTrue(new File(maps, "Moscow.json").isFile() && new File(maps, "Tver.json").isFile());

		// the same maps again: nothing is downloaded
		SyncSupport.markOld(sd);
		activity.sendBroadcast(new Intent("wj.app.navigator.maps.DOWNLOAD").putStringArrayListExtra("MAPS", new ArrayList<String>(Arrays.asList("Moscow"))));
		// 2 because the first download's NEW_CONTENT is still counted.
		waitForNewContent(2);
		// An empty set means Moscow.map was kept as it was, and the unchanged NEW_MAP count shows
		// no new map was announced.
		assertEquals(Collections.emptySet(), SyncSupport.changedFiles(sd));
		assertEquals(2, broadcasts("wj.app.navigator.maps.NEW_MAP").size());

		activity.sendBroadcast(new Intent("wj.app.navigator.maps.UNBIND").putExtra("MAPS", "Moscow"));
		waitFor("Moscow unbound", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polled until the server's user_maps answer no longer holds Moscow but still
				// holds Tver, so only the named map was unbound.
				String bound = SyncSupport.rest(backend, "user_maps", "{}");
				return !bound.contains("Moscow") && bound.contains("Tver");
			}
		});
	}

	/**
	 * Waits for exactly count broadcasts; if more arrive before a poll, the wait never passes.
	 */
	private static void waitForNewContent(final int count) throws Exception {
		waitFor("maps job done " + count, new Callable<Boolean>() {
			public Boolean call() {
				return broadcasts("wj.app.navigator.maps.NEW_CONTENT").size() == count;
			}
		});
	}

	@Test
	public void radioAppGetsTheStations() throws Exception {
		final File sd = Driver.mountStorage();
		backend.put("radio/rock.png", "rock cover");
		// icon_url is the server path put just before, so the cover can be fetched from the same
		// backend.
		backend.put("radio.json", "[{\"id\":\"rock\",\"name\":\"Rock FM\",\"url\":\"http://stream.example/rock\",\"genre\":\"Rock & Roll\",\"icon_url\":\"radio/rock.png\"}]");
		final MainActivity activity = SyncSupport.signUp(backend).get();
		// The station's folder is named by its id.
		final File station = new File(sd, "WayJournal/Audio/OnlineRadio/rock");

		activity.sendBroadcast(new Intent("wj.app.main.ONLINE_RADIO_REQUEST"));
		waitFor("stations", new Callable<Boolean>() {
			public Boolean call() {
				// The cover file is waited for as well as the broadcast before its bytes are
				// compared.
				return !broadcasts("wj.app.audio.online_radio.NEW_CONTENT").isEmpty() && new File(station, "cover.jpg").isFile();
			}
		});
		// The PNG bytes are stored unchanged under the name cover.jpg.
		assertSameFile(backend, "radio/rock.png", new File(station, "cover.jpg"));
		Properties desc = new Properties();
		FileInputStream in = new FileInputStream(new File(station, "desc"));
		desc.load(in);
		in.close();
		assertEquals("Rock FM", desc.getProperty("name"));
		assertEquals("http://stream.example/rock", desc.getProperty("link"));
		// "Rock & Roll" becomes ROCK___ROLL: upper case, with the space, ampersand and space each
		// turned into an underscore.
		assertEquals("ROCK___ROLL", desc.getProperty("genre"));
		// A newly stored station is not a favorite.
		assertEquals("false", desc.getProperty("favorite"));
	}
}
