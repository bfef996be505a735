/*
 * Runs the app on a JVM under Robolectric as if it were on the head unit and reports which screen
 * it ends on. start points the network library at a backend URL and registers NoContacts under the
 * contacts authority, so contact queries return empty cursors. It then builds MainActivity, idles
 * the main looper, runs the started services, and lays out and draws the decor view at 1280x720
 * over several frames. The result is printed as a view tree by dump and saved as a PNG.
 */
package wj.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import ru.pelnorex.netlib.Api;
import stub.backend.BackendServer;
import wj.app.testing.Host;
import wj.app.respluginapp.ui.MainActivity;

/**
 * The start command (README): Robolectric plays the head unit's part. It creates MainApp, starts
 * MainActivity against the replacement backend (-Dserver=URL of a running one, else one started
 * here on -Dport with the data folder -Ddata), runs the services it starts, and shows the screen it
 * reached: a text dump of the visible views, and a PNG screenshot (-Dscreenshot, default
 * target/screen.png). The phone's contacts provider is an empty one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		BackendServer server = null;
		String url = System.getProperty("server");
		if (url == null) {
			// The defaults are port 8080 and the folder "data", relative to the working directory.
			server = new BackendServer(Integer.getInteger("port", 8080), new File(System.getProperty("data", "data")));
			server.start();
			// The server reports its own base URL, so the port chosen above carries into it.
			url = server.getBaseUrl();
		}
		// This must run before the activity is built, so that its first requests go to this URL.
		Api.setServer(RuntimeEnvironment.getApplication(), url);
		ProviderInfo contacts = new ProviderInfo(); // the phone's contacts, empty here
		contacts.authority = ContactsContract.AUTHORITY;
		// Registered before the activity is built, so its first contacts query finds a provider.
		Robolectric.buildContentProvider(NoContacts.class).create(contacts);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advances the looper clock by 5 seconds, running the work that setup posted, delayed
		// tasks included.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Host.runStartedServices();
		View root = activity.getWindow().getDecorView();
		// Fixed 1280x720 canvas; the view tree below is measured exactly to this size.
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 3; frame++) { // frames, so that the splash's fade-out runs to its end
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1280, 720);
			// The bitmap is cleared to transparent on every frame, so only the last frame ends up
			// in the picture.
			bitmap.eraseColor(0);
			// A device's frame sets the tree's drawing time; Robolectric's surfaceless window leaves it
			// at 0, before the splash's fade-out starts, so the faded-out splash would paint at alpha 1.
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(bitmap));
		}
		System.out.println(dump(root, ""));
		File png = new File(System.getProperty("screenshot", "target/screen.png"));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
		// Only a server started here is stopped; one given through -Dserver is left running.
		if (server != null)
			server.stop();
	}

	public static class NoContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The columns follow the caller's projection, so lookups by column name succeed; with
			// no projection a single _ID column is used, and the cursor has zero rows either way.
			return new MatrixCursor(projection != null ? projection : new String[] {BaseColumns._ID});
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are refused: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** The visible views, one a line, indented by depth, with their id name and text. */
	public static String dump(View view, String indent) {
		// An invisible or gone view hides its whole subtree, since its children are reached only
		// through it.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Ids below 1, including NO_ID (-1), are left out.
		if (view.getId() > 0) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// An id with no resource entry, such as one from View.generateViewId, throws a
				// RuntimeException, so the raw number is printed instead.
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		line.append('\n');
		// Each level adds two spaces, so a button inside a layout inside the decor view is
		// indented by four spaces.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				line.append(dump(((ViewGroup) view).getChildAt(i), indent + "  "));
		return line.toString();
	}
}
