package wj.app.respluginapp.nulec.maintenance.contacts;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsLoader extends AsyncTaskLoader<List<Contact>> {

    private static final String TAG = ContactsLoader.class.getSimpleName();
    List<Contact> mContacts;

    public ContactsLoader(Context context) {
        super(context);
    }

    /* Runs on a worker thread */
    @Override
    public List<Contact> loadInBackground() {
        mContacts = getContacts();
        return mContacts;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<Contact> contacts) {
        if (isReset()) {
            /* The Loader has been reset; ignore the result and invalidate the data. */
            contacts = null;
        }

        mContacts = contacts;

        if (isStarted()) {
            /* If the Loader is in a started state, deliver the results to the client. */
            if (contacts != null) {
                super.deliverResult(contacts);
            }
        }
    }

    /* Runs on the UI thread */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (mContacts != null) {
            /* Deliver any previously loaded data immediately. */
            deliverResult(mContacts);
        } else {
            /* Nothing loaded yet, so start a new load. */
            forceLoad();
        }
    }

    /* Runs on the UI thread */
    @Override
    public void onCanceled(List<Contact> contacts) {
        super.onCanceled(contacts);
    }

    /* Runs on the UI thread */
    @Override
    protected void onReset() {
        super.onReset();

        mContacts = null;

        /* Ensure the loader is stopped. */
        stopLoading();
    }

    /* Runs on the UI thread */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        /* The Loader is in a stopped state, so we should attempt to cancel the
         * current load (if there is one).
         */
        cancelLoad();
    }

    private ArrayList<Contact> getContacts()
    {
        ArrayList<Contact> contactList = new ArrayList<>();
        ContentResolver cr = getContext().getContentResolver();
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = null;
        Cursor cur = cr.query(android.provider.ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, orderBy);

        while (cur.moveToNext()) {
            String hasPhone = cur.getString(cur.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
            if ("1".equals(hasPhone)) {
                Contact contact = new Contact();

                contact.setId(cur.getString(cur.getColumnIndex(android.provider.ContactsContract.Contacts._ID)));
                contact.setName(cur.getString(cur.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME)));
                Cursor pCur = getContext().getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact.getId()}, null);

                while (pCur.moveToNext()) {
                    String phone = pCur.getString(pCur.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (phone != null && phone.trim().length() > 0)
                        contact.setPhone(phone);
                }
                pCur.close();
                contactList.add(contact);
            }
        }
        cur.close();
        Collections.sort(contactList, ALPHA_COMPARATOR);
        return contactList;
    }

    public static final Comparator<Contact> ALPHA_COMPARATOR = new Comparator<Contact>() {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(Contact object1, Contact object2) {
            return mCollator.compare(object1.getName(), object2.getName());
        }
    };

}
