/*
 * Turns app calls (activity resume and pause, custom events, errors, crashes, referrers) into
 * Event objects and sends them to a bound IMetricaService. All sending, buffering and flushing
 * runs on one single-thread executor, so those tasks never overlap and run in the order they were
 * queued. When sessionManager.c() is false, events are buffered and sessionManager.a() is called,
 * and BufferFlusher later replays the buffer. sendEvent puts a one-time init or session-start
 * event before the event it sends and a pending referrer after it. initialize must succeed before
 * sharedInstance, and it checks the service's api-level metadata first.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Yandex.Metrica SDK API
 *
 */
public final class Counter {

    private static final String TAG = Counter.class.getSimpleName();

    /**
     * Created lazily under the class lock by getInstance; sharedInstance reads it without locking.
     */
    private static Counter instance = null;

    private v sessionManager = null;
    private boolean initPending = false;
    /**
     * Static, like referrer, so setReferrer can record a referrer before any instance exists;
     * sendEvent sends it after the next event and then clears both.
     */
    private static boolean referrerPending = false;
    /**
     * Set to true in the constructor only when ak.b(context) holds, and cleared by the first event
     * that passes r.a(type) in sendEvent.
     */
    private boolean sessionStartPending = false;
    private boolean nativeCrashPending = false;
    private static String referrer = null;
    private CounterConfiguration configuration = new CounterConfiguration();
    private Object lock = new Object();
    /**
     * Holds events queued while sessionManager.c() was false. A Vector makes each single call
     * synchronized, so flushEvents can test isEmpty from the caller's thread while the worker adds
     * to it.
     */
    private List<Event> eventBuffer = null;
    /**
     * A single worker thread, so EventSender, BufferFlusher and ExceptionReporter tasks run one at
     * a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A no-argument Handler binds to the looper of the thread that builds the Counter, so
     * initialize must run on a thread with a Looper, such as the main thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * While o.a() is false, it enqueues an alive event and re-posts itself after 500 *
     * configuration.c() ms, for example every 5000 ms when c() returns 10. onResumeActivity starts
     * it and onPauseActivity removes it.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (!o.a()) {
                enqueue(new Event(r.a.EVENT_TYPE_ALIVE.b(), r.a.EVENT_TYPE_ALIVE.a()));
                mainHandler.postDelayed(this, 500 * configuration.c());
            }
        }
    };

    /**
     * Captured when the class loads, before the constructor installs crashHandler. crashHandler
     * passes crashes on to it, and setReportCrashesEnabled(false) puts it back.
     */
    private static final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread
            .getDefaultUncaughtExceptionHandler();
    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {

        public void uncaughtException(Thread t, Throwable e) {
            // When configuration.f() is false, the exception is neither reported nor passed on.
            if (configuration.f()) {

                // Both branches report and block until done; only the branch where ak.a(context)
                // holds, the check isMetricaProcess uses, sets configuration.d(true) first.
                if (ak.a(context)) {
                    configuration.d(true);
                    reportExceptionAndWait(e);
                } else {
                    reportExceptionAndWait(e);
                }

                // The report has been handled on the executor before the previous handler is
                // called.
                defaultExceptionHandler.uncaughtException(t, e);
            }
        }
    };
    /**
     * The application context, so the singleton keeps no reference to an Activity.
     */
    private final Context context;

