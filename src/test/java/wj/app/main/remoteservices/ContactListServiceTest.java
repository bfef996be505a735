/*
 * Replaces the phone's contacts provider with a fixed set of contacts. It checks that the task
 * bar's contacts button opens a list that is sorted by name and leaves out contacts without a
 * number, that a photo loads into a row, and that tapping a row's call icon places the call and
 * closes the window. CallCenterServiceTest's static helpers are reused to reach the main screen,
 * press the button and find the window by id. Rows and photos load asynchronously, so
 * Driver.waitFor polls until both rows and Anna's photo are in place.
 */
package wj.app.main.remoteservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import wj.app.Start;
import wj.app.main.R;
import wj.app.taskbarsecondary.commondroid.SynchronizedStateButton;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;
import wj.app.testing.Host;

/** The overlay contact list opened from the task bar's contacts button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class ContactListServiceTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void taskBarContactsButtonListsThePhonesContactsWithPhotosAndCallsOne() throws Exception {
		// Registers PhoneContacts under the contacts authority before the app starts, so the app's
		// contacts queries in this test reach it.
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(PhoneContacts.class).create(info);
		// Index 1 of the two shown state buttons is the contacts button.
		final SynchronizedStateButton contacts = CallCenterServiceTest.startOnMainScreen(backend).get(1);
		CallCenterServiceTest.press(contacts);
		final ListView list = (ListView) CallCenterServiceTest.window(R.id.list).findViewById(R.id.list);
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The photo is awaited along with the rows because it is faded in after the names
				// appear.
				return list.getChildCount() == 2 && contacts.getState() == 1 && photo(list.getChildAt(0)) != null;
			}
		});
		// sorted by name; the one without a number is left out
		assertEquals("Anna Petrova", name(list.getChildAt(0)));
		assertEquals("Boris Ivanov", name(list.getChildAt(1)));
		// Width 8 comes from the 8 by 8 bitmap that PhoneContacts encodes for contact 1.
		assertEquals(8, photo(list.getChildAt(0)).getWidth());
		// Boris's photo query falls through to the base provider, and his row shows no faded-in
		// photo.
		assertEquals(null, photo(list.getChildAt(1)));

		// Boris's number comes from the phones query, whose selection argument for him is not "1".
		list.getChildAt(1).findViewById(R.id.iv_call).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+7 912 345-67-89"), call.getData());
		// After the call, the list window is gone and the service has stopped itself.
		assertTrue(CallCenterServiceTest.views(R.id.list).isEmpty());
		assertTrue(shadowOf(Host.service(ContactListService.class)).isStoppedBySelf());
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	/** The contact's photo shown in the row (faded in over the placeholder), null while there is none. */
	private static Bitmap photo(View row) {
		// Only a TransitionDrawable counts as a loaded photo; its layer 1 holds the photo bitmap.
		Drawable shown = ((ImageView) row.findViewById(R.id.ava)).getDrawable();
		return shown instanceof TransitionDrawable ? ((BitmapDrawable) ((TransitionDrawable) shown).getDrawable(1)).getBitmap() : null;
	}

	/** The phone's contacts provider with three contacts, Anna with a photo. */
	public static class PhoneContacts extends Start.NoContacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String path = uri.getPath();
			if (path.equals("/contacts")) {
				MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				cursor.addRow(new Object[] {2, "Boris Ivanov", 1});
				cursor.addRow(new Object[] {1, "Anna Petrova", 1});
				// HAS_PHONE_NUMBER 0 marks the contact expected to be left out of the list.
				cursor.addRow(new Object[] {3, "Viktor (no number)", 0});
				return cursor;
			}
			if (path.equals("/data/phones")) {
				MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
				// Only the first selection argument is read: id "1" gets Anna's number and any
				// other id gets Boris's.
				cursor.addRow(new Object[] {selectionArgs[0].equals("1") ? "+7 901 000-00-01" : "+7 912 345-67-89"});
				return cursor;
			}
			if (path.equals("/contacts/1/photo")) {
				// The photo is a blank 8 by 8 bitmap encoded as PNG bytes for the PHOTO blob
				// column.
				Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
				MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.Photo.PHOTO});
				cursor.addRow(new Object[] {png.toByteArray()});
				return cursor;
			}
			// Every other path, including other contacts' photos, gets the base class's answer.
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}
}
