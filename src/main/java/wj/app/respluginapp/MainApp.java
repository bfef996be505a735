/*
 * Application class that sets up process-wide singletons in onCreate. It keeps static references
 * to itself, the current activity and the logo displayer for other code to reach. It hands out
 * Google Analytics trackers, creating one per TrackerName on first request. It also owns a
 * memory-and-disk BitmapLruCache. getInstance and getBitmapCache return null until onCreate has
 * run.
 */
package wj.app.respluginapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.yandex.metrica.Counter;

import java.io.File;
import java.util.HashMap;

import ru.pelnorex.netlib.tools.Downloader;

import uk.co.senab.bitmapcache.BitmapLruCache;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.ui.essence.widgetsdatabase.Widgets;
import wj.app.respluginapp.ui.splashScreen.LogoDisplayer;
import wj.app.voice.VoiceInitializer;

public class MainApp extends Application {

    private static MainApp instance = null;
    private static Activity currentActivity;
    private BitmapLruCache mCache;
    private static LogoDisplayer logoDisplayer;

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public static MainApp getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        MainApp.currentActivity = currentActivity;
    }

    /**
     * Synchronized so that concurrent requests for one name share a single tracker; every name is
     * built from the same global_tracker configuration.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Crashlytics.start(this);
        Crashlytics.getInstance();

        // From here on getInstance returns this application, before the other singletons below are
        // set up.
        instance = this;
        Logger.instance(this, false);
        new NULECProvider(this);
        SyncState.instance(this);
        Downloader.instance(this);
        // Runs after NULECProvider is constructed on the line above, so the sending counters are
        // reset on every process start.
        NULECProvider.getUserController().resetALLSendingCounters(this);

        File cacheDir = new File(getCacheDir(), "smoothie");

        // The directory must exist before it is handed to the disk cache; a false return because
        // it already exists is ignored.
        cacheDir.mkdirs();

        BitmapLruCache.Builder builder = new BitmapLruCache.Builder();
        // The memory cache is sized from the heap, and a disk cache under cache/smoothie sits
        // behind it.
        builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize();
        builder.setDiskCacheEnabled(true).setDiskCacheLocation(cacheDir);

        mCache = builder.build();

        Counter.initialize(getApplicationContext());
        Counter.sharedInstance().reportEvent("MainApp");

        Widgets.setHelper(getApplicationContext());
        // command registry of the other apps (wj.app.voice.REQUEST), for the life of the process
        VoiceInitializer.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Widgets.releaseHelper();
        // Clearing instance makes getInstance return null afterwards.
        instance = null;
    }

    public BitmapLruCache getBitmapCache() {
        return mCache;
    }

    /**
     * The context argument is unused; the result is the same as getInstance().
     */
    public static MainApp getInstance(Context context) {
        MainApp app = MainApp.getInstance();

        return app;
    }

    public static LogoDisplayer getLogoDisplayer() {
        return logoDisplayer;
    }

    public static void setLogoDisplayer(LogoDisplayer logoDisplayer) {
        MainApp.logoDisplayer = logoDisplayer;
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

}
