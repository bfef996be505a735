package wj.app.respluginapp.nulec.services.checkversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wj.app.respluginapp.sync.SyncSupport.assertSameFile;
import static wj.app.respluginapp.sync.SyncSupport.broadcasts;
import static wj.app.respluginapp.sync.SyncSupport.dialogs;
import static wj.app.testing.Driver.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import wj.app.main.R;
import wj.app.respluginapp.sync.SyncSupport;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

/** The app updater MAIN starts: an older installed wj.app.* app is offered its update and the APK goes to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class CheckVersionServiceTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void olderInstalledAppIsOfferedItsUpdateAndTheDownloadGoesToTheInstaller() throws Exception {
		final File sd = Driver.mountStorage();
		backend.put("apps/audio-1.5.apk", "the new audio player");
		backend.put("apps/apps.json", "[{\"application\":\"wj.app.audio\",\"name\":\"WJ Audio\",\"version_code\":5,\"version_name\":\"1.5\","
				+ "\"description\":\"Better sound\",\"auto_install\":false,\"file\":\"audio-1.5.apk\"}]");
		install("wj.app.audio", 3);
		ActivityController<MainActivity> controller = SyncSupport.signUp(backend);
		final MainActivity activity = controller.get();
		Host.runStartedServices();

		waitForUpdateDialogs(1);
		AlertDialog offer = (AlertDialog) dialogs("WJ Audio").get(0);
		assertTrue(SyncSupport.text(offer.getWindow().getDecorView()).contains("1.5"));
		// "Later" (the dialog puts it on the positive button)
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// an offer that comes while the screen is stopped is not shown; "check updates" on the SYNC
		// screen asks again
		SyncSupport.openSync(controller);
		controller.pause().stop().saveInstanceState(new Bundle());
		final int offers = broadcasts("wj.app.main.AVAILABLE_UPDATES").size();
		CheckVersionController.instance().reCheckAppsVersion(true);
		waitFor("offer while stopped", new Callable<Boolean>() {
			public Boolean call() {
				return broadcasts("wj.app.main.AVAILABLE_UPDATES").size() > offers;
			}
		});
		controller.restart().resume();
		activity.findViewById(R.id.check_updates_btn).performClick();
		waitForUpdateDialogs(2);
		((AlertDialog) dialogs("WJ Audio").get(1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		final Intent[] installer = new Intent[1];
		waitFor("installer", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent intent; installer[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null; )
					if (Intent.ACTION_VIEW.equals(intent.getAction()))
						installer[0] = intent;
				return installer[0] != null;
			}
		});
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		assertEquals(new File(sd, "WayJournal/Updates/audio-1.5.apk"), apk);
		assertSameFile(backend, "apps/audio-1.5.apk", apk);
		assertFalse(broadcasts("wj.app.main.DOWNLOAD_APP").isEmpty());
	}

	/**
	 * Two updates of clearly different sizes: DOWNLOAD_COMPLETE once, after both; the installer once
	 * for each APK, no other file, not even one another app put in the folder meanwhile.
	 */
	@Test
	public void twoUpdatesGoToTheInstallerOnceEachWhenBothAreDownloaded() throws Exception {
		File updates = new File(Driver.mountStorage(), "WayJournal/Updates");
		backend.put("apps/audio-1.5.apk", "the new audio player");
		backend.put("apps/ecu-4.apk", new String(new char[8 << 20]).replace('\0', 'e'));
		backend.put("apps/apps.json", "[{\"application\":\"wj.app.audio\",\"name\":\"WJ Audio\",\"version_code\":5,\"file\":\"audio-1.5.apk\"},"
				+ "{\"application\":\"wj.app.ecu\",\"name\":\"WJ ECU\",\"version_code\":4,\"file\":\"ecu-4.apk\"}]");
		install("wj.app.audio", 3);
		install("wj.app.ecu", 3);
		final MainActivity activity = SyncSupport.signUp(backend).get();
		Host.runStartedServices();
		waitForUpdateDialogs(1);
		((AlertDialog) dialogs("WJ Audio").get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		final File ecu = new File(updates, "ecu-4.apk");
		// the button's click comes through the main thread; the downloads run on their own threads,
		// and the app hears of their end on its main thread
		shadowOf(Looper.getMainLooper()).idle();
		for (long end = System.currentTimeMillis() + 20000; !(ecu.exists() && new File(updates, "audio-1.5.apk").exists())
				&& System.currentTimeMillis() < end; )
			Thread.sleep(20);
		Files.write(new File(updates, "planted.apk").toPath(), "not ours".getBytes("UTF-8"));
		final List<String> installer = new ArrayList<String>();
		Callable<Boolean> bothAtTheInstaller = new Callable<Boolean>() {
			public Boolean call() {
				for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
					if (Intent.ACTION_VIEW.equals(intent.getAction()))
						installer.add(intent.getData().getPath());
				return ecu.exists() && installer.size() >= 2;
			}
		};
		waitFor("both APKs at the installer", bothAtTheInstaller);
		// a second DOWNLOAD_COMPLETE would follow the last download at once
		Thread.sleep(500);
		waitFor(bothAtTheInstaller);
		Collections.sort(installer);
		assertEquals(Arrays.asList(new File(updates, "audio-1.5.apk").getPath(), ecu.getPath()), installer);
		assertEquals(1, broadcasts("wj.app.main.DOWNLOAD_COMPLETE").size());
	}

	private static void waitForUpdateDialogs(final int count) throws Exception {
		waitFor("update dialog " + count, new Callable<Boolean>() {
			public Boolean call() {
				return dialogs("WJ Audio").size() == count;
			}
		});
	}

	/** An installed app with a launcher activity, as the package manager lists it. */
	private static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Driver.launchable(packageName, packageName);
	}
}
