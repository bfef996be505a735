/*
 * Checks how stored videos are uploaded on Wi-Fi, including one upload resumed from a partial
 * server copy. A 300 KB video goes whole, and a 700 KB one continues from the first 100 KB the
 * server already holds. An empty recording carrying .lock and .fileToSend markers must stay
 * untouched. The server's copies must match the local bytes exactly. A second test sends a file
 * over a socket that never connected, twice, and expects the same exception both times.
 */
package wj.app.respluginapp.nulec.maintenance.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import ru.pelnorex.netlib.SocketConnection;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class VideoUploadTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * On Wi-Fi the video files of the storage tree go to the server and are removed: a new one whole,
	 * one whose upload was interrupted from where the server stopped. A recording marked to send that
	 * has just started (empty, with its .lock marker) is left alone.
	 */
	@Test
	public void videosAreUploadedAndRemoved() throws Exception {
		Driver.logIn(backend, "driver@example.com");
		Driver.wifi();
		Driver.mountStorage();
		File dir = new File(StorageService.listVideoDirs().get(0), "driver@example.com");
		// 300 KB goes up whole; 700 KB is picked up from the part file set up below.
		final File whole = Driver.video(dir, 300 * 1024, 2), resumed = Driver.video(dir, 700 * 1024, 1);
		// An empty file with a .lock marker stands for a recording that has just started.
		File recording = Driver.video(dir, 0, 4);
		new File(recording + ".lock").createNewFile();
		new File(recording + ".fileToSend").createNewFile();
		// The server keeps unfinished uploads under uploads, then the user's own id, then the file
		// name with .part.
		File part = new File(backend.data, "uploads/" + NULECProvider.getUserController().getOwnId() + "/" + resumed.getName() + ".part");
		part.getParentFile().mkdirs();
		// copyOf cuts the bytes to 100 × 1024 = 102400, so the server already holds the first 100
		// KB.
		Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(resumed.toPath()), 100 * 1024));
		// Read before startMain, because the uploads delete these files.
		final byte[] wholeBytes = Files.readAllBytes(whole.toPath()), resumedBytes = Files.readAllBytes(resumed.toPath());
		Driver.startMain();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.server.getUploads().size() == 2 && !whole.exists() && !resumed.exists();
			}
		});
		assertArrayEquals(wholeBytes, Files.readAllBytes(upload(whole).toPath()));
		// A byte-for-byte match shows the resumed upload joined the 100 KB prefix to the rest
		// without gaps or overlap.
		assertArrayEquals(resumedBytes, Files.readAllBytes(upload(resumed).toPath()));
		assertFalse(new File(whole + ".send").exists());
		assertTrue("the recording in progress was deleted", recording.exists());
	}

	/** A send that fails mid-transfer (socket not connected) frees the file: a second try fails the same way. */
	@Test
	public void failedSendFreesTheFile() throws Exception {
		final File video = Driver.video(RuntimeEnvironment.getApplication().getCacheDir(), 1024, 3);
		// Port 1 on the loopback address has nothing listening, and the socket is never connected.
		final SocketConnection socket = new SocketConnection(new URI("ws://127.0.0.1:1/"));
		// Two rounds: the second must throw the same exception, not hang or fail differently on a
		// file held by the first.
		for (int i = 0; i < 2; i++)
			assertThrows(WebsocketNotConnectedException.class, () -> socket.sendFile(null, video, null));
	}

	private File upload(File video) {
		// Matches by file name only; fails the test with an AssertionError when no upload has that
		// name.
		for (File f : backend.server.getUploads())
			if (f.getName().equals(video.getName()))
				return f;
		throw new AssertionError("not uploaded: " + video.getName());
	}
}
