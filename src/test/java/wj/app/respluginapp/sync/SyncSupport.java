/*
 * Shared fixtures and probes for the sync tests. Call order matters. putContent fills the
 * backend's data folder. signUp registers through the UI and leaves a token that rest and bindMaps
 * need. openSync then moves the same controller to SYNC. broadcasts and dialogs read everything
 * Robolectric recorded so far, so callers compare running totals. markOld and changedFiles work as
 * a pair: files written after markOld carry a time other than OLD.
 */
package wj.app.respluginapp.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;
import wj.app.testing.Driver;

/**
 * What the sync tests start from: a head unit with a mounted volume and a user who signed up
 * through the registration screen (the server's cars.json gives the one car, so the app goes to
 * MAIN; test classes use Gps for it), and helpers to read the broadcasts, dialogs and files.
 */
public class SyncSupport {
	/**
	 * A fixed modification time; any file written later gets the current time and so differs from
	 * it.
	 */
	private static final long OLD = 1000000000000L;

	/**
	 * Server content: two maps (with polygons), a road archive (.tar.xz of one file), pin types
	 * (two pins, one without subtype, and a group, with icons) and two songs of one album.
	 */
	public static void putContent(Backend backend) throws IOException {
		for (String region : new String[] {"Moscow", "Tver"}) {
			backend.put("maps/" + region + ".map", "graph of " + region);
			// Polygon text: region name, ring number, four corner points, then END for the ring
			// and END for the file.
			backend.put("maps/" + region + ".poly", region + "\n1\n 30.0 50.0\n 40.0 50.0\n 40.0 60.0\n 30.0 60.0\nEND\nEND\n");
		}
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		// The tar is written through the XZ stream into memory, giving the .tar.xz bytes.
		TarArchiveOutputStream tar = new TarArchiveOutputStream(new XZOutputStream(archive, new LZMA2Options()));
		byte[] edges = "edges of the roads".getBytes("UTF-8");
		TarArchiveEntry entry = new TarArchiveEntry("ru_edges.bin");
		// The size is set before putArchiveEntry because the tar header records it, and
		// commons-compress refuses more bytes than that size.
		entry.setSize(edges.length);
		tar.putArchiveEntry(entry);
		tar.write(edges);
		tar.closeArchiveEntry();
		// Closing finishes the tar and the XZ stream; before that, archive does not hold the whole
		// file.
		tar.close();
		File roads = new File(backend.data, "roads/ru.tar.xz");
		// roads/ may not exist yet, and Files.write does not create parent folders.
		roads.getParentFile().mkdirs();
		Files.write(roads.toPath(), archive.toByteArray());
		backend.put("pintypes/pintypes.json", "{\"groups\":[{\"uuid\":\"g1\",\"name\":\"Service\",\"icon\":\"service.png\"}],"
				+ "\"pins\":[{\"type\":\"cafe\",\"subtype\":\"wifi\",\"description\":\"Cafe\",\"object_group_uid\":\"g1\",\"icon\":\"cafe.png\"},"
				+ "{\"type\":\"fuel\",\"subtype\":\"\",\"description\":\"Fuel\",\"object_group_uid\":\"g1\",\"icon\":\"fuel.png\"}]}");
		backend.put("pintypes/service.png", "group icon");
		backend.put("pintypes/cafe.png", "cafe icon");
		backend.put("pintypes/fuel.png", "fuel station icon");
		backend.put("audio/artists/Kino/Blood Type/Song One.mp3", "first song bytes");
		backend.put("audio/artists/Kino/Blood Type/Song Two.mp3", "second song, a little longer");
	}

	/** Binds maps to the signed-up user on the server, as the navigator app did before. */
	public static void bindMaps(Backend backend, String... regions) throws IOException {
		for (String region : regions)
			assertTrue(rest(backend, "bind_map", "{\"region_name\":\"" + region + "\"}").contains("\"code\":200"));
	}

