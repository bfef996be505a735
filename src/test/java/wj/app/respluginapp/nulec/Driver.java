package wj.app.respluginapp.nulec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import ru.pelnorex.netlib.model.outgoing.LoginPackage;
import ru.pelnorex.netlib.model.outgoing.RegistrationPackage;
import wj.app.main.remoteservices.RemoteProxyService;
import wj.app.respluginapp.nulec.maintenance.carevents.SendCarEventsService;
import wj.app.respluginapp.nulec.maintenance.navigator.SendNavigatorEventsService;
import wj.app.respluginapp.nulec.maintenance.video.ScanAndSendVideoService;
import wj.app.respluginapp.ui.MainActivity;
import wj.app.testing.Backend;
import wj.app.testing.Host;

/**
 * What the nulec job tests start from: a user registered and logged in with a car through the app's
 * own REST tasks and UserController, MainActivity started with its services, storage, network and
 * dashcam files as the head unit presents them.
 */
public class Driver {
	public static final String CARS = "[{\"vendor\":\"Lada\",\"model\":\"Vesta\",\"car_number\":\"A001AA\"}]";

	/**
	 * Robolectric refuses the GpsStatus API at SDK 35 whatever the target; Android lets an app that
	 * targets SDK 22 use it (MainActivity's GpsStatusListener).
	 */
	@org.robolectric.annotation.Implements(android.location.LocationManager.class)
	public static class Gps extends org.robolectric.shadows.ShadowLocationManager {
		@org.robolectric.annotation.Implementation
		protected boolean addGpsStatusListener(android.location.GpsStatus.Listener listener) {
			return true;
		}
	}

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
		Host.service(RemoteProxyService.class);
		Host.service(ScanAndSendVideoService.class);
		Host.service(SendNavigatorEventsService.class);
		Host.service(SendCarEventsService.class);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		return main;
	}

	public static void logIn(Backend backend, String login) throws Exception {
		backend.put("cars.json", CARS);
		final LoginAnswer[] answer = new LoginAnswer[2];
		NULECProvider.registration(RuntimeEnvironment.getApplication(), listener(answer, 0), new RegistrationPackage(login, "secret"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		UserController user = NULECProvider.getUserController();
		user.setRememberMe();
		user.simpleLogin(RuntimeEnvironment.getApplication(), listener(answer, 1), new LoginPackage(login, "secret"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer[1] != null;
			}
		});
		assertEquals(200, answer[1].getCode());
		user.setToken(answer[1].getToken().getValue());
		user.setOwnId(answer[1].getOwnId());
		user.setCars(answer[1].getCars());
		user.setCarId(RuntimeEnvironment.getApplication(), answer[1].getCars().get(0));
	}

	private static HttpsListener<LoginAnswer> listener(final LoginAnswer[] answer, final int i) {
		return new HttpsListener<LoginAnswer>() {
			public void onMessage(LoginAnswer msg) {
				answer[i] = msg;
			}

			public void onError(Exception e) {
				throw new AssertionError(e);
			}
		};
	}

	/** Mounts an empty primary volume, as Android lists it to StorageManager; returns its root. */
	public static File mountStorage() throws Exception {
		File root = RuntimeEnvironment.getTempDirectory().create("storage").toFile();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("primary", root, "storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
						.setIsPrimary(true).build());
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

	/** Idles the main looper until the condition holds (network answers come on other threads), at most ~15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}
}
