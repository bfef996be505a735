/*
 * Acts as the app's single entry point to the networking library, giving the library the login,
 * token and track id it asks for and getting back token, connection and socket events. The
 * constructor stores the context and a UserController in static fields and registers this object
 * with Api and ConnectionManager, so an instance must be built before any static helper here is
 * used. The static helpers start one async task per REST or socket request, and start, pause or
 * bind the background services that scan and upload video and car events. A bad-token event logs
 * the user out, returns to MainActivity and shows a one-time error dialog. Net and socket events
 * are throttled before being pushed to the task bar.
 */
package wj.app.respluginapp.nulec;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.BuildType;
import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.NetState;
import ru.pelnorex.netlib.SocketConnectionListener;
import ru.pelnorex.netlib.SocketListener;
import ru.pelnorex.netlib.StatusBinder;
import ru.pelnorex.netlib.StatusListener;
import ru.pelnorex.netlib.UserProvider;
import ru.pelnorex.netlib.async.AddUsersDialogTask;
import ru.pelnorex.netlib.async.BindMapTask;
import ru.pelnorex.netlib.async.CheckVersionTask;
import ru.pelnorex.netlib.async.FakeLocationTask;
import ru.pelnorex.netlib.async.GetAppsTask;
import ru.pelnorex.netlib.async.GetAudioTask;
import ru.pelnorex.netlib.async.GetCarsTask;
import ru.pelnorex.netlib.async.GetDeviceCodeTask;
import ru.pelnorex.netlib.async.GetDialogsTask;
import ru.pelnorex.netlib.async.GetDrivingStyleTask;
import ru.pelnorex.netlib.async.GetFriendsTask;
import ru.pelnorex.netlib.async.GetMapsTask;
import ru.pelnorex.netlib.async.GetMessagesTask;
import ru.pelnorex.netlib.async.GetPinTypesTask;
import ru.pelnorex.netlib.async.GetProfileTask;
import ru.pelnorex.netlib.async.GetRoadsTask;
import ru.pelnorex.netlib.async.GetRouteTask;
import ru.pelnorex.netlib.async.GetUnreadTask;
import ru.pelnorex.netlib.async.GetVideoFragmentsTask;
import ru.pelnorex.netlib.async.LogoutTask;
import ru.pelnorex.netlib.async.NewDialogTask;
import ru.pelnorex.netlib.async.NewMessageTask;
import ru.pelnorex.netlib.async.RegistrationTask;
import ru.pelnorex.netlib.async.RemoveUsersDialogTask;
import ru.pelnorex.netlib.async.SelectedCarTask;
import ru.pelnorex.netlib.async.SendBasePackageTask;
import ru.pelnorex.netlib.async.SendPushTokenTask;
import ru.pelnorex.netlib.async.SyncMapsTask;
import ru.pelnorex.netlib.async.SyncOnlineRadioTask;
import ru.pelnorex.netlib.async.UnbindMapTask;
import ru.pelnorex.netlib.async.UpdateTokenTask;
import ru.pelnorex.netlib.connection.ConnectionChangeListener;
import ru.pelnorex.netlib.connection.ConnectionManager;
import ru.pelnorex.netlib.exceptions.BadTokenListener;
import ru.pelnorex.netlib.exceptions.FileSendException;
import ru.pelnorex.netlib.exceptions.NoWiFiException;
import ru.pelnorex.netlib.exceptions.SocketConnectionException;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.CarAnswer;
import ru.pelnorex.netlib.model.incoming.DeviceCodeAnswer;
import ru.pelnorex.netlib.model.incoming.DrivingStyleAnswer;
import ru.pelnorex.netlib.model.incoming.GetVideoFragmentsAnswer;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import ru.pelnorex.netlib.model.incoming.MapsAnswer;
import ru.pelnorex.netlib.model.incoming.PinTypesAnswer;
import ru.pelnorex.netlib.model.incoming.RoadsAnswer;
import ru.pelnorex.netlib.model.incoming.SelectCarAnswer;
import ru.pelnorex.netlib.model.incoming.UpdateTokenAnswer;
import ru.pelnorex.netlib.model.incoming.audio.AudioAnswer;
import ru.pelnorex.netlib.model.incoming.audio.OnlineRadioAnswer;
import ru.pelnorex.netlib.model.outgoing.AddUsersDialogPackage;
import ru.pelnorex.netlib.model.outgoing.BasePackage;
import ru.pelnorex.netlib.model.outgoing.BindMapPackage;
import ru.pelnorex.netlib.model.outgoing.CheckVersionPackage;
import ru.pelnorex.netlib.model.outgoing.DrivingStylePackage;
import ru.pelnorex.netlib.model.outgoing.GetChangeListPackage;
import ru.pelnorex.netlib.model.outgoing.GetMessagesPackage;
import ru.pelnorex.netlib.model.outgoing.GetPinCommentsPackage;
import ru.pelnorex.netlib.model.outgoing.GetPinsPackage;
import ru.pelnorex.netlib.model.outgoing.GetProfilePackage;
import ru.pelnorex.netlib.model.outgoing.GetRoutePackage;
import ru.pelnorex.netlib.model.outgoing.GetVideoFragmentsPackage;
import ru.pelnorex.netlib.model.outgoing.NewDialogPackage;
import ru.pelnorex.netlib.model.outgoing.NewMessagePackage;
import ru.pelnorex.netlib.model.outgoing.RegistrationPackage;
import ru.pelnorex.netlib.model.outgoing.RemoveUsersDialogPackage;
import ru.pelnorex.netlib.model.outgoing.SelectedCarPackage;
import ru.pelnorex.netlib.model.outgoing.SendPushTokenPackage;
import ru.pelnorex.netlib.model.outgoing.VideoPackage;

