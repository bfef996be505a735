/*
 * Drives the app from a signed-up user, with content on the backend and two bound maps, through
 * the content checks that the started services run. The test waits for exactly one sync-available
 * dialog that names all four content types. It checks that each type's first CHECK_FINISHED
 * broadcast reported a positive download size. It then presses Synchronize, waits until all four
 * SyncState jobs are completed and compares the downloaded files with the server data. Last, it
 * interrupts the threads carrying the check names and expects every type's second CHECK_FINISHED
 * to report zero.
 */
package wj.app.respluginapp.nulec.services.synchronization;

import static org.junit.Assert.assertTrue;
import static wj.app.respluginapp.sync.SyncSupport.assertSameFile;
import static wj.app.respluginapp.sync.SyncSupport.broadcasts;
import static wj.app.respluginapp.sync.SyncSupport.dialogs;
import static wj.app.respluginapp.sync.SyncSupport.text;
import static wj.app.testing.Driver.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.respluginapp.sync.BaseState;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.sync.SyncSupport;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

/** The content checks MAIN starts and the sync dialog they lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class CheckContentReceiverTest {
	/**
	 * CONTENT_TYPE extras that sizeChecked matches; the second-round wait needs a second broadcast
	 * for every entry.
	 */
	private static final String[] TYPES = {"audio", "roads", "maps", "pins"};
	/**
	 * Thread names looked up among all live threads; a name that matches no thread interrupts
	 * nothing.
	 */
	private static final String[] THREADS = {"CheckAudioThread", "CheckRoadsThread", "CheckMapsThread", "CheckPinTypesThread"};

	@Rule
	public Backend backend = new Backend();

	@Test
	public void checksOfferOneDialogWhoseSyncLeavesNothingToDownload() throws Exception {
		// Storage, server content and bound maps must all be in place before runStartedServices,
		// because that is when the checks run and measure what is missing.
		final File sd = Driver.mountStorage();
		SyncSupport.putContent(backend);
		final MainActivity activity = SyncSupport.signUp(backend).get();
		SyncSupport.bindMaps(backend, "Moscow", "Tver");
		Host.runStartedServices();

		// Resolved once so the polling callable and the later lookup match the same dialog text.
		final String available = activity.getString(R.string.sync_available);
		waitFor("sync dialog", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one, so a second offer from the checks would also keep this wait from
				// passing.
				return dialogs(available).size() == 1;
			}
		});
		AlertDialog dialog = (AlertDialog) dialogs(available).get(0);
		String message = text(dialog.getWindow().getDecorView());
		// The dialog text is every TextView's text joined by newlines, so each type's label
		// followed by ": " must appear somewhere in it.
		for (int type : new int[] {R.string.sync_audio, R.string.roads, R.string.maps, R.string.pins})
			assertTrue(message, message.contains(activity.getString(type) + ": "));
		// n = 0 picks each type's first CHECK_FINISHED; both -1 (none yet) and 0 fail here.
		for (String type : TYPES)
			assertTrue(type, sizeChecked(type, 0) > 0);

		// "Synchronize" (the dialog puts it on the negative button)
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("all jobs complete", new Callable<Boolean>() {
			public Boolean call() {
				// All four jobs must reach STATE_COMPLETED, not just leave the running state.
				return SyncState.getAudioState().getStatus() == BaseState.STATE_COMPLETED && SyncState.getRoadsState().getStatus() == BaseState.STATE_COMPLETED
						&& SyncState.getMapsState().getStatus() == BaseState.STATE_COMPLETED && SyncState.getPinsState().getStatus() == BaseState.STATE_COMPLETED;
			}
		});
		File maps = new File(sd, "WayJournal/Navigator/graphhopper/maps/RU-gh");
		assertSameFile(backend, "maps/Tver.map", new File(maps, "Tver.map"));
		assertTrue(new File(maps, "ru_edges.bin").isFile());
		assertSameFile(backend, "pintypes/service.png", new File(sd, "WayJournal/Navigator/Pins/groups/g1.png"));
		// The song is found by name anywhere under the storage root: the first song is 16 bytes on
		// the server, so the file searched for is "0.16.mp3".
		assertSameFile(backend, "audio/artists/Kino/Blood Type/Song One.mp3",
				SyncSupport.find(sd, "0." + new File(backend.data, "audio/artists/Kino/Blood Type/Song One.mp3").length() + ".mp3"));

		// an hour later every check finds nothing left to download
		for (Thread thread : Thread.getAllStackTraces().keySet())
			for (String name : THREADS)
				if (name.equals(thread.getName()))
					thread.interrupt();
		// n = 1 gives -1 until a type's second broadcast arrives, so the loop only passes once
		// each second report is exactly 0.
		waitFor("second checks", new Callable<Boolean>() {
			public Boolean call() {
				for (String type : TYPES)
					if (sizeChecked(type, 1) != 0)
						return false;
				return true;
			}
		});
	}

	/** DOWNLOAD_SIZE of the check's n-th CHECK_FINISHED of that content type; -1 while there is none. */
	private static long sizeChecked(String type, int n) {
		// i counts matching broadcasts only; because && short-circuits, broadcasts of other types
		// never reach i++.
		int i = 0;
		// Re-read on every call, so a polling caller sees broadcasts sent since the last poll.
		List<Intent> finished = broadcasts("wj.app.main.CHECK_FINISHED");
		// Postfix i++ compares before it increments: for audio, roads, audio with n = 1, the first
		// audio compares 0, roads is skipped, and the second audio compares 1 and is returned.
		for (Intent intent : finished)
			if (type.equals(intent.getStringExtra("CONTENT_TYPE")) && i++ == n)
				return intent.getLongExtra("DOWNLOAD_SIZE", -1);
		return -1;
	}
}
