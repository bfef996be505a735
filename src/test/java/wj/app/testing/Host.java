/*
 * Stands in for Android's service host under Robolectric. Services are created on first need in
 * controller(), kept by class name and registered as the answer to bindService. runStartedServices
 * drains the intents the app started and delivers each to its service's onStartCommand. All state
 * is static, so it is reset whenever a new test Application appears.
 */
package wj.app.testing;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: runs the services the app asked Android to start
 * (create once, then onStartCommand per start; destroyed once stopped) and answers bindService with
 * the running service.
 */
public class Host {
	/**
	 * Class name to controller of each service created for the current Application.
	 */
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Services whose onBind returned a binder; only these can be taken for a bind.
	 */
	private static final Set<String> bindable = new HashSet<String>();
	/**
	 * Each start gets the next number, beginning at 1; it is not reset when the Application
	 * changes.
	 */
	private static int startId;
	private static Application application;

	/** Runs every service started since the last call; services of other packages are passed over. */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			// Intents without a component or for another package are dropped, though still taken
			// off the queue.
			if (component == null || !component.getPackageName().equals(app.getPackageName()))
				continue;
			// Robolectric also lists bindService intents here: a bare intent to a running service
			// that has a binder is taken for a bind, which starts nothing.
			boolean bind = intent.getAction() == null && intent.getExtras() == null && running(component.getClassName())
					&& bindable.contains(component.getClassName());
			ServiceController<? extends Service> controller = controller(component.getClassName(), intent);
			if (controller != null && !bind)
				controller.withIntent(intent).startCommand(0, ++startId);
		}
		// Running the main looper afterwards lets work that onStartCommand posted happen before
		// the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The running service of that class, created (and made bindable) if it isn't running yet. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> type) {
		return (T) controller(type.getName(), new Intent(RuntimeEnvironment.getApplication(), type)).get();
	}

	private static boolean running(String className) {
		return application == RuntimeEnvironment.getApplication() && running.containsKey(className);
	}

	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> controller(String className, Intent intent) {
		// A different Application means a new test, so the previous test's controllers are
		// discarded instead of served.
		if (application != RuntimeEnvironment.getApplication()) {
			running.clear();
			bindable.clear();
			application = RuntimeEnvironment.getApplication();
		}
		ServiceController<? extends Service> controller = running.get(className);
		if (controller != null)
			return controller;
		Class<? extends Service> type;
		try {
			type = (Class<? extends Service>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Unknown classes give null, which runStartedServices skips.
			return null;
		}
		controller = Robolectric.buildService(type, intent).create();
		running.put(className, controller);
		Application app = RuntimeEnvironment.getApplication();
		// Keyed by the intent the app binds with (new Intent(context, Service.class)), so each service gets its own binder.
		IBinder binder = controller.get().onBind(intent);
		// The binder is registered even when null; only a non-null one marks the class bindable.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
		if (binder != null)
			bindable.add(className);
		return controller;
	}
}
