/*
 * Collects the launchable installed apps off the UI thread and caches the last result, following
 * the AsyncTaskLoader lifecycle. loadInBackground builds and sorts the list, and deliverResult
 * stores it in mApps and passes it on only while the loader is started. onStartLoading reuses
 * mApps or forces a new load, onStopLoading cancels a running load, and onReset drops the cache.
 */
package wj.app.respluginapp.nulec.maintenance.installedapps;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the installed applications that can be launched and are not of the wj.app family (the
 * same choice as InstalledAppsFragment.addApp), each with its label, sorted by label.
 */
public class AppsLoader extends AsyncTaskLoader<ArrayList<AppModel>> {

    /**
     * Last delivered list; null means nothing has been loaded yet or the loader was reset, which
     * makes onStartLoading load again.
     */
    ArrayList<AppModel> mApps;

    public AppsLoader(Context context) {
        super(context);
    }

    /* Runs on a worker thread */
    @Override
    public ArrayList<AppModel> loadInBackground() {
        PackageManager packageManager = getContext().getPackageManager();
        // Flag 0 asks for no extra metadata; the launch-intent check below decides which packages
        // are kept.
        List<ApplicationInfo> infos = packageManager.getInstalledApplications(0);
        ArrayList<AppModel> apps = new ArrayList<>();
        for (ApplicationInfo info : infos) {
            String pkgName = info.packageName;
            // contains matches anywhere in the name, so a package such as com.example.wj.app.tool
            // is skipped too, and packages with no launcher entry are dropped.
            if (pkgName != null && !pkgName.contains("wj.app") && packageManager.getLaunchIntentForPackage(pkgName) != null) {
                AppModel app = new AppModel(getContext(), info);
                // Labels are loaded here, on the worker thread, because the sort below needs them.
                app.loadLabel(getContext());
                apps.add(app);
            }
        }
        // Collator ordering follows the default locale's rules, so case and accents do not split
        // the order the way a plain String comparison would.
        Collections.sort(apps, ALPHA_COMPARATOR);
        return apps;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(ArrayList<AppModel> apps) {
        if (isReset()) {
            /* The Loader has been reset; ignore the result and invalidate the data. */
            apps = null;
        }

        // The list is cached even when the loader is not started, so a later onStartLoading can
        // hand it over without loading again.
        mApps = apps;

        if (isStarted()) {
            /* If the Loader is in a started state, deliver the results to the client. */
            if (apps != null) {
                // A null list, left after a reset, is never passed to the client.
                super.deliverResult(apps);
            }
        }
    }

    /* Runs on the UI thread */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (mApps != null) {
            /* Deliver any previously loaded data immediately. */
            deliverResult(mApps);
        } else {
            /* Nothing loaded yet, so start a new load. */
            forceLoad();
        }
    }

    /* Runs on the UI thread */
    @Override
    protected void onReset() {
        super.onReset();

        mApps = null;

        /* Ensure the loader is stopped. */
        stopLoading();
    }

    /* Runs on the UI thread */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        /* The Loader is in a stopped state, so attempt to cancel the current load. */
        cancelLoad();
    }

    /**
     * Orders apps by label; every label must already be loaded, because Collator.compare fails on
     * null.
     */
    public static final Comparator<AppModel> ALPHA_COMPARATOR = new Comparator<AppModel>() {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(AppModel object1, AppModel object2) {
            return mCollator.compare(object1.getLabel(), object2.getLabel());
        }
    };
}
