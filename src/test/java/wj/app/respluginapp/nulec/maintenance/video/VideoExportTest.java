/*
 * Checks that the export screen's mobile-internet switch sends every stored video even with file
 * uploads turned off. Two videos are stored, and one of them gets a sending_anyway marker. After
 * the switch is clicked and the started services run, both files must reach the server. The plain
 * one must be gone from disk, and the marked one must be kept with a sended marker in place of its
 * sending_anyway marker.
 */
package wj.app.respluginapp.nulec.maintenance.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class VideoExportTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * With uploads turned off and only mobile internet, the export screen with its switch on sends
	 * every video: a file marked "sending anyway" is kept and marked sent, a plain one removed.
	 */
	@Test
	public void exportScreenSendsVideosOverMobileInternet() throws Exception {
		Driver.logIn(backend, "driver@example.com");
		Driver.mountStorage();
		// With uploads off, only the export screen's switch can send these videos.
		NULECProvider.getUserController().setUploadFiles(RuntimeEnvironment.getApplication(), false);
		File dir = new File(StorageService.listVideoDirs().get(0), "driver@example.com");
		final File plain = Driver.video(dir, 1000, 1), marked = Driver.video(dir, 2000, 2);
		// The marker's name is the video's full path plus .sending_anyway.
		new File(marked + ".sending_anyway").createNewFile();
		ActivityController<MainActivity> main = Driver.launch();
		NULECProvider.setState(State.EXPORT);
		// Re-delivering the intent makes the running activity show the EXPORT state just set.
		main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		main.get().findViewById(R.id.cbx_mobile_internet).performClick();
		// Runs the services the click started; without this the uploads would not begin.
		Host.runStartedServices();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until both uploads landed, the plain file is deleted and the marked file
				// has its .sended marker.
				return backend.server.getUploads().size() == 2 && !plain.exists() && new File(marked + ".sended").exists();
			}
		});
		assertTrue(marked.exists());
		assertFalse(new File(marked + ".sending_anyway").exists());
	}
}