	/** A REST call to the server as the signed-up user; the answer's text. */
	public static String rest(Backend backend, String call, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.server.getBaseUrl() + "/" + call).openConnection();
		// setDoOutput(true) makes HttpURLConnection send a POST with the form body below.
		c.setDoOutput(true);
		// The token is read from the provider at call time, so a user must already be signed up.
		c.setRequestProperty("x-token", NULECProvider.getUserController().getToken());
		c.getOutputStream().write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		// getInputStream throws for error codes, so replies of 400 and above are read from the
		// error stream.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The \A delimiter makes the whole body one token; an empty body makes next() throw.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	/** Starts MainActivity and signs a new user up on the registration screen; ends in MAIN. */
	public static ActivityController<MainActivity> signUp(Backend backend) throws Exception {
		// The car list must be on the server before the app opens so that sign-up ends in MAIN.
		backend.put("cars.json", Driver.CARS);
		final ActivityController<MainActivity> controller = Driver.open();
		MainActivity activity = controller.get();
		// The main looper is idled so the screen exists before clicking, and again after so the
		// registration form is shown before its fields are filled.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_registration).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) activity.findViewById(R.id.et_login)).setText("driver@example.com");
		((TextView) activity.findViewById(R.id.et_password)).setText("Secret123");
		((TextView) activity.findViewById(R.id.et_password_sec)).setText("Secret123");
		activity.findViewById(R.id.btn_register).performClick();
		// Both the MAIN state and an authenticated controller are required, so the wait also
		// covers the token's arrival.
		Driver.waitFor("signed up", new Callable<Boolean>() {
			public Boolean call() {
				return NULECProvider.getState() == State.MAIN && NULECProvider.getUserController().isAuthenticated();
			}
		});
		return controller;
	}

	/** The task bar's UPDATE button: the provider starts MainActivity, which goes to SYNC. */
	public static void openSync(ActivityController<MainActivity> controller) {
		Driver.button("wj.app.main.UPDATE");
		// The activity the provider starts is delivered to the same controller as a new intent,
		// and the looper is idled so the screen switches.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller.newIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Broadcasts of that action the app sent. */
	public static List<Intent> broadcasts(String action) {
		List<Intent> out = new ArrayList<Intent>();
		// Every broadcast the application recorded so far, kept in send order.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				out.add(intent);
		return out;
	}

	/** Dialogs shown so far whose text contains the given text. */
	public static List<Dialog> dialogs(String text) {
		List<Dialog> out = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.getWindow() != null && text(dialog.getWindow().getDecorView()).contains(text))
				out.add(dialog);
		return out;
	}

	/**
	 * Depth first: a TextView (buttons included) adds its text and a newline, a ViewGroup adds its
	 * children's text in order, and any other view adds nothing.
	 */
	public static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(text(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/** The first file of that name under root, or null. */
	public static File find(File root, String name) {
		// listFiles gives null for a file or an unreadable folder, so those yield null; a name
		// match is checked before descending, and which match is "first" follows the listing
		// order.
		File[] files = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.getName().equals(name))
					return f;
				File found = f.isDirectory() ? find(f, name) : null;
				if (found != null)
					return found;
			}
		return null;
	}
	/** Fails unless the local file has the bytes of the server's data file. */
	public static void assertSameFile(Backend backend, String serverPath, File local) throws IOException {
		// A null or missing file fails here with both paths in the message.
		assertTrue(serverPath + " -> " + local, local != null && local.isFile());
		assertArrayEquals(serverPath, Files.readAllBytes(new File(backend.data, serverPath).toPath()), Files.readAllBytes(local.toPath()));
	}

	/** Gives every file under dir the same old time, so changedFiles finds what is written later. */
	public static void markOld(File dir) {
		// dir must be an existing folder, since listFiles is used without a null check; folders
		// keep their own times and only files are marked.
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				markOld(f);
			else
				f.setLastModified(OLD);
		}
	}

	/** Names of the files under dir written (or made) since markOld. */
	public static Set<String> changedFiles(File dir) {
		// Only names are collected, so the same name changed in two folders counts once.
		Set<String> changed = new HashSet<String>();
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				changed.addAll(changedFiles(f));
			else if (f.lastModified() != OLD)
				changed.add(f.getName());
		}
		return changed;
	}
}