    /**
     * Sends an event to the service, preceded by a pending init or session start event and
     * followed by a pending referrer event.
     *
     * @throws RemoteException
     */
    final private void sendEvent(IMetricaService service, Event event) throws RemoteException {
        // With a null service nothing is sent and every pending flag stays set for a later call.
        if (null != service) {
            if (!configuration.p()) {
                configuration.a(context);
            }

            if (!configuration.q()) {
                configuration.b(context);
            }

            // Send special event once (init)
            if ((initPending || sessionStartPending) && r.a(event.type)) {
                synchronized (lock) {
                    if (initPending) {
                        service.reportEvent(r.a.EVENT_TYPE_INIT.b(), r.a.EVENT_TYPE_INIT.a(), "",
                                this.configuration.r());
                        // Storing "DONE" is what the constructor checks: once the key exists,
                        // initPending starts false, so init is reported once per stored preference
                        // set.
                        aa.a(context, "_initpreferences")
                                .edit()
                                .putString("init_event_pref_key", "DONE")
                                .commit();
                        initPending = false;
                        sessionStartPending = false; // init is also session
                                                     // start
                    } else if (sessionStartPending) {
                        service.reportEvent(r.a.EVENT_TYPE_SESSION_START_MANUALLY.b(),
                                r.a.EVENT_TYPE_SESSION_START_MANUALLY.a(), "", this.configuration.r());
                        sessionStartPending = false;
                    }
                }
            }

            if (nativeCrashPending && configuration.g()) {
                // This runs on the executor thread, so execute() only queues the helper; it starts
                // after the current send task ends.
                executor.execute(new NativeCrashesHelper.a(context, this));
                nativeCrashPending = false;
            }

            // Sent after any init or session start, so the service receives those first.
            service.reportEvent(event.name, event.type, event.value, this.configuration.r());

            if (referrerPending) {
                service.reportEvent(referrer, r.a.EVENT_TYPE_REFERRER.a(), "", this.configuration.r());
                referrerPending = false;
                referrer = null;
                // Removing the stored referrer stops a later construction from loading and sending
                // it again.
                aa.a(context, "_referrerpreferences").edit().remove("PREF_KEY_REFERRER").commit();
            }
        }
    }

    private Counter(Context context) {
        Log.println(Log.INFO, "{Metrica for Apps}:{Log}", "Initializing of Metrica" + ", Release type"
                + ", Version " + getLibraryVersion() + ", API Level " + getLibraryApiLevel() + ", Dated "
                + "30.01.2014.");

        this.context = context.getApplicationContext();
        eventBuffer = new Vector<Event>();
        // Replaces whatever default handler is current at this point; chaining goes to the one
        // captured at class load.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        sessionManager = new v(this.context);
        sessionManager.a(this);
        configuration.a(this.context);
        configuration.b(this.context);

        if (ak.b(context)) {
            // initPending is true only when the init marker has never been stored.
            initPending = aa.a(this.context, "_initpreferences").getString("init_event_pref_key",
                    null) == null;

            // A referrer already set through setReferrer takes precedence over the stored one.
            if (!referrerPending) {
                String referrer = aa.a(this.context, "_referrerpreferences").getString("PREF_KEY_REFERRER",
                        null);
                if (!ai.a(referrer)) {
                    setReferrer(referrer);
                }
            }

            sessionStartPending = true;
            // nativeCrashPending stays true only if the helper reports a crash and
            // NativeCrashesHelper.a(context) also returns true; the helper flag is reset with
            // a(false) either way.
            nativeCrashPending = NativeCrashesHelper.a();
            if (nativeCrashPending) {
                NativeCrashesHelper.a(false);
                if (!NativeCrashesHelper.a(context)) {
                    nativeCrashPending = false;
                }
            }
        }
    }

