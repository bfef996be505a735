/*
 * Runs a background Android service that carries social-network requests from other apps to the
 * network layer and broadcasts the answers back. On creation it registers the nested receiver for
 * ten request actions, guarded by a permission. The receiver turns each request intent into a
 * package and hands it to NULECProvider, passing the service as both context and answer listener.
 * Answers arrive in onMessage, which serializes each successful one to JSON and broadcasts it
 * under a matching response action. The receiver and the service reach each other only through
 * static fields set in onCreate.
 */
package wj.app.respluginapp.nulec.maintenance.socialnet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.List;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.AddUsersDialogAnswer;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.DialogsAnswer;
import ru.pelnorex.netlib.model.incoming.FriendsAnswer;
import ru.pelnorex.netlib.model.incoming.MessagesAnswer;
import ru.pelnorex.netlib.model.incoming.NewDialogAnswer;
import ru.pelnorex.netlib.model.incoming.NewMessageAnswer;
import ru.pelnorex.netlib.model.incoming.ProfileAnswer;
import ru.pelnorex.netlib.model.incoming.RemoveUsersDialogAnswer;
import ru.pelnorex.netlib.model.incoming.UnreadAnswer;
import ru.pelnorex.netlib.model.outgoing.AddUsersDialogPackage;
import ru.pelnorex.netlib.model.outgoing.GetChangeListPackage;
import ru.pelnorex.netlib.model.outgoing.GetMessagesPackage;
import ru.pelnorex.netlib.model.outgoing.GetProfilePackage;
import ru.pelnorex.netlib.model.outgoing.NewDialogPackage;
import ru.pelnorex.netlib.model.outgoing.NewMessagePackage;
import ru.pelnorex.netlib.model.outgoing.RemoveUsersDialogPackage;

import wj.app.lib.logger.Logger;
import wj.app.main.Manifest;
import wj.app.respluginapp.TaskBarListener;
import wj.app.respluginapp.TaskBarStatus;
import wj.app.respluginapp.nulec.NULECProvider;

/**
 * Acts as the HttpsListener for every request the receiver starts, so all network answers flow
 * back into onMessage on this one instance.
 */
public class SocialNetService extends Service implements HttpsListener<BaseAnswer>
{
    /**
     * The live service instance, which the receiver passes to NULECProvider. It is only assigned
     * in onCreate, so requests need the service to have been created first.
     */
    private static SocialNetService self;

    /**
     * Response actions that onMessage broadcasts. Each carries the answer as a JSON string under
     * an extra key named after the action, for example DIALOGS or UNREAD. The owned-id response
     * instead carries the plain id under OWNID.
     */
    public static final String SOCIALNET_RESPONSE_OWNED = "wj.app.socialnet.owned.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_DIALOGS = "wj.app.socialnet.dialogs.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_MESSAGES = "wj.app.socialnet.messages.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_UNREAD = "wj.app.socialnet.unread.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_FRIENDS = "wj.app.socialnet.friends.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_PROFILE = "wj.app.socialnet.profile.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_NEW_DIALOG = "wj.app.socialnet.dialogs.NEW.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_NEW_MESSAGE = "wj.app.socialnet.message.NEW.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_ADD_USERS = "wj.app.socialnet.users.ADD.RESPONSE";
    
    public static final String SOCIALNET_RESPONSE_REMOVE_USERS = "wj.app.socialnet.users.REMOVE.RESPONSE";
    
    /**
     * Receives request broadcasts and dispatches them by action. Its state is static, so only the
     * receiver most recently created through init can be unregistered by close.
     */
    public static class SocialNetReceiver extends BroadcastReceiver
    {
        public static final String SOCIALNET_REQUEST_OWNED = "wj.app.socialnet.owned.REQUEST";

        public static final String SOCIALNET_REQUEST_DIALOGS = "wj.app.socialnet.dialogs.REQUEST";

        public static final String SOCIALNET_REQUEST_MESSAGES = "wj.app.socialnet.messages.REQUEST";
        
        public static final String SOCIALNET_REQUEST_UNREAD = "wj.app.socialnet.unread.REQUEST";
        
        public static final String SOCIALNET_REQUEST_FRIENDS = "wj.app.socialnet.friends.REQUEST";
        
        public static final String SOCIALNET_REQUEST_PROFILE = "wj.app.socialnet.profile.REQUEST";
        
        public static final String SOCIALNET_NEW_DIALOG = "wj.app.socialnet.dialog.NEW";
        
        public static final String SOCIALNET_NEW_MESSAGE = "wj.app.socialnet.message.NEW";
        
        public static final String SOCIALNET_ADD_USERS = "wj.app.socialnet.users.ADD";
        
        public static final String SOCIALNET_REMOVE_USERS = "wj.app.socialnet.users.REMOVE";

        /**
         * The context used by close to unregister. It is replaced by each onReceive call as well
         * as by the constructor.
         */
        private static Context context;

        /**
         * Overwritten on every init call, so an earlier receiver instance is no longer reachable
         * for close.
         */
        private static SocialNetReceiver self;