import wj.app.main.R;
import wj.app.respluginapp.TaskBarListener;
import wj.app.respluginapp.TaskBarStatus;
import wj.app.respluginapp.nulec.maintenance.carevents.ScanCarEventsService;
import wj.app.respluginapp.nulec.maintenance.carevents.SendCarEventsService;
import wj.app.respluginapp.nulec.maintenance.contacts.ContactsManager;
import wj.app.respluginapp.nulec.maintenance.installedapps.InstalledAppsManager;
import wj.app.respluginapp.nulec.maintenance.navigator.SendNavigatorEventsService;
import wj.app.respluginapp.nulec.maintenance.socialnet.SocialNetService;
import wj.app.respluginapp.nulec.maintenance.video.ScanAndSendVideoService;
import wj.app.respluginapp.nulec.services.checktracklength.CheckTrackLengthService;
import wj.app.respluginapp.nulec.services.updatetoken.UpdateTokenService;
import wj.app.respluginapp.ui.MainActivity;

/**
 * NUL:EC проект<br/>
 * Поставщик пользователя.
 */
public class NULECProvider implements UserProvider, BadTokenListener, ConnectionChangeListener, SocketConnectionListener
{
    /**
     * Set only by the constructor; every static helper that reads login, token or upload settings
     * goes through it, so it is null until the first instance exists.
     */
    private static UserController userController;
    /**
     * The context given to the last constructor call; badToken and the video send helpers use it
     * because they take no context of their own.
     */
    private static Context mContext;
    /**
     * Current screen or mode of the app; badToken compares it with LOGIN, and the send helpers
     * call equals on it, so setState must run before any of them.
     */
    private static State state;
    /**
     * True only between onServiceConnected and onServiceDisconnected or an unbind;
     * unbindFromScanAndSendVideoService checks it before calling unbindService.
     */
    private static boolean boundToScanVideoService = false;
    private static boolean boundToSendCarEventsService = false;
    private static ServiceConnection scanVideoServiceConnection;
    private static ServiceConnection sendCarEventsServiceConnection;

