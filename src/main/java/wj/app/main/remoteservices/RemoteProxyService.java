/*
 * Relays call-center and contact-list window state between client Messengers and the window
 * services. A client registers with message 1001 and its replyTo Messenger, gets 1003 or 1004 at
 * once if one of the windows is already up, and then receives the 1003 to 1006 open and close
 * notices that the static send methods broadcast. Messages 1007 and 1008 start the call-center or
 * contact-list service with arg1 and arg2 as width and height; 1002 unregisters, and when the last
 * client leaves, any window still shown gets one more start with a zero size.
 */
package wj.app.main.remoteservices;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import wj.app.taskbarsecondary.TaskBarSecondary;

public class RemoteProxyService extends Service {

    /**
     * Log lines are tagged with the simple name of TaskBarSecondary.
     */
    static final String TAG = TaskBarSecondary.class.getSimpleName();

    /**
     * The handler is made while the service is constructed on the main thread, so every incoming
     * message is handled there.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Static and guarded by clientsLock, which both handleMessage and sendToClients take before
     * touching it.
     */
    private static List<Messenger> mClients = new ArrayList<>();
    private static final Object clientsLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Each call is one start intent carrying the bar size as "width" and "height" extras.
     */
    void showOrHideCallCenter(int widthBar, int heightBar) {
        Intent intent = new Intent(getApplicationContext(), CallCenterService.class);
        intent.putExtra("width", widthBar);
        intent.putExtra("height", heightBar);
        startService(intent);
    }

    void showOrHideContactList(int widthBar, int heightBar) {
        Intent intent = new Intent(getApplicationContext(), ContactListService.class);
        intent.putExtra("width", widthBar);
        intent.putExtra("height", heightBar);
        startService(intent);
    }

    /**
     * Reads the static state of the window service in this process.
     */
    boolean isCallCenterWindowOnScreen() {
        return CallCenterService.isWindowOnScreen();
    }

    boolean isContactListWindowOnScreen() {
        return ContactListService.isWindowOnScreen();
    }

    /**
     * Each client gets a Message of its own (a client of this process queues the very object it
     * is sent); a RemoteException from one client is logged and the rest are still notified.
     */
    private static void sendToClients(int command) {
        synchronized (clientsLock) {
            if (mClients != null) {
                if (mClients.size() > 0) {
                    for(Messenger client : mClients) {
                        if (client != null) {
                            try {
                                client.send(Message.obtain(null, command));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Codes 1003 to 1006 are the notices clients receive; 1003 and 1004 are also the state reply
     * sent on registration.
     */
    static void sendCallCenterOpened() {
        sendToClients(1003);
    }
    static void sendContactListOpened() {
        sendToClients(1004);
    }
    static void sendCallCenterClosed() {
        sendToClients(1005);
    }
    static void sendContactListClosed() {
        sendToClients(1006);
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1001: {
                        Log.d(TAG, "Handle message MSG_REGISTER_CLIENT");
                        final Messenger replyTo = msg.replyTo;
                        int what = 0;
                        // The call center wins when both windows are up; with neither, no reply is
                        // sent.
                        if (isCallCenterWindowOnScreen()) {
                            what = 1003;
                        } else if (isContactListWindowOnScreen()) {
                            what = 1004;
                        }
                        if (what != 0) {
                            Message reply = Message.obtain(null, what);
                            // If this reply fails, the RemoteException skips the add below, so the
                            // client is never registered.
                            replyTo.send(reply);
                        }
                        synchronized (clientsLock) {
                            // Registering the same Messenger twice stores it twice.
                            mClients.add(replyTo);
                        }
                        Log.d(TAG, "clients size " + mClients.size());
                        break;
                    }
                    case 1002: {
                        Log.d(TAG, "Handle message MSG_UNREGISTER_CLIENT clients size");
                        synchronized (clientsLock) {
                            // Removes one entry equal to replyTo; Messengers compare by their
                            // underlying binder.
                            mClients.remove(msg.replyTo);
                            Log.d(TAG, "clients size " + mClients.size());
                            // With no client left, any window still shown is sent a start with a
                            // zero size.
                            if (mClients.size() == 0) { //все клиенты исчезли
                                if (isCallCenterWindowOnScreen()) {
                                    showOrHideCallCenter(0, 0);
                                }
                                if (isContactListWindowOnScreen()) {
                                    showOrHideContactList(0, 0);
                                }
                            }
                        }
                        break;
                    }
                    case 1007: {
                        Log.d(TAG, "Handle message MSG_CMD_CALL_CENTER_SHOW_OR_HIDE");
                        // arg1 and arg2 carry the bar width and height.
                        showOrHideCallCenter(msg.arg1, msg.arg2);
                        break;
                    }
                    case 1008: {
                        Log.d(TAG, "Handle message MSG_CMD_CONTACTS_SHOW_OR_HIDE");
                        showOrHideContactList(msg.arg1, msg.arg2);
                        break;
                    }
                    default:
                        // Unknown codes go to the default Handler, which does nothing with them.
                        super.handleMessage(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