        private SocialNetReceiver(Context context)
        {
            SocialNetReceiver.context = context;
        }

        /**
         * Called once from the service's onCreate; the returned receiver is the one that gets
         * registered.
         */
        public static SocialNetReceiver init(Context context)
        {
            self = new SocialNetReceiver(context);
            return self;
        }

        /**
         * Each branch reads its own extras and builds the matching outgoing package with the
         * signed-in user's track id. An action that matches no branch is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Refreshes the static context with the one Android delivers. A later close then
            // unregisters through this context.
            SocialNetReceiver.context = context;

            String action = intent.getAction();
            
            // While no user is authenticated, every action is dropped without a response, so
            // callers waiting for a reply get nothing.
            if (NULECProvider.getUserController().isAuthenticated())
            {
            	// Answered at once from the user controller without any network request, so no
            	// onMessage call follows.
            	if (SOCIALNET_REQUEST_OWNED.equals(action))
            	{
            		Logger.instance().i("UPDATER: Request own id.");
            		String ownId = NULECProvider.getUserController().getOwnId();
            		Intent responseIntent = new Intent(SOCIALNET_RESPONSE_OWNED);
            		responseIntent.putExtra("OWNID", ownId);
            		context.sendBroadcast(responseIntent);
            	}
    	        else if (SOCIALNET_REQUEST_DIALOGS.equals(action))
    	        {
    	            Logger.instance().i("UPDATER: Start request dialogs.");
    	            // The service serves both as the context for the request and as the listener
    	            // that receives the answer.
    	            NULECProvider.requestDialogs(SocialNetService.self, SocialNetService.self);
    	        }
    	        else if (SOCIALNET_REQUEST_MESSAGES.equals(action))
    	        {
    	            Logger.instance().i("UPDATER: Start request massages.");
    	            String uid = intent.getStringExtra("dialog_uid");
    	            String order = intent.getStringExtra("order");
    	            // Pages default to 20 messages when the sender gives no limit. A missing
    	            // dialog_uid or order extra arrives as null.
    	            int limit = intent.getIntExtra("limit", 20);
    	            
    	            NULECProvider.requestMessages(SocialNetService.self, SocialNetService.self, new GetMessagesPackage(NULECProvider.getUserController().getTrackId(), uid, order, limit, null));
    	        }
    	        else if (SOCIALNET_REQUEST_UNREAD.equals(action))
                {
                    Logger.instance().i("UPDATER: Start request unread.");
                    // Without extras the request starts at 0 and asks for 2 entries.
                    long start = intent.getLongExtra("start", 0);
                    int count = intent.getIntExtra("limit", 2);
                    NULECProvider.requestUnread(SocialNetService.self, SocialNetService.self, new GetChangeListPackage(NULECProvider.getUserController().getTrackId(), start, count));
                }
    	        else if (SOCIALNET_REQUEST_FRIENDS.equals(action))
                {
                    Logger.instance().i("UPDATER: Start request friends.");
                    NULECProvider.requestFriends(SocialNetService.self, SocialNetService.self);
                }
    	        else if (SOCIALNET_REQUEST_PROFILE.equals(action))
                {
                    Logger.instance().i("UPDATER: Start request profile.");
                    String uid = intent.getStringExtra("user_uid");
        
                    NULECProvider.requestProfile(SocialNetService.self, SocialNetService.self, new GetProfilePackage(NULECProvider.getUserController().getTrackId(), uid));
                }
    	        else if (SOCIALNET_NEW_DIALOG.equals(action))
                {
                    Logger.instance().i("UPDATER: Start create new dialog.");
                    // getStringArrayListExtra returns null when the users extra is absent, and
                    // that null is passed on into the package unchanged.
                    List<String> uids = intent.getStringArrayListExtra("users");
                    NULECProvider.sendNewDialog(SocialNetService.self, SocialNetService.self, new NewDialogPackage(NULECProvider.getUserController().getTrackId(), uids));
                }
    	        else if (SOCIALNET_NEW_MESSAGE.equals(action))
                {
                    Logger.instance().i("UPDATER: Start send new message.");
                    String uid = intent.getStringExtra("dialog_uid");
                    String message = intent.getStringExtra("message");
                    NULECProvider.sendNewMessage(SocialNetService.self, SocialNetService.self, new NewMessagePackage(NULECProvider.getUserController().getTrackId(), uid, message));
                }
    	        else if (SOCIALNET_ADD_USERS.equals(action))
                {
                    Logger.instance().i("UPDATER: Start add users to dialog.");
                    String uid = intent.getStringExtra("dialog_uid");
                    List<String> uids = intent.getStringArrayListExtra("users");
                    NULECProvider.sendAddUsersDialog(SocialNetService.self, SocialNetService.self, new AddUsersDialogPackage(NULECProvider.getUserController().getTrackId(), uid, uids));
                }
    	        else if (SOCIALNET_REMOVE_USERS.equals(action))
                {
                    Logger.instance().i("UPDATER: Start remove users from dialog.");
                    String uid = intent.getStringExtra("dialog_uid");
                    List<String> uids = intent.getStringArrayListExtra("users");
                    NULECProvider.sendRemoveUsersDialog(SocialNetService.self, SocialNetService.self, new RemoveUsersDialogPackage(NULECProvider.getUserController().getTrackId(), uid, uids));
                }
            }
        }


        /**
         * Unregisters the receiver kept in the static fields. It is called from the service's
         * onDestroy.
         */
        public static void close()
        {
            try
            {
                context.unregisterReceiver(self);
            }
            catch (IllegalArgumentException e)
            {
                // Reached when the receiver is no longer registered, for example when close runs
                // twice. The exception is logged and swallowed rather than thrown.
                Logger.instance().w("MainAppReceiver is already unregistered!");
            }
        }

    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // If the process is killed, Android restarts the service and redelivers the last start
        // intent. The intent itself is not used; starting the service only serves to keep the
        // receiver registered.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so clients talk to the service only through broadcasts.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The receiver must exist before the filter is registered, and its static context is set
        // to this service.
        SocialNetReceiver receiver = SocialNetReceiver.init(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SocialNetReceiver.SOCIALNET_REQUEST_OWNED);
        filter.addAction(SocialNetReceiver.SOCIALNET_REQUEST_DIALOGS);
        filter.addAction(SocialNetReceiver.SOCIALNET_REQUEST_MESSAGES);
        filter.addAction(SocialNetReceiver.SOCIALNET_REQUEST_UNREAD);
        filter.addAction(SocialNetReceiver.SOCIALNET_REQUEST_FRIENDS);
        filter.addAction(SocialNetReceiver.SOCIALNET_REQUEST_PROFILE);
        filter.addAction(SocialNetReceiver.SOCIALNET_NEW_DIALOG);
        filter.addAction(SocialNetReceiver.SOCIALNET_NEW_MESSAGE);
        filter.addAction(SocialNetReceiver.SOCIALNET_ADD_USERS);
        filter.addAction(SocialNetReceiver.SOCIALNET_REMOVE_USERS);
        // Each request acts as the signed-in user, so only apps that hold the app family's
        // signature permission may send them.
        registerReceiver(receiver, filter, Manifest.permission.WRITE_PERM, null);
        // Assigned after registration. Registered receivers get their callbacks on the main
        // thread, which is busy running onCreate, so no onReceive call can see self unset.
        self = this;
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the receiver before the service goes away, so no request reaches a destroyed
        // listener.
        SocialNetReceiver.close();
        super.onDestroy();
    }

