package wj.app.respluginapp.nulec.maintenance.installedapps;

import java.util.ArrayList;

public interface InstalledAppsListener {
    /**
     * Notify the listener that the installed apps have been loaded.
     *
     * @param apps collection of installed apps
     */
    void onLoadFinished(ArrayList<AppModel> apps);

    /**
     * Notify the listener that the installed apps loader has been reset.
     *
     */
    void onLoaderReset();

}