    /**
     * Package-private and static, so it works before initialize; a second call before sending
     * replaces the first value.
     */
    final static void setReferrer(String referrer) {
        Counter.referrerPending = true;
        Counter.referrer = referrer;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    private static synchronized Counter getInstance(Context context) {
        if (null == instance) {
            instance = new Counter(context);
        }
        return instance;
    }

    /**
     * Initialize library for application. If you need to handle crashes prior to catch unhandled crash, call this
     * method at the beginning of the onCreate() method of the Application.
     *
     * @param context
     *            Application context.
     */
    public static synchronized void initialize(Context context) {

        ak.a((Object) context, "App Context");

        // Fails fast when the configuration class cannot be found by its name.
        if (!ak.a("com.yandex.metrica.CounterConfiguration")) {
            throw new IllegalStateException(
                    "\n" +
                            "Class com.yandex.metrica.CounterConfiguration isn't found.\n" +
                            "Perhaps this is due to obfuscation.\n" +
                            "If you build your application with ProGuard,\n" +
                            "you need to keep the Metrica for Apps.\n" +
                            "Please try to use the following lines of code:\n" +
                            "##########################################\n" +
                            "-keep class com.yandex.metrica.** { *; }\n" +
                            "-dontwarn com.yandex.metrica.**\n" +
                            "##########################################");
        }

        boolean isValidServiceConfiguration = false;

        // The service must be declared with an integer metadata entry equal to
        // getLibraryApiLevel(), which is 4. Any exception counts as invalid, for example
        // NameNotFoundException when the service is missing, or a NullPointerException when it has
        // no metadata Bundle.
        try {
            ComponentName cmp = new ComponentName(context, MetricaService.class);
            ServiceInfo si = context.getPackageManager().getServiceInfo(cmp, PackageManager.GET_META_DATA);
            Bundle meta = si.metaData;
            if (meta.containsKey("metrica:api:level") && (meta.getInt("metrica:api:level") == getLibraryApiLevel())) {
                isValidServiceConfiguration = true;
            }
        } catch (Exception e) {
            isValidServiceConfiguration = false;
        }
        if (!isValidServiceConfiguration) {
            throw new IllegalStateException("\n" +
                    "Please check the metrica:api:level attribute.\n" +
                    "It should be equal to " + getLibraryApiLevel());
        }

        // Repeated initialize calls repeat the checks but reuse the one instance.
        getInstance(context);
    }

    /**
     * You must call Counter.initialize(Context) once before the use of other library methods.
     * Otherwise an exception is thrown.
     *
     * @return Metrica for Applications instance.
     */
    public static Counter sharedInstance() {
        if (null == instance) {
            throw new IllegalStateException("Counter isn't initialized. " + "Use initialize(Context) method to initialize.");
        }

        return instance;
    }

    /**
     * value defaults to "". The three-argument constructor takes value first, then name, so
     * reportError stores the error name as value and the message as name.
     */
    static class Event {
        private final String name;
        private final int type;
        private String value;

        public Event(String name, int type) {
            this.name = name;
            this.type = type;
            value = "";
        }

        public Event(String value, String name, int type) {
            this(name, type);
            this.value = value;
        }
    }

    /**
     * Drops the event when configuration.h() is false, and also when g() returns null. If sending
     * throws, sessionManager.a() is called and the event is not buffered.
     */
    private final class EventSender implements Runnable {
        private final Event event;

        public EventSender(Event event) {
            this.event = event;
        }

        @Override
        public void run() {
            if (configuration.h()) {
                try {
                    if (sessionManager.c()) {
                        IMetricaService service = sessionManager.g();
                        if (null != service) {
                            sendEvent(service, event);
                        }
                    } else {
                        eventBuffer.add(event);
                        sessionManager.a();
                    }

                } catch (Exception e) {
                    sessionManager.a();
                }
            }
        }
    }

    /**
     * Works on a snapshot and clears the buffer first; when no service is available, the buffer is
     * left untouched.
     */
    private final class BufferFlusher implements Runnable {
        @Override
        public void run() {
            IMetricaService service = sessionManager.g();
            if (null == service) {
                return;
            }

            // Example: with five buffered events and a failure on the third, sent is 2, so events
            // three to five go back at index 0, ahead of anything buffered since.
            List<Event> oldbuffer = new ArrayList<Event>(eventBuffer);
            eventBuffer.clear();
            int sent = 0;
            try {
                for (Event anOldbuffer : oldbuffer) {
                    sendEvent(service, anOldbuffer);
                    sent++;
                }
            } catch (Exception e) {
                // Unsent events go back to the front of the buffer.
                eventBuffer.addAll(0, oldbuffer.subList(sent, oldbuffer.size()));
            }
        }
    }

    /**
     * When sessionManager.c() holds, it calls d() and sends the unhandled-exception event
     * directly, ignoring send failures. Otherwise it starts the service with an Intent carrying
     * the event name, type and configuration, so no binding is needed.
     */
    private final class ExceptionReporter implements Runnable {
        private final Throwable throwable;

        public ExceptionReporter(Throwable throwable) {
            this.throwable = throwable;
        }

        @Override
        public void run() {
            String eventName = ak.a(null, throwable);

            if (sessionManager.c()) {
                sessionManager.d();

                IMetricaService service = sessionManager.g();
                if (null != service) {
                    try {
                        sendEvent(service, new Event(eventName, r.a.EVENT_TYPE_EXCEPTION_UNHANDLED.a()));
                    } catch (Exception e) {
                    }
                }
            } else {
                if (!configuration.p()) {
                    configuration.a(context);
                }

                if (!configuration.q()) {
                    configuration.b(context);
                }

                Intent intent = af.a(context);
                intent.putExtra("EXTRA_KEY_KEY_START_EVENT", eventName);
                intent.putExtra("EXTRA_KEY_KEY_START_TYPE",
                        r.a.EVENT_TYPE_EXCEPTION_UNHANDLED.a());
                intent.putExtra("EXTRA_KEY_LIB_CFG", configuration.r());
                context.startService(intent);
            }
        }
    }

    /**
     * Calls sessionManager.e(), starts the heartbeat, and records an activity-start event named by
     * the activity's simple class name; a force-purge event follows when o.a(activity) holds.
     */
    public void onResumeActivity(Activity activity) {
        ak.a((Object) activity, "Activity");
        sessionManager.e();
        mainHandler.postDelayed(heartbeat, 500 * configuration.c());
        String eventName = activity.getClass().getSimpleName();
        enqueue(new Event(eventName, r.a.EVENT_TYPE_ACTIVITY_START.a()));

        if (o.a(activity)) {
            enqueue(new Event(r.a.EVENT_TYPE_FORCE_PURGE_BUFFER.b(),
                    r.a.EVENT_TYPE_FORCE_PURGE_BUFFER.a()));
        }
    }

    /**
     * Calls sessionManager.d(), cancels pending heartbeat posts, records the matching activity-end
     * event, then calls o.b(activity).
     */
    public void onPauseActivity(Activity activity) {
        ak.a((Object) activity, "Activity");

        sessionManager.d();

        mainHandler.removeCallbacks(heartbeat);

        String eventName = activity.getClass().getSimpleName();
        enqueue(new Event(eventName, r.a.EVENT_TYPE_ACTIVITY_END.a()));
        o.b(activity);
    }

    /**
     * Send event by name
     *
     * @param eventName
     *            custom event name
     */
    public void reportEvent(String eventName) {
        ak.a((Object) eventName, "Event Name");

        sessionManager.e();
        enqueue(new Event(eventName, r.a.EVENT_TYPE_REGULAR.a()));
    }

    /**
     * Report exception description by name.
     *
     * @param message
     *            - message describes exception
     * @param error
     *            - to be reported
     */
    public void reportError(String message, Throwable error) {
        ak.a((Object) message, "Message");
        ak.a(error, "Error");
        // The error name is derived from the Throwable the same way ExceptionReporter derives it.
        String errName = ak.a(null, error);

        sessionManager.e();
        enqueue(new Event(errName, message, r.a.EVENT_TYPE_EXCEPTION_USER.a()));
    }

    /**
     * Catch unhandled exception and send this info to metrica
     */
    public void reportUnhandledException(Throwable exception) {
        ak.a(exception, "Exception");

        // Skipped entirely when configuration.h() is false, the same check EventSender uses.
        if (configuration.h()) {
            reportException(exception);
        }
    }

    /**
     * The minidump text becomes the event value, with a fixed name and type.
     */
    void reportNativeCrash(String minidumpContent) {
        enqueue(new Event(minidumpContent, r.a.EVENT_TYPE_NATIVE_CRASH.b(),
                r.a.EVENT_TYPE_NATIVE_CRASH.a()));
    }

    /**
     * Returns at once. The crash path uses reportExceptionAndWait instead, which blocks until the
     * reporter has run before the previous handler gets the exception.
     */
    void reportException(Throwable exception) {
        executor.execute(new ExceptionReporter(exception));
    }

    private void reportExceptionAndWait(Throwable exception) {
        try {
            // Waiting on the Future keeps the crashing thread blocked until the report task
            // finishes; failures and interrupts while waiting are ignored.
            executor.submit(new ExceptionReporter(exception)).get();
        } catch (Exception e) {
        }
    }

    void enqueue(Event event) {
        executor.execute(new EventSender(event));
    }

    void flushEvents() {
        // Checked on the caller's thread; the flusher takes its own snapshot, so events added in
        // between are still sent.
        if (!eventBuffer.isEmpty()) {
            executor.execute(new BufferFlusher());
        }
    }

    static void noOp() {
    }

    /**
     *
     * @param sessionTimeOut
     *            session due after this timeout
     */
    public void setSessionTimeout(int sessionTimeOut) {
        configuration.c(sessionTimeOut);
    }

    /**
     * If you need to start a new session manually, call this method.
     */
    public void startNewSessionManually() {
        enqueue(new Event(r.a.EVENT_TYPE_SESSION_START_MANUALLY.b(),
                r.a.EVENT_TYPE_SESSION_START_MANUALLY.a()));
    }

    /**
     *
     * @param maxReportsCount
     *            override maximum reports buffer size
     */
    public void setMaxReportsCount(int maxReportsCount) {
        configuration.b(maxReportsCount);
    }

    /**
     *
     * @param dispatchPeriodSeconds
     *            override dispatch period which describes how often reports are sent
     */
    public void setDispatchPeriod(int dispatchPeriodSeconds) {
        configuration.a(dispatchPeriodSeconds);
    }

    /**
     *
     * @param enabled
     *            turn on|off reports
     */
    public void setReportsEnabled(boolean enabled) {
        configuration.b(enabled);
    }

    /**
     * Enable automatically report of crashes of this application.
     *
     * @param enabled
     *            Turn on|off report of crashes
     */
    public void setReportCrashesEnabled(boolean enabled) {
        // Disabling reinstalls the handler captured at class load, so crashes bypass reporting.
        Thread.setDefaultUncaughtExceptionHandler(enabled ? crashHandler : defaultExceptionHandler);
        configuration.a(enabled);
    }

    /**
     * Send events buffer now
     */
    public void sendEventsBuffer() {
        enqueue(new Event(r.a.EVENT_TYPE_FORCE_PURGE_BUFFER.b(), r.a.EVENT_TYPE_FORCE_PURGE_BUFFER.a()));
    }

    /**
     * @param apiKey
     *            set metrica key for application
     */
    public void setApiKey(String apiKey) {
        configuration.a(context, apiKey);
    }

    /**
     * @param appVersion
     *            custom application version
     */
    public void setCustomAppVersion(String appVersion) {
        configuration.c(appVersion);
    }

    /**
     * @param latitude
     * @param longitude
     *            location of the device
     */
    public void setLocation(double latitude, double longitude) {
        configuration.a(latitude, longitude);
    }

    /**
     * Disabling the request of location
     *
     * @param enabled
     *            enabling or disabling the request of location
     */
    public void setTrackLocationEnabled(boolean enabled) {
        configuration.c(enabled);
    }

    public static String getLibraryVersion() {
        return "1.2";
    }

    /**
     * initialize compares the service's api-level metadata against this value.
     */
    public static int getLibraryApiLevel() {
        return 4;
    }

    /**
     * Checks whether the given context runs in the Metrica process
     */
    public static boolean isMetricaProcess(final Context context) {
        return ak.a(context);
    }

}
