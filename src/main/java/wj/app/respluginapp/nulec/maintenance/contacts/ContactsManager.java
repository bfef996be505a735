package wj.app.respluginapp.nulec.maintenance.contacts;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ContactsManager implements LoaderManager.LoaderCallbacks<List<Contact>> {

    private static final String TAG = ContactsManager.class.getSimpleName();
    private static Activity mActivity;
    private static ContactsManager self = null;
    List<Contact> mContacts = new ArrayList<>();

    private ContactsManager() {
    }

    public static ContactsManager getInstance(Activity activity) {
        mActivity = activity;

        if (self == null) {
            self = new ContactsManager();
        }

        return self;
    }

    public void startLoadContacts() {
        mActivity.getLoaderManager().initLoader(1, null, this);
    }


    public void getContacts() {
        LoadContactsEvents.onLoadFinished(mContacts);
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        return new ContactsLoader(mActivity);
    }

    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> data) {
        if (data != null) {
            mContacts = data;
        }
        LoadContactsEvents.onLoadFinished(mContacts);
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> loader) {
        if (mContacts != null) {
            mContacts.clear();
        }
        LoadContactsEvents.onLoadReset();
    }
}
