package wj.app.respluginapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static wj.app.respluginapp.sync.SyncSupport.assertSameFile;
import static wj.app.respluginapp.sync.SyncSupport.broadcasts;
import static wj.app.respluginapp.sync.SyncSupport.dialogs;
import static wj.app.respluginapp.sync.SyncSupport.find;
import static wj.app.testing.Driver.waitFor;

import android.widget.ProgressBar;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class SyncFragmentTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * SYNC screen, "start all": audio, roads, maps and pin types download what is new into the
	 * storage tree, with progress per type; a second run downloads nothing.
	 */
	@Test
	public void startAllDownloadsWhatIsNewAndASecondRunNothing() throws Exception {
		File sd = Driver.mountStorage();
		SyncSupport.putContent(backend);
		ActivityController<MainActivity> controller = SyncSupport.signUp(backend);
		SyncSupport.bindMaps(backend, "Moscow", "Tver");
		SyncSupport.openSync(controller);
		MainActivity activity = controller.get();
		File maps = new File(sd, "WayJournal/Navigator/graphhopper/maps/RU-gh");
		File pins = new File(sd, "WayJournal/Navigator/Pins");

		activity.findViewById(R.id.start_btn).performClick();
		waitForSuccess(1);
		// AudioAnswer names artists, albums and songs by their index; the size is part of the name
		String one = "audio/artists/Kino/Blood Type/Song One.mp3", two = "audio/artists/Kino/Blood Type/Song Two.mp3";
		assertSameFile(backend, one, find(sd, "0." + new File(backend.data, one).length() + ".mp3"));
		assertSameFile(backend, two, find(sd, "1." + new File(backend.data, two).length() + ".mp3"));
		assertSameFile(backend, "maps/Moscow.map", new File(maps, "Moscow.map"));
		assertSameFile(backend, "maps/Tver.poly", new File(maps, "polygons/Tver.poly"));
		assertEquals("edges of the roads", read(new File(maps, "ru_edges.bin")));
		assertFalse(new File(maps, "ru.tar.xz").exists());
		assertTrue(read(new File(maps, "file_versions.properties")).contains("ru.tar.xz="));
		assertSameFile(backend, "pintypes/cafe.png", new File(pins, "cafe-wifi.png"));
		assertSameFile(backend, "pintypes/fuel.png", new File(pins, "fuel.png"));
		assertSameFile(backend, "pintypes/service.png", new File(pins, "groups/g1.png"));
		assertTrue(read(new File(pins, "pin_type_dictionary.txt")).contains("\"icon\":\"fuel.png\""));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.audio_progressBar)).getProgress());
		for (String action : new String[] {"wj.app.audio.audio.NEW_CONTENT", "wj.app.navigator.roads.NEW_CONTENT",
				"wj.app.navigator.maps.NEW_CONTENT", "wj.app.navigator.catalog_pins.NEW_CONTENT"})
			assertFalse(action, broadcasts(action).isEmpty());
		assertEquals(2, broadcasts("wj.app.navigator.maps.NEW_MAP").size());

		// every file is kept as it is; only the two dictionaries are written again
		SyncSupport.markOld(sd);
		activity.findViewById(R.id.start_btn).performClick();
		waitForSuccess(2);
		assertEquals(new HashSet<String>(Arrays.asList("groups_dictionary.txt", "pin_type_dictionary.txt")), SyncSupport.changedFiles(sd));
		assertEquals(2, broadcasts("wj.app.navigator.maps.NEW_MAP").size());

		// a longer partial download whose validator no longer matches is fetched whole again
		File moscow = new File(maps, "Moscow.map");
		Files.write(new File(maps, "Moscow.tmp").toPath(), (read(moscow) + "junk after the map").getBytes("UTF-8"));
		Files.write(new File(maps, "Moscow.zdl").toPath(), "{\"If-Range\":\"\\\"stale\\\"\"}".getBytes("UTF-8"));
		assertTrue(moscow.delete());
		activity.findViewById(R.id.start_btn).performClick();
		waitForSuccess(3);
		assertSameFile(backend, "maps/Moscow.map", moscow);

		// a new road archive that does not unpack is not taken for the server's version
		File roads = new File(backend.data, "roads/ru.tar.xz");
		long version = roads.lastModified() / 1000 + 100;
		Files.write(roads.toPath(), "not an xz archive".getBytes("UTF-8"));
		assertTrue(roads.setLastModified(version * 1000));
		activity.findViewById(R.id.start_btn).performClick();
		waitForSuccess(4);
		assertFalse(read(new File(maps, "file_versions.properties")).contains("ru.tar.xz=" + version));
	}

	/** Each type's toggle with the server gone: every job ends in its error message and none stays running. */
	@Test
	public void eachToggleEndsInItsErrorMessageWithoutServer() throws Exception {
		Driver.mountStorage();
		ActivityController<MainActivity> controller = SyncSupport.signUp(backend);
		SyncSupport.openSync(controller);
		final MainActivity activity = controller.get();
		backend.server.stop();

		for (int toggle : new int[] {R.id.audio_btn, R.id.roads_btn, R.id.maps_btn, R.id.pins_btn})
			activity.findViewById(toggle).performClick();
		for (final int message : new int[] {R.string.sync_audio_error_message, R.string.sync_roads_error_message,
				R.string.sync_maps_error_message, R.string.sync_pins_error_message})
			waitFor(activity.getString(message), new Callable<Boolean>() {
				public Boolean call() {
					return dialogs(activity.getString(message)).size() == 1;
				}
			});
		waitFor("no job running", new Callable<Boolean>() {
			public Boolean call() {
				for (int toggle : new int[] {R.id.start_btn, R.id.audio_btn, R.id.roads_btn, R.id.maps_btn, R.id.pins_btn})
					if (((ToggleButton) activity.findViewById(toggle)).isChecked())
						return false;
				return SyncState.getAudioState().getStatus() == BaseState.STATE_IDLE && SyncState.getRoadsState().getStatus() == BaseState.STATE_IDLE
						&& SyncState.getMapsState().getStatus() == BaseState.STATE_IDLE && SyncState.getPinsState().getStatus() == BaseState.STATE_IDLE;
			}
		});
		assertTrue(dialogs(activity.getString(R.string.sync_success)).isEmpty());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private void waitForSuccess(final int count) throws Exception {
		waitFor("success dialog " + count, new Callable<Boolean>() {
			public Boolean call() {
				return dialogs(RuntimeEnvironment.getApplication().getString(R.string.sync_success)).size() == count;
			}
		});
	}
}