    /**
     * Guards badToken so that only one logout dialog is queued; it is cleared only by the dialog's
     * OK button.
     */
    private static boolean isShowDialog = false;

    /**
     * Protocol version strings, returned as they are by the two getters below.
     */
    private static String verRESTProtocol = "1.2";
    private static String verSocketProtocol = "1.1";

    /**
     * Earliest time in milliseconds at which the next connection or net status may reach the task
     * bar; 0 lets the first event through at once.
     */
    private long timePauseConnectionNotify = 0;
    private long timePauseNetNotify = 0;
    /**
     * Throttle window in milliseconds: after an update at t = 10000, further updates of the same
     * kind are dropped until t passes 12500.
     */
    private final int NOTIFY_TICK = 2500;

    /**
     * Each new instance replaces the static context and controller and registers itself again, so
     * the most recent instance is the one that receives library callbacks.
     */
    public NULECProvider( Context context )
    {
        super();
        mContext = context;
        userController = new UserController( new PreferenceController( context ) );

        // Hands this object to Api as its UserProvider, so the library reads login, token, track
        // id and build type through the overrides below.
        Api.instance( context, this );
        Api.setBadTokenListener( this );
        Api.setSocketConnectionListener( this );
        // Connection changes arrive in onConnectionChange, socket open and close in onSocketOpen
        // and onSocketClose.
        ConnectionManager.setConnectionChangeListener( this );
    }

    public static InstalledAppsManager getInstalledAppsManager( Activity activity )
    {
        return InstalledAppsManager.getInstance( activity );
    }

    public static ContactsManager getContactsManager( Activity activity )
    {
        return ContactsManager.getInstance( activity );
    }

    public static UserController getUserController()
    {
        return userController;
    }

    public static State getState()
    {
        return state;
    }

    public static void setState( State _state )
    {
        state = _state;
    }

    public static String getVerRESTProtocol()
    {
        return verRESTProtocol;
    }

    public static String getVerSocketProtocol()
    {
        return verSocketProtocol;
    }

    // region Методы для запросов к АПИ

    public static void registration( Context context, HttpsListener<LoginAnswer> httpsListener,
                                     RegistrationPackage registrationPackage )
    {
        // Registration goes through a task that does not need a token; the answer is delivered to
        // httpsListener.
        new RegistrationTask( context, httpsListener ).execute( registrationPackage );
    }

    /**
     * Called by the library through onBadToken when the server rejects the token; it may be called
     * several times in a row, and the guards make only the first call act.
     */
    public static void badToken()
    {
        // Skipped while a dialog is already pending, and when the user is already on the login
        // screen, so a bad token seen during login never logs out again.
        if( !isShowDialog && !State.LOGIN.equals( NULECProvider.getState() ) )
        {
            isShowDialog = true;

            // Video and car-event uploads are paused at once, before the delayed logout, so no
            // more requests go out with the rejected token.
            if( mContext != null )
            {
                pauseSendCarEventsService( mContext );
                pauseScanAndSendVideoService( mContext );
            }

            // The rest runs on the main thread after one second, because it starts an activity and
            // shows a dialog, which need the UI thread.
            Runnable run = new Runnable()
            {
                public void run()
                {
                    if( mContext != null )
                    {
                        // Clears the stored session before the state is set to LOGIN and the login
                        // screen is opened, so the screen starts with no token.
                        getUserController().logout( mContext, false );
                        getUserController().resetToken();

                        NULECProvider.setState( State.LOGIN );
                        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-activity
                        // context, from which startActivity without it throws.
                        mContext.startActivity( new Intent( mContext, MainActivity.class ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );

                        Dialog dialog = new Dialog( mContext );

                        // Built on the application context, so the dialog does not depend on any
                        // activity that the restart above may finish.
                        dialog = new Dialog( mContext.getApplicationContext() );
                        final Dialog finalDialogConfirmation = dialog;

                        // Not cancelable and with its cancel button hidden, OK is the only way to
                        // close it, which keeps isShowDialog in step with the dialog.
                        finalDialogConfirmation.setCancelable( false );

                        finalDialogConfirmation.requestWindowFeature( Window.FEATURE_NO_TITLE );
                        finalDialogConfirmation.setContentView( ( R.layout.dialog_error ) );

                        ( (TextView) finalDialogConfirmation.getWindow().findViewById( R.id.error_header )).setText(R.string.attention);
                        ( (TextView) finalDialogConfirmation.getWindow().findViewById( R.id.error_message )).setText(R.string.error_security_protocol);

                        Button buttonOk = (Button) finalDialogConfirmation.getWindow().findViewById( R.id.error_ok );
                        buttonOk.setText( R.string.dialoglib_ok );
                        buttonOk.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick( View v )
                            {
                                // Re-arms badToken; until this click, further bad-token events are
                                // ignored.
                                isShowDialog = false;
                                finalDialogConfirmation.dismiss();
                            }
                        });

                        Button buttonCancel = (Button) finalDialogConfirmation.getWindow().findViewById( R.id.error_cancel );
                        buttonCancel.setVisibility( View.GONE );

                        // A dialog on an application context has no activity window token, so it
                        // is given the system alert window type in order to be shown at all.
                        finalDialogConfirmation.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT );

                        finalDialogConfirmation.show();
                    }
                }
            };