    /**
     * Maps each answer type to its own response action and JSON extra. For example, a
     * DialogsAnswer becomes a SOCIALNET_RESPONSE_DIALOGS broadcast carrying its JSON under
     * DIALOGS.
     */
    @Override
    public void onMessage(BaseAnswer answer)
    {
        // Only answers with code 200 are forwarded. Null answers and any other code produce no
        // broadcast.
        if (answer != null && answer.getCode() == 200)
        {
            Intent intent = null;
            if (answer instanceof DialogsAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_DIALOGS);
                intent.putExtra("DIALOGS", JsonParser.toJson(answer).toString());
            }
            else if (answer instanceof MessagesAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_MESSAGES);
                intent.putExtra("MESSAGES", JsonParser.toJson(answer).toString());
            }
            else if (answer instanceof FriendsAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_FRIENDS);
                intent.putExtra("FRIENDS", JsonParser.toJson(answer).toString());
            }
            else if (answer instanceof ProfileAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_PROFILE);
                intent.putExtra("PROFILE", JsonParser.toJson(answer).toString());
            }
            else if (answer instanceof NewDialogAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_NEW_DIALOG);
                intent.putExtra("NEW_DIALOG", JsonParser.toJson(answer).toString());
            }
            else if (answer instanceof NewMessageAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_NEW_MESSAGE);
                intent.putExtra("NEW_MESSAGE", JsonParser.toJson(answer).toString());
            }
            else if (answer instanceof AddUsersDialogAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_ADD_USERS);
                intent.putExtra("ADD_USERS", JsonParser.toJson(answer).toString());
            }
            else if (answer instanceof RemoveUsersDialogAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_REMOVE_USERS);
                intent.putExtra("REMOVE_USERS", JsonParser.toJson(answer).toString());
            }
            else if (answer instanceof UnreadAnswer)
            {
                intent = new Intent(SOCIALNET_RESPONSE_UNREAD);
                intent.putExtra("UNREAD", JsonParser.toJson(answer).toString());
                // Besides the broadcast, an unread answer stores its count in the shared task-bar
                // status and asks the task bar to refresh. A count of 5, for example, is shown
                // there even if no app listens for the broadcast.
                TaskBarStatus.instance().setUnreadMessages(((UnreadAnswer) answer).getUnreadMessagesNumber());
                TaskBarListener.update(getApplicationContext());
            }
            // An answer whose type matches none of the branches leaves the intent null and is
            // dropped.
            if (intent != null)
                sendBroadcast(intent);
        }
    }

    /**
     * Request failures are not passed on: no response broadcast is sent, and nothing is logged
     * here.
     */
    @Override
    public void onError(Exception e)
    {

    }

}
