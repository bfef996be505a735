package wj.app.respluginapp.nulec.maintenance.installedapps;

import java.util.ArrayList;
import java.util.LinkedList;

public final class InstalledAppsEvents {

    //registered listeners
    private static LinkedList<InstalledAppsListener> listeners
            = new LinkedList<>();

    private InstalledAppsEvents() {
    }

    /**
     * adds a listener
     *
     * @param listener the listener being added
     */
    public static void addListener( InstalledAppsListener listener ) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * removes a listener
     *
     * @param listener the listener being removed
     */
    public static void removeListener( InstalledAppsListener listener ) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


    //notify all of the listeners
    public static void onLoadFinished(ArrayList<AppModel> apps) {
        synchronized (listeners) {
            //noinspection Convert2streamapi
            for (InstalledAppsListener listener : listeners) {
                listener.onLoadFinished(apps);
            }
        }
    }

    //notify all of the listeners
    public static void onLoaderReset() {
        synchronized (listeners) {
            //noinspection Convert2streamapi
            for (InstalledAppsListener listener : listeners) {
                listener.onLoaderReset();
            }
        }
    }
}
