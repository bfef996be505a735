package wj.app.respluginapp.nulec.maintenance.installedapps;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class InstalledAppsManager implements LoaderManager.LoaderCallbacks<ArrayList<AppModel>> {

    private static InstalledAppsManager self = null;
    private static Activity mActivity;
    private LinkedHashMap<String, AppModel> mapApps = null;

    public static InstalledAppsManager getInstance(Activity activity) {
        mActivity = activity;

        if (self == null)
            self = new InstalledAppsManager();

        return self;
    }

    public void startScanApps() {
        mActivity.getLoaderManager().initLoader(0, null, this);
    }

    public AppModel getApp(String appName) {
        AppModel apkModel = null;
        if (mapApps != null && mapApps.containsKey(appName)) {
            synchronized (mapApps) {
                apkModel = mapApps.get(appName);
            }
        }
        return apkModel;
    }

    public void getApps() {
        if (mapApps != null) {
            synchronized (mapApps) {
                InstalledAppsEvents.onLoadFinished(new ArrayList<>(mapApps.values()));
            }
        } else
            InstalledAppsEvents.onLoadFinished(null);
    }

    @Override
    public Loader<ArrayList<AppModel>> onCreateLoader(int id, Bundle args) {
        return new AppsLoader(mActivity);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AppModel>> loader, ArrayList<AppModel> data) {
        if (data != null) {
            if (mapApps == null)
                mapApps = new LinkedHashMap<>();

            synchronized (mapApps) {
                for (AppModel appModel : data) {
                    mapApps.put(appModel.getApplicationPackageName(), appModel);
                }
            }
        }
        InstalledAppsEvents.onLoadFinished(data);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppModel>> loader) {
        mapApps = null;
        InstalledAppsEvents.onLoaderReset();
    }

    public void addApp(AppModel appModel) {
        if (mapApps != null)
            if (appModel != null) {
                mapApps.put(appModel.getApplicationPackageName(), appModel);
            }
    }

    public void removeApp(String appName) {
        if (mapApps != null)
            if (appName != null)
                mapApps.remove(appName);
    }
}
