package wj.app.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import ru.pelnorex.netlib.model.outgoing.LoginPackage;
import ru.pelnorex.netlib.model.outgoing.RegistrationPackage;
import wj.app.main.Manifest;
import wj.app.main.R;
import wj.app.main.remoteservices.RemoteProxyService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.UserController;
import wj.app.respluginapp.nulec.maintenance.carevents.SendCarEventsService;
import wj.app.respluginapp.nulec.maintenance.navigator.SendNavigatorEventsService;
import wj.app.respluginapp.nulec.maintenance.video.ScanAndSendVideoService;
import wj.app.respluginapp.ui.MainActivity;

/**
 * What the tests start from: a user registered and logged in with a car through the app's
 * own REST tasks and UserController, MainActivity started with its services, storage, network,
 * installed apps and dashcam files as the head unit presents them; and the wait for what other
 * threads do.
 */
public class Driver {
	public static final String CARS = "[{\"vendor\":\"Lada\",\"model\":\"Vesta\",\"car_number\":\"A001AA\"}]";

	/**
	 * Starts MainActivity as the head unit would, with the services it starts running; the services
	 * others bind to are created first, as BIND_AUTO_CREATE would.
	 */
	public static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> main = launch();
		Host.runStartedServices();
		return main;
	}

	/** MainActivity after its start-up delays, the services it asked for not run yet. */
	public static ActivityController<MainActivity> launch() {
		Host.service(ScanAndSendVideoService.class);
		Host.service(SendNavigatorEventsService.class);
		Host.service(SendCarEventsService.class);
		ActivityController<MainActivity> main = open();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return main;
	}

	/** Starts MainActivity with the proxy service its task bars bind (BIND_AUTO_CREATE) running. */
	public static ActivityController<MainActivity> open() {
		Host.service(RemoteProxyService.class);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The screen MainActivity shows. */
	public static Fragment screen(ActivityController<MainActivity> main) {
		return main.get().getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** A user made at the server through the app's own registration task (the answer as the app got it). */
	public static LoginAnswer registered(String login) throws Exception {
		final LoginAnswer[] answer = new LoginAnswer[1];
		NULECProvider.registration(RuntimeEnvironment.getApplication(), listener(answer), new RegistrationPackage(login, "Secret123"));
		waitFor(answer);
		return answer[0];
	}

	public static void logIn(Backend backend, String login) throws Exception {
		backend.put("cars.json", CARS);
		registered(login);
		final LoginAnswer[] answer = new LoginAnswer[1];
		UserController user = NULECProvider.getUserController();
		user.setRememberMe();
		user.simpleLogin(RuntimeEnvironment.getApplication(), listener(answer), new LoginPackage(login, "Secret123"));
		waitFor(answer);
		assertEquals(200, answer[0].getCode());
		user.setToken(answer[0].getToken().getValue());
		user.setOwnId(answer[0].getOwnId());
		user.setCars(answer[0].getCars());
		user.setCarId(RuntimeEnvironment.getApplication(), answer[0].getCars().get(0));
	}

	private static HttpsListener<LoginAnswer> listener(final LoginAnswer[] answer) {
		return new HttpsListener<LoginAnswer>() {
			public void onMessage(LoginAnswer msg) {
				answer[0] = msg;
			}

			public void onError(Exception e) {
				throw new AssertionError(e);
			}
		};
	}

	/** A task bar button pressed, as the bars (also those over other apps) send it to UIContentProvider. */
	public static void button(String action) {
		ContentValues values = new ContentValues();
		values.put("BUTTON", action);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://wj.app.provider.ui/task_bar_button/"), values);
	}

	/** An installed app with a launcher activity. */
	public static void launchable(String packageName, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName activity = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(activity, filter);
		pm.getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
	}

	/**
	 * The context of another installed app, to send its broadcasts from. An app of the family holds
	 * the family's signature permission; a stranger does not.
	 */
	public static Context installed(String packageName, boolean family) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		if (family)
			info.requestedPermissions = new String[] {Manifest.permission.WRITE_PERM};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return RuntimeEnvironment.getApplication().createPackageContext(packageName, 0);
	}

	/**
	 * Mounts an empty volume as the primary external storage, the way Android presents it to
	 * StorageManager and Environment (at .../storage/emulated/0). Returns its root.
	 */
	public static File mountStorage() throws Exception {
		File root = RuntimeEnvironment.getTempDirectory().create("storage").resolve("emulated/0").toFile();
		root.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("primary", root, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
						.setIsPrimary(true).setIsEmulated(true).build());
		return root;
	}

	/** A video file of the dashcam's naming (<track uuid>_<date>.mp4) with size random bytes. */
	public static File video(File dir, int size, int seed) throws Exception {
		dir.mkdirs();
		File video = new File(dir, UUID.randomUUID() + "_2024013" + seed + "_154500_+0300.mp4");
		byte[] bytes = new byte[size];
		new Random(seed).nextBytes(bytes);
		Files.write(video.toPath(), bytes);
		return video;
	}

	/** Puts the device on Wi-Fi, as Android reports it. */
	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Runs the main looper, its clock moving on as the time passes (for posted-with-delay work), until
	 * the condition holds (network answers come on other threads); at most 20 s.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for: " + what);
		}
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor("the condition", condition);
	}

	/** Waits for the answer of a REST task. */
	private static void waitFor(final LoginAnswer[] answer) throws Exception {
		waitFor("the server's answer", new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
	}
}