            // Handler on the main looper, so this works even when badToken is called from a
            // library worker thread.
            new Handler( Looper.getMainLooper() ).postDelayed( run, 1000 );
        }
    }

    public static void updateToken( Context context, HttpsListener<UpdateTokenAnswer> httpsListener )
    {
        // Takes no package; the task reads what it needs itself and reports the new token to
        // httpsListener.
        new UpdateTokenTask( context, httpsListener ).execute();
    }

    // Send data
    public static void sendSelectedCar( Context context, HttpsListener<SelectCarAnswer> httpsListener,
                                        SelectedCarPackage selectedCarPackage )
    {
        new SelectedCarTask( context, httpsListener ).execute( selectedCarPackage );
    }

    // Send data
    public static void sendPushToken( Context context, HttpsListener<BaseAnswer> httpsListener,
                                      SendPushTokenPackage sendPushTokenPackage )
    {
        new SendPushTokenTask( context, httpsListener ).execute( sendPushTokenPackage );
    }

    // endregion

    // region Старт разборки и отправки видео
    // Bind
    public static void bindToScanAndSendVideoService( Context context, final StatusListener statusListener )
    {
        // Each bind builds a new connection object and replaces the stored one, so unbind always
        // releases the connection from the latest bind.
        Intent scanVideoServiceIntent = new Intent(context, ScanAndSendVideoService.class);
        scanVideoServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected( ComponentName componentName, IBinder iBinder )
            {
                ((StatusBinder) iBinder).setListener(statusListener);
                // The service's binder is expected to be a StatusBinder; the caller's listener is
                // attached to it, so progress reaches the UI only while bound.
                boundToScanVideoService = true;
            }

            @Override
            public void onServiceDisconnected( ComponentName componentName )
            {
                boundToScanVideoService = false;
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not running; the flag above becomes true
        // only when the connection callback runs.
        context.bindService( scanVideoServiceIntent, scanVideoServiceConnection, Context.BIND_AUTO_CREATE );
    }

    // Unbind
    public static void unbindFromScanAndSendVideoService( Context context )
    {
        // unbindService is called only after a confirmed connection; if unbind comes before
        // onServiceConnected, only the flag is reset.
        if ( boundToScanVideoService )
        {
            context.unbindService( scanVideoServiceConnection );
        }

        boundToScanVideoService = false;
    }
    // endregion

    // region Старт разборки и отправки событий
    // Bind
    public static void bindToSendCarEventsService( Context context, final StatusListener statusListener )
    {
        Intent sendCarEventsServiceIntent = new Intent(context, SendCarEventsService.class);
        // Same bind pattern as the video service: a fresh connection per call, the caller's
        // listener attached to the StatusBinder, and the flag set on connect.
        sendCarEventsServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected( ComponentName componentName, IBinder iBinder )
            {
                ((StatusBinder) iBinder).setListener(statusListener);
                boundToSendCarEventsService = true;
            }

            @Override
            public void onServiceDisconnected( ComponentName componentName )
            {
                boundToSendCarEventsService = false;
            }
        };

        context.bindService( sendCarEventsServiceIntent, sendCarEventsServiceConnection, Context.BIND_AUTO_CREATE );
    }

    // Unbind
    public static void unbindFromSendCarEventsService( Context context )
    {
        // Releases the stored connection only when connected, then clears the flag either way.
        if ( boundToSendCarEventsService )
        {
            context.unbindService( sendCarEventsServiceConnection );
        }

        boundToSendCarEventsService = false;
    }

    // endregion

    // region Start services methods
    public static void startUpdateTokenService( Context context )
    {
        // startService on a running service only delivers a new intent, so calling these start
        // helpers again does not create a second instance.
        Intent i = new Intent(context, UpdateTokenService.class);
        context.startService(i);
    }

    public static void startCheckTrackLengthService( Context context )
    {
        Intent i = new Intent(context, CheckTrackLengthService.class);
        context.startService(i);
    }

    /**
     * The start and pause helpers for one service all send the same intent with the boolean extra
     * PAUSE, false to run and true to pause; startService delivers it to the running service or
     * starts it first.
     */
    public static void startScanAndSendVideoService( Context context )
    {
        Intent i = new Intent(context, ScanAndSendVideoService.class);
        i.putExtra( "PAUSE", false );
        context.startService( i );
    }

    /**
     * Pausing still goes through startService, so a pause request also creates the service if it
     * was not running.
     */
    public static void pauseScanAndSendVideoService( Context context )
    {
        Intent i = new Intent(context, ScanAndSendVideoService.class);
        i.putExtra( "PAUSE", true );
        context.startService( i );
    }

    public static void startScanCarEventsService( Context context )
    {
        Intent i = new Intent(context, ScanCarEventsService.class);
        i.putExtra( "PAUSE", false );
        context.startService(i);
    }

    public static void pauseScanCarEventsService( Context context )
    {
        Intent i = new Intent(context, ScanCarEventsService.class);
        i.putExtra( "PAUSE", true );
        context.startService(i);
    }

    public static void startSendCarEventsService( Context context )
    {
        Intent i = new Intent(context, SendCarEventsService.class);
        i.putExtra( "PAUSE", false );
        context.startService(i);
    }

    public static void pauseSendCarEventsService( Context context )
    {
        Intent i = new Intent(context, SendCarEventsService.class);
        i.putExtra( "PAUSE", true );
        context.startService(i);
    }

    /**
     * Started with no PAUSE extra; none of these helpers pauses this service.
     */
    public static void startSendNavigatorEventsService( Context context )
    {
        Intent i = new Intent(context, SendNavigatorEventsService.class);
        context.startService(i);
    }

    public static void startSocialNetService( Context context )
    {
        Intent i = new Intent(context, SocialNetService.class);
        context.startService(i);
    }

    // endregion


    // region REST API methods
    public static void requestApps( Context context, HttpsListener<BaseAnswer> httpsListener )
    {
        // Every REST helper below makes a new task, since an AsyncTask can run only once, and
        // results reach the listener rather than the caller.
        new GetAppsTask( context, httpsListener ).execute();
    }

    public static void requestCars( Context context, HttpsListener<CarAnswer> httpsListener )
    {
        new GetCarsTask( context, httpsListener ).execute();
    }

    public static void requestPins( Context context, SocketListener socketListener, GetPinsPackage getPinsPackage )
    {
        // Pins and pin comments go over the socket through sendBasePackage and answer to a
        // SocketListener, not over HTTPS.
        sendBasePackage( context, socketListener, getPinsPackage );
    }

    public static void requestPinComments( Context context, SocketListener socketListener, GetPinCommentsPackage getPinCommentsPackage )
    {
        sendBasePackage( context, socketListener, getPinCommentsPackage );
    }

    /**
     * Shared by the socket requests; any BasePackage is sent through one SendBasePackageTask.
     */
    private static void sendBasePackage( Context context, SocketListener socketListener, BasePackage basePackage )
    {
        new SendBasePackageTask( context, socketListener ).execute( basePackage );
    }

    public static void checkVersion( Context context, HttpsListener<BaseAnswer> httpsListener, CheckVersionPackage checkVersionPackage )
    {
        new CheckVersionTask( context, httpsListener ).execute( checkVersionPackage );
    }

    public static void requestMaps( Context context, HttpsListener<MapsAnswer> httpsListener )
    {
        new GetMapsTask( context, httpsListener ).execute();
    }

    public static void requestRoads( Context context, HttpsListener<RoadsAnswer> httpsListener )
    {
        new GetRoadsTask( context, httpsListener ).execute();
    }

    public static void requestAudio( Context context, HttpsListener<AudioAnswer> httpsListener )
    {
        new GetAudioTask( context, httpsListener ).execute();
    }

    public static void requestPinTypes( Context context, HttpsListener<PinTypesAnswer> httpsListener )
    {
        new GetPinTypesTask( context, httpsListener ).execute();
    }

    public static void syncOnlineRadio( Context context, HttpsListener<OnlineRadioAnswer> httpsListener )
    {
        new SyncOnlineRadioTask( context, httpsListener ).execute();
    }

    public static void unbindMap( Context context, HttpsListener<BaseAnswer> httpsListener, BindMapPackage bindMapPackage )
    {
        new UnbindMapTask( context, httpsListener ).execute( bindMapPackage );
    }


    public static void requestDialogs( Context context, HttpsListener<BaseAnswer> httpsListener )
    {
        new GetDialogsTask( context, httpsListener ).execute();
    }

    public static void requestMessages( Context context, HttpsListener<BaseAnswer> httpsListener, GetMessagesPackage getMessagePackage )
    {
        new GetMessagesTask( context, httpsListener ).execute( getMessagePackage );
    }

    public static void requestFriends( Context context, HttpsListener<BaseAnswer> httpsListener )
    {
        new GetFriendsTask( context, httpsListener ).execute();
    }

    public static void requestProfile( Context context, HttpsListener<BaseAnswer> httpsListener, GetProfilePackage getProfilePackage )
    {
        new GetProfileTask( context, httpsListener ).execute( getProfilePackage );
    }

    public static void sendNewDialog( Context context, HttpsListener<BaseAnswer> httpsListener, NewDialogPackage newDialogPackage )
    {
        new NewDialogTask( context, httpsListener ).execute( newDialogPackage );
    }

    public static void sendNewMessage( Context context, HttpsListener<BaseAnswer> httpsListener, NewMessagePackage newMessagePackage )
    {
        new NewMessageTask( context, httpsListener ).execute( newMessagePackage );
    }

    public static void sendAddUsersDialog( Context context, HttpsListener<BaseAnswer> httpsListener, AddUsersDialogPackage addUsersDialogPackage )
    {
        new AddUsersDialogTask( context, httpsListener ).execute( addUsersDialogPackage );
    }

    public static void sendRemoveUsersDialog( Context context, HttpsListener<BaseAnswer> httpsListener, RemoveUsersDialogPackage removeUsersDialogPackage )
    {
        new RemoveUsersDialogTask( context, httpsListener ).execute( removeUsersDialogPackage );
    }

    // endregion

    public static void requestUnread( Context context, HttpsListener<BaseAnswer> httpsListener, GetChangeListPackage getChangeListPackage )
    {
        new GetUnreadTask( context, httpsListener ).execute( getChangeListPackage );
    }

    public static void bindMap( Context context, HttpsListener<BaseAnswer> httpsListener, BindMapPackage bindMapPackage )
    {
        new BindMapTask( context, httpsListener ).execute( bindMapPackage );
    }

    public static void syncMaps( Context context, HttpsListener<MapsAnswer> httpsListener )
    {
        new SyncMapsTask( context, httpsListener ).execute();
    }

    public static void getRoute( Context context, HttpsListener<BaseAnswer> httpsListener, GetRoutePackage getRoutePackage )
    {
        new GetRouteTask( context, httpsListener ).execute( getRoutePackage );
    }

    public static void requestDeviceCode( Context context, HttpsListener<DeviceCodeAnswer> httpsListener )
    {
        new GetDeviceCodeTask( context, httpsListener ).execute();
    }

    public static void requestVideoFragments( Context context, HttpsListener<GetVideoFragmentsAnswer> httpsListener,
                                              GetVideoFragmentsPackage getVideoFragmentsPackage )
    {
        new GetVideoFragmentsTask( context, httpsListener ).execute( getVideoFragmentsPackage );
    }

    public static void requestDrivingStyle( Context context, HttpsListener<DrivingStyleAnswer> httpsListener,
                                            DrivingStylePackage drivingStylePackage )
    {
        new GetDrivingStyleTask( context, httpsListener ).execute( drivingStylePackage );
    }

    public static void generateFakeLocation( Context context, View rootView, int countLocations,
                                             double startLatitude, double startLongitude, double delta )
    {
        // Parameters are passed as a varargs Object list in this order; the task must read them in
        // the same order.
        new FakeLocationTask( context ).execute( rootView, countLocations, startLatitude, startLongitude, delta );
    }

    public static void logout( Context context )
    {
        // Passes null as the listener, so the caller gets no result back from this logout.
        new LogoutTask( context, null ).execute( );
    }

    /**
     * Sends one part of a file, from position for size units, through the socket.
     */
    public static void sendVideoFile( SocketListener socketListener, File file, int position, int size, StatusBinder statusBinder )
    {
        try
        {
            // Sending goes ahead if the app is in EXPORT state, if the user's upload setting
            // allows it, or if a marker file named after the video with ".sending_anyway" appended
            // exists next to it; otherwise it fails with NoWiFiException.
            if( getState().equals( State.EXPORT ) ||
                    getUserController().isUploadFiles( mContext ) ||
                    new File( file + ".sending_anyway" ).exists() )
            {
                // Api is reached through its singleton accessor with the stored context; the
                // socketListener and statusBinder carry progress and the result.
                Api.instance( mContext, null ).sendVideoFile( socketListener, file, position, size, statusBinder );
            }
            else
            {
                throw new NoWiFiException();
            }
        }
        catch( NoWiFiException nfex )
        {
            // All three failures are only printed; the method returns normally, so callers learn
            // of a failure only through the listeners.
            nfex.printStackTrace();
        }
        catch( SocketConnectionException scex )
        {
            scex.printStackTrace();
        }
        catch( FileSendException ffex )
        {
            ffex.printStackTrace();
        }
    }

    /**
     * Same gate and error handling as the part upload above, but sends the whole file described by
     * videoPackage.
     */
    public static void sendVideoFile( SocketListener socketListener, VideoPackage videoPackage, File file, StatusBinder statusBinder )
    {
        try
        {
            // The export screen sends every file, as the handshake and the part upload allow.
            if( getState().equals( State.EXPORT ) || getUserController().isUploadFiles( mContext ) || new File( file + ".sending_anyway" ).exists() )
                Api.instance( mContext, null ).sendVideoFile( socketListener, videoPackage, file, statusBinder );
            else throw new NoWiFiException();
        }
        catch( NoWiFiException nfex )
        {
            nfex.printStackTrace();
        }
        catch( SocketConnectionException scex )
        {
            scex.printStackTrace();
        }
        catch( FileSendException ffex )
        {
            ffex.printStackTrace();
        }
    }

    /**
     * Sends only the description package for the file; the same EXPORT, upload-setting or
     * marker-file rule decides whether it goes out.
     */
    public static void sendVideoPackage( SocketListener socketListener, VideoPackage videoPackage, File file )
    {
        try
        {
            if( getState().equals( State.EXPORT ) ||
                    getUserController().isUploadFiles( mContext ) ||
                    new File( file + ".sending_anyway" ).exists() )
            {
                // This call can throw SocketConnectionException but not FileSendException, which
                // is why only two failure types are caught here.
                Api.instance( mContext, null ).sendVideoPackage( socketListener, videoPackage, file );
            }
            else throw new NoWiFiException();
        }
        catch( NoWiFiException nfex )
        {
            nfex.printStackTrace();
        }
        catch( SocketConnectionException scex )
        {
            scex.printStackTrace();
        }
    }

    // region Implementation UserProvider метод для получения данных из нативки в бибу

    @Override
    public String getLogin()
    {
        // These three overrides read straight from UserController, so the library always sees the
        // latest stored session and never a cached copy.
        return getUserController().getLogin();
    }

    @Override
    public String getToken()
    {
        return getUserController().getToken();
    }

    @Override
    public String getTrackId()
    {
        return getUserController().getTrackId();
    }

    @Override
    public BuildType getBuildType()
    {
        // Fixed value; the library is always told the build is RELEASE.
        return BuildType.RELEASE;
    }

    @Override
    public void onBadToken()
    {
        // Delegates to the static badToken, so library callbacks and direct calls share one guard.
        badToken();
    }

    @Override
    public void onConnectionChange( NetState netState )
    {
        // Called by ConnectionManager on every network change; throttling happens in
        // notifyNetStatusListener.
        notifyNetStatusListener( netState );
    }

    public void notifyNetStatusListener( NetState netState )
    {
        // The net icon is updated at most once per NOTIFY_TICK; a change arriving inside the
        // window is dropped and not replayed later.
        if ( System.currentTimeMillis() > timePauseNetNotify )
        {
            TaskBarStatus.instance().setNet( netState );
            TaskBarListener.update( mContext );

            timePauseNetNotify = System.currentTimeMillis() + NOTIFY_TICK;
        }

        // Any state other than OFF counts as having a network.
        boolean net = ( netState != NetState.OFF ) ? true : false;

        // A stored token means a signed-in user, so the user variants are chosen: a token with
        // network gives ON_USER, no token and no network gives OFFLINE.
        if ( getToken() != null )
        {
            if ( net )
            {
                notifyConnectionStatusListener( OnlineState.ON_USER );
            }
            else
            {
                notifyConnectionStatusListener( OnlineState.OFFLINE_USER );
            }
        }
        else
        {
            if ( net )
            {
                notifyConnectionStatusListener( OnlineState.ON );
            }
            else
            {
                notifyConnectionStatusListener( OnlineState.OFFLINE );
            }
        }
    }

    /**
     * Has its own timer, separate from the net one, so a net update and an online update can both
     * go through in the same window.
     */
    public void notifyConnectionStatusListener( OnlineState onlineState )
    {
        // Like the net throttle, an online state arriving within 2500 ms of the last one is lost,
        // even if it differs from the one shown.
        if ( System.currentTimeMillis() > timePauseConnectionNotify )
        {
            TaskBarStatus.instance().setOnline( onlineState );

            timePauseConnectionNotify = System.currentTimeMillis() + NOTIFY_TICK;
        }
    }

    @Override
    public void onSocketOpen()
    {
        // Socket open and close report ON and OFFLINE without checking the token, unlike the net
        // path.
        notifyConnectionStatusListener( OnlineState.ON );
    }

    @Override
    public void onSocketClose()
    {
        notifyConnectionStatusListener( OnlineState.OFFLINE );
    }

    //endregion

}
