package wj.app.respluginapp.nulec.maintenance.contacts;

import java.util.LinkedList;
import java.util.List;

public final class LoadContactsEvents {

    //registered listeners
    private static LinkedList<LoadContactsListener> listeners = new LinkedList<>();

    private LoadContactsEvents() {
    }

    /**
     * adds a listener
     *
     * @param listener the listener being added
     */
    public static void addListener(LoadContactsListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * removes a listener
     *
     * @param listener the listener being removed
     */
    public static void removeListener( LoadContactsListener listener ) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


    //notify all of the listeners
    public static void onLoadFinished(List<Contact> mContacts) {
        synchronized (listeners) {
            //noinspection Convert2streamapi
            for (LoadContactsListener listener : listeners) {
                listener.onLoadFinished(mContacts);
            }
        }
    }

    //notify all of the listeners
    public static void onLoadReset() {
        synchronized (listeners) {
            //noinspection Convert2streamapi
            for (LoadContactsListener listener : listeners) {
                listener.onLoaderReset();
            }
        }
    }
}
