/*
 * Builds WayJournal folder trees in temporary directories, mounts them as storage volumes, and
 * checks what the storage service reports for them, mostly through IStorageService as another app
 * would. bindStorage resolves the service by its manifest action, binds it, and wraps the binder
 * in OtherProcess so every call is parcelled. mount then adds the volumes to the storage manager
 * shadow and broadcasts ACTION_MEDIA_MOUNTED, so the service is already running when the card
 * arrives. The LOGIN preference written first is the user name that the per-user folders are named
 * after.
 */
package wj.app.main.remoteservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wj.app.main.IStorageService;
import wj.app.tests.StorageServiceTest;
import wj.app.testing.Host;

/**
 * The head unit's other apps (audio, video recorder, navigator) bind IStorageService by its action
 * and find and place their files on the mounted volumes through it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStorageServiceTest {
	/**
	 * Video file name pattern. Its %s is filled with different two-digit values so the files
	 * differ only there.
	 */
	private static final String VIDEO = "037e0695-2cff-453a-b60b-53cc648f695a_20140715_1615%s_+0400.mp4";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anotherAppListsAndPlacesItsFilesThroughIStorageService() throws Exception {
		// The login the service reports as the current user; the Audio and Video paths below use
		// it as a folder name.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("LOGIN", "driver").commit();
		File sd = folder.newFolder("sdcard");
		File root = new File(sd, "WayJournal");
		// The album folder holds one track, and its parent is the artist folder.
		File album = file(root, "Audio/AudioTracks/driver/Artist/Album/track1.mp3").getParentFile();
		File video = file(root, "Video/driver/" + String.format(VIDEO, "35"));
		// This video gets a sibling file named after it plus .send, which marks it for
		// listMarkedVideoFiles("send").
		File sent = file(root, "Video/driver/" + String.format(VIDEO, "51"));
		file(root, "Video/driver/" + sent.getName() + ".send");
		// Videos under Locked are expected to be protected and are left out of
		// listVideoFiles(false).
		File locked = file(root, "Video/driver/Locked/" + String.format(VIDEO, "58"));
		File map = file(root, "Navigator/graphhopper/maps/RU-gh/ru.map");
		File pathway = file(root, "Navigator/Pathways/driver/home.gpx");

		IStorageService storage = bindStorage();
		// With no volume mounted, there are no root folders.
		assertEquals(Collections.emptyList(), storage.listAllRootDirs());
		mount(sd); // the card goes in while the service runs

		// After mounting, the root is the WayJournal folder on the volume, not the volume itself.
		assertEquals(Collections.singletonList(root.getPath()), storage.listAllRootDirs());
		assertEquals("driver", storage.getCurrentUserName());
		// listArtists is expected to return the artist folder's full path, which is the album's
		// parent.
		assertEquals(Collections.singletonList(album.getParent()), storage.listArtists());
		assertEquals(Collections.singletonList(new File(album, "track1.mp3").getPath()),
				storage.listAudioTrackFiles("Artist", "Album", ".*\\.mp3"));
		// A new track for an existing artist and album goes into that album's folder.
		assertEquals(album.getPath(), storage.getDirectoryToAddTrackFile("Artist", "Album", "track2.mp3"));
		assertEquals(Collections.singletonList(video.getPath()), storage.listVideoFiles(false));
		// The order of listVideoFiles(true) is not asserted, so both sides are sorted before
		// comparing.
		assertEquals(sorted(video.getPath(), locked.getPath()), sorted(storage.listVideoFiles(true)));
		// The marked video is returned, not its .send marker.
		assertEquals(Collections.singletonList(sent.getPath()), storage.listMarkedVideoFiles("send"));
		assertEquals(Collections.singletonList(locked.getPath()), storage.listProtectedVideoFiles());
		// A new name goes to the user's video folder, while a name already found under Locked gets
		// the Locked folder.
		assertEquals(video.getParent(), storage.getDirectoryToAddVideoFile(String.format(VIDEO, "59")));
		assertEquals(locked.getParent(), storage.getDirectoryToAddVideoFile(locked.getName()));
		assertEquals(Collections.singletonList("RU-gh"), storage.listMapTypes());
		assertEquals(Collections.singletonList(map.getPath()), storage.listMapDirectoryFiles("RU-gh"));
		// The folder for map type RU-gh is the one that already holds ru.map.
		assertEquals(map.getParent(), storage.getDirectoryToAddMapFile("RU-gh", "ru.poly"));
		// The pins folder is expected even though the test never created it.
		assertEquals(new File(root, "Navigator/Pins").getPath(), storage.getDirectoryToAddPinFile("pin.json"));
		assertEquals(Collections.singletonList(pathway.getPath()), storage.listPathways());
		// a new pathway goes where listPathways reads them
		assertEquals(pathway.getParent(), storage.getDirectoryToAddPathwayFile("work.gpx"));
	}

	@Test
	public void storageServiceTestPassesOnAMountedVolume() throws Exception {
		File sd = folder.newFolder("sdcard");
		// Points the external storage directory at the same card, so code reading it through
		// Environment sees the mounted volume.
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		// An online radio folder exists beforehand for testRadioDirs.
		new File(sd, "WayJournal/Audio/OnlineRadio/europa-plus").mkdirs();
		bindStorage();
		mount(sd);
		StorageServiceTest test = new StorageServiceTest();
		// Runs the chosen StorageServiceTest methods by reflection, each between its own setUp and
		// tearDown. tearDown runs even if a method throws, and that exception fails this test.
		for (String name : new String[] {"testStorages", "testRadioDirs", "testVideoMethods", "testAudioMethods", "testNavMethods"}) {
			test.setUp();
			try {
				StorageServiceTest.class.getMethod(name).invoke(test);
			} finally {
				test.tearDown();
			}
		}
		// Afterwards, a Video folder exists on the card.
		assertTrue(new File(sd, "WayJournal/Video").isDirectory());
	}

	@Test
	public void artistsOfLaterVolumesAreListedWhenAnEarlierOneCannotBeRead() throws Exception {
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("LOGIN", "driver").commit();
		File internal = folder.newFolder("internal");
		File sd = folder.newFolder("sdcard");
		// a plain file where the first volume's track folder should be: nothing there can be listed
		file(internal, "WayJournal/Audio/AudioTracks");
		File artist = file(sd, "WayJournal/Audio/AudioTracks/driver/Artist/Album/track1.mp3").getParentFile().getParentFile();
		// The service is created but not bound; its static listArtists is called directly.
		Host.service(StorageService.class);
		mount(internal, sd);
		// The unreadable first volume does not stop the second volume's artist from being listed.
		assertEquals(Collections.singletonList(artist.getPath()), StorageService.listArtists());
	}

	/** Binds as another app does: the manifest's action, then the interface on the binder it gets. */
	private IStorageService bindStorage() {
		// An implicit intent limited to this package, resolved the way another app would look up
		// the service.
		Intent intent = new Intent("wj.app.main.IStorageService").setPackage("wj.app.main");
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
		assertEquals(1, found.size());
		// as another app, bound by the service's name
		ComponentName service = new ComponentName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name);
		Host.service(RemoteStorageService.class);
		Host.runStartedServices();
		// A one-element array lets the anonymous connection hand the binder out. It is filled only
		// once the main looper is idled.
		final IBinder[] bound = new IBinder[1];
		assertTrue(app.bindService(new Intent().setComponent(service), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE));
		// Delivers onServiceConnected; without this, bound[0] stays null.
		shadowOf(Looper.getMainLooper()).idle();
		// The wrapper gives asInterface no local object, so it builds a proxy that sends every
		// call through transact.
		return IStorageService.Stub.asInterface(new OtherProcess(bound[0]));
	}

	/** Mounts the volumes as Android does: listed by the storage manager, then announced. */
	private void mount(File... volumes) {
		// Each volume is added with an id, a description and the mounted state, with the first one
		// marked primary. Only after all are listed are the mount broadcasts sent, so the service
		// finds every volume when it reacts.
		StorageManager storageManager = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		for (int i = 0; i < volumes.length; i++)
			shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("volume" + i, volumes[i], "volume " + i,
					Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(i == 0).build());
		for (File volume : volumes)
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));
		// Drains the looper so the mount receivers have run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Creates the file and any missing parent folders. An existing file is left as it is.
	 */
	private static File file(File dir, String path) throws IOException {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	private static List<String> sorted(String... paths) {
		return sorted(Arrays.asList(paths));
	}

	/**
	 * Sorts a copy, so the list passed in is not reordered.
	 */
	private static List<String> sorted(List<String> paths) {
		String[] array = paths.toArray(new String[0]);
		Arrays.sort(array);
		return Arrays.asList(array);
	}

	/** The binder as another process holds it: no local interface, every call goes through a parcel. */
	private static class OtherProcess extends Binder {
		private final IBinder service;

		OtherProcess(IBinder service) {
			this.service = service;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			// Returning null makes Stub.asInterface build a proxy instead of handing back the
			// service object itself.
			return null;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// The proxy's parcels arrive here and are passed unchanged to the real binder's
			// transact.
			return service.transact(code, data, reply, flags);
		}
	}
}
