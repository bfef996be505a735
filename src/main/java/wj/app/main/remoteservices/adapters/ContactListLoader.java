/*
 * Loads contact photos for list rows through smoothie's SimpleItemLoader, keyed by each Contact's
 * id. The memory cache is tried first, then the disk cache. Only on a miss is the photo read from
 * the contacts provider and stored in the shared BitmapLruCache. displayItem then sets the
 * drawable on the row's ViewHolderContacts avatar, fading it in when it did not come from memory.
 */
package wj.app.main.remoteservices.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Adapter;

import java.io.InputStream;

import org.lucasr.smoothie.SimpleItemLoader;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

import wj.app.respluginapp.nulec.maintenance.contacts.Contact;

public class ContactListLoader extends SimpleItemLoader<String, CacheableBitmapDrawable> {
    private final BitmapLruCache mCache;
    private Context mContext;
    private ContentResolver mContentResolver;

    public ContactListLoader(Context context, BitmapLruCache cache, ContentResolver cr) {
        mCache = cache;
        mContext = context;
        mContentResolver = cr;
    }

    @Override
    public String getItemParams(Adapter adapter, int position) {
        // The adapter must hold Contact items; the id string is the cache key used by every lookup
        // below.
        String contactId = ((Contact) adapter.getItem(position)).getId();
        return contactId;
    }

    @Override
    public CacheableBitmapDrawable loadItemFromMemory(String contactId) {
        // Memory-only lookup with the same id key that loadItem uses.
        return mCache.getFromMemoryCache(contactId);
    }

    @Override
    public CacheableBitmapDrawable loadItem(String contactId) {
        // Try and get Drawable from disk cache
        CacheableBitmapDrawable wrapper = mCache.get(contactId);

        if (wrapper == null) {
            // Disk cache miss - load the contact photo
            wrapper = mCache.put(contactId, loadContactPhoto(Long.valueOf(contactId).longValue()));
        }

        return wrapper;
    }

    @Override
    public void displayItem(View itemView, CacheableBitmapDrawable result, boolean fromMemory) {
        ContactListAdapter.ViewHolderContacts holder = (ContactListAdapter.ViewHolderContacts) itemView.getTag();
        // A null result leaves the placeholder avatar the adapter set.
        if (result != null) {
            if (fromMemory) {
                holder.avatar.setImageDrawable(result);
            } else {
                BitmapDrawable emptyDrawable = new BitmapDrawable(itemView.getResources());
                TransitionDrawable fadeInDrawable =
                        new TransitionDrawable(new Drawable[]{emptyDrawable, result});
                holder.avatar.setImageDrawable(fadeInDrawable);
                fadeInDrawable.startTransition(200);
            }
        }
    }

    public InputStream loadContactPhoto(long id) {
        // Builds the contact URI from the numeric id; the result is null when the contact has no
        // photo.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContentResolver, uri);
        if (input == null) {
            return null;
        }
        return input;
    }
}
