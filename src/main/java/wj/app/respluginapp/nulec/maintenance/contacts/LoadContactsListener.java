package wj.app.respluginapp.nulec.maintenance.contacts;

import java.util.List;

public interface LoadContactsListener {
    /**
     * Notify the listener that the contacts have been loaded.
     *
     * @param mContacts collection of contacts
     */
    void onLoadFinished(List<Contact> mContacts);

    /**
     * Notify the listener that the contacts loader has been reset.
     *
     */
    void onLoaderReset();

}
