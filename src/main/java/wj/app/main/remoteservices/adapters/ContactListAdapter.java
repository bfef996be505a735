/*
 * Backs the contact list shown by ContactListService, where each row shows a name on alternating
 * background colours and a call button. Tapping the button either closes the service window and
 * dials the contact, or ends the call already in progress. A PhoneStateListener, registered only
 * when this adapter places a call, turns the speakerphone on about two seconds after the line goes
 * off-hook. When the line returns to idle it restores normal audio and stops listening. The call
 * flag is static, so all adapter instances share it.
 */
package wj.app.main.remoteservices.adapters;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import wj.app.main.R;
import wj.app.main.remoteservices.ContactListService;
import wj.app.respluginapp.nulec.maintenance.contacts.Contact;

public class ContactListAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes on either side are seen by both; addItem
     * does not notify the view, while setData does.
     */
    private final LinkedList<Contact> mContacts;
    private final Context mContext;
    private final ComponentName currentActivityComponentInfo;
    private TelephonyManager telephonyManager;
    private ActivityManager activityManager;
    private AudioManager audioManager;
    private ContactListService mContactListService;
    /**
     * Set from the real call state on each tap and updated by the listener; being static, it is
     * shared by every instance.
     */
    private static boolean callIsActive = false;

    public ContactListAdapter(ContactListService contactListService, LinkedList<Contact> mContacts) {
        mContactListService = contactListService;
        mContext = contactListService.getApplicationContext();
        this.mContacts = mContacts;
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Takes the top activity of the most recent running task at construction; getRunningTasks
        // returning an empty list makes get(0) throw.
        currentActivityComponentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
    }

    /**
     * Returns the new size, e.g. 3 after adding to a list of 2; rows are not redrawn until
     * notifyDataSetChanged is called.
     */
    public int addItem(Contact contact) {
        mContacts.add(contact);
        return mContacts.size();
    }

    public void setData(List<Contact> data) {
        // Clears before adding, so passing null empties the list, and a single notify redraws
        // once.
        clear();
        if (data != null) {
            addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mContacts != null) mContacts.clear();
    }

    public void addAll(List<Contact> data) {
        if (mContacts != null) mContacts.addAll(data);
    }

    @Override
    public int getViewTypeCount() {
        // Two types match the even/odd split of getItemViewType, so ListView recycles a row only
        // into a position of the same parity.
        return 2;
    }

    @Override
    public int getCount() {
        return mContacts == null ? 0 : mContacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get type 0 (list_row1 background) and odd ones type 1 (list_row2); for
        // example, position 3 gives 1.
        return position % 2 == 0 ? 0 : 1;
    }

    @Override
    public Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolderContacts holder = null;
        // A row is inflated only when nothing is recycled. Its views are looked up once and cached
        // in a ViewHolderContacts stored as the tag, which ContactListLoader.displayItem also
        // reads.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_contact, parent, false);
            if (convertView != null) {
                holder = new ViewHolderContacts();
                holder.main_container = (RelativeLayout) convertView.findViewById(R.id.main_container);
                holder.avatar = (ImageView) convertView.findViewById(R.id.ava);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.call = (ImageView) convertView.findViewById(R.id.iv_call);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolderContacts) convertView.getTag();
        }

        if (holder != null) {
            if (type == 0) {
                holder.main_container.setBackgroundColor(mContext.getResources().getColor(R.color.list_row1));
            } else {
                holder.main_container.setBackgroundColor(mContext.getResources().getColor(R.color.list_row2));
            }
            // Reset to the placeholder on every bind, so a recycled row does not keep the previous
            // contact's photo.
            holder.avatar.setImageResource(R.drawable.change_user);

            Contact contact = null;
            if (mContacts != null) {
                contact = mContacts.get(position);
            }
            if (contact != null) {
                String name = contact.getName();
                // Null or whitespace-only names are shown as an empty string.
                if (name == null || name.trim().length() == 0) {
                    name = "";
                }
                holder.name.setText(name);
                final Contact finalContact = contact;
                holder.call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The real call state is re-read on every tap: off-hook means a call is in
                        // progress, so the same button hangs up instead of dialling.
                        callIsActive = (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
                        if (!callIsActive) {
                            // The listener is registered before the call activity starts, so the
                            // off-hook transition of this call reaches it.
                            mContactListService.closeWindow();
                            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            // NEW_TASK is required because the activity is started from an
                            // application context, not from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("tel:" + finalContact.getPhone()));
                            mContext.startActivity(intent);
                        } else {
                            hungUp();
                        }
                    }
                });


            }
        }

        return convertView;
    }

    /**
     * Ends the current call through TelecomManager; returns false when it could not be ended.
     */
    private boolean hungUp() {
        return ((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(final int state, String incomingNumber) {
            // Idle is handled only after a call was seen as active, so the idle state reported
            // right after registration is ignored.
            if (state == TelephonyManager.CALL_STATE_IDLE && callIsActive) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
                callIsActive = false;
                if (telephonyManager != null) {
                    // Unregistering here limits the listener to the call this adapter placed.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                callIsActive = true;
                // After 2100 ms the audio is switched to in-call mode with the speakerphone on;
                // the Handler posts to the looper of the thread running this callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setSpeakerphoneOn(true);
                    }
                }, 2100);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Caches a row's views; ContactListLoader.displayItem casts the row tag to this type, so the
     * tag set in getView must stay an instance of it.
     */
    public class ViewHolderContacts {
        public ImageView avatar;
        public TextView name;
        public RelativeLayout main_container;
        public ImageView call;
    }
}
