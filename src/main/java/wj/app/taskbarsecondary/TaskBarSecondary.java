package wj.app.taskbarsecondary;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Calendar;

import wj.app.lib.taskbarsecondary.R;
import wj.app.taskbarsecondary.commondroid.Closeable;
import wj.app.taskbarsecondary.commondroid.InitCloseDispatcher;
import wj.app.taskbarsecondary.commondroid.Sizer;
import wj.app.taskbarsecondary.commondroid.StateButton;
import wj.app.taskbarsecondary.commondroid.StateIndicator;
import wj.app.taskbarsecondary.commondroid.SynchronizedStateButton;

public class TaskBarSecondary extends RelativeLayout implements Closeable{
    
    /**
     * Keys of the Bundles read by the Handler in createUpdater; the status receiver stores intent
     * extras under the status keys, and the updater thread uses the TIME and DATE keys.
     */
    public static final String gpsState = "wj.app.main.GPS_STATUS"; 
    public static final String timeCarVal = "TIME"; 
    public static final String dateCarVal = "DATE";
    public static final String onlineState = "wj.app.main.CONNECTION_STATUS";
    public static final String updateState = "wj.app.main.UPDATE_STATUS";
    public static final String messageStatus = "wj.app.main.MESSAGE_STATUS";
    public static final String netState = "wj.app.main.NET_STATUS";
    /**
     * Action strings handed to ProviderManager.actionButton: the update action on a click on the
     * sync indicator, the help call and contact list actions only when a window event cannot reach
     * the proxy.
     */
    public static final String updateAction = "wj.app.main.UPDATE";
    public static final String HELP_CALL_ACTION = "wj.app.main.HELP_CALL";
    public static final String CONTACT_LIST_ACTION = "wj.app.main.CONTACT_LIST";
    /**
     * Only broadcasts with this action reach mStatusUpdateReceiver, which is registered for it in
     * onAttachedToWindow.
     */
    private static final String broadcastFilter = "wj.app.main.TASK_BAR_UPDATE";
    
    private static final String TAG = TaskBarSecondary.class.getSimpleName();
    
    /**
     * Package and class of the proxy service that bindMainProxyService binds to by explicit
     * component.
     */
    static final String MAIN_PACKAGE = "wj.app.main";
    static final String PROXY_SERVICE_NAME = "wj.app.main.remoteservices.RemoteProxyService";
    
    /**
     * Each name's index picks the drawable at the same index in the array passed to StateIndicator
     * in addIndicators, and the Handler maps these four names to 0 to 3 in this order.
     */
    private static final String[] updateStateNames = {"COMPLITE_WITH_ERROR", "COMPLITE", "SYNC", "NOTHING"};
    /**
     * In addIndicators every name at an even index (those without the _user suffix) is paired with
     * resource id 0.
     */
    private static final String[] onlineStateNames = {"offline", "offline_user", "low", "low_user", "on", "on_user", "error", "error_user"};
    private static final String[] gpsStateNames = {"on","off","sputnik",};
    /**
     * The 3g, wifi and 4g levels share the low, middle and full drawables, so "wifi_middle" at
     * index 5 shows the same icon as "3g_middle" at index 2; only "off" at index 0 has its own
     * icon.
     */
    private static final String[] netStateNames = {"off", "3g_low", "3g_middle", "3g_full", "wifi_low", "wifi_middle","wifi_full","4g_low", "4g_middle", "4g_full" };
    
    private StateIndicator gpsInd, onlineInd, updInd, netInd;
    private TextView timeInd, dateInd, messageInd;
    private StateButton feedbackBtn, messageBtn;
    /**
     * The dialer or contacts button that a click or an opened-window reply last made current; null
     * until the first click and set back to null on detach.
     */
    private SynchronizedStateButton currentBtn;
    private LinearLayout buttons;
    private RelativeLayout indicators, dialerGR, contactsGR, messageGR, feedbackGR;
    private UpdaterThread updaterThread;
    private Handler handler;
    /**
     * The single bar made by insert; remove, sendWindowEvent and the updater thread all read this
     * field rather than a particular instance.
     */
    private static TaskBarSecondary self = null;
    private SynchronizedStateButton dialerBtn, contactsBtn;
    /**
     * isProcessing is set when a click first moves the other button out of state 1; the next
     * window reply then advances currentBtn. isCallCenterBounded makes binding and unbinding
     * happen once per pair.
     */
    private boolean isProcessing = false, isCallCenterBounded = false, isContactListBounded = false;

    /**
     * Non-null only from onServiceConnected until the service disconnects or
     * unBindMainProxyService runs; sendWindowEvent reports failure while it is null.
     */
    private Messenger mCallCenterMessenger = null;
    
    /**
     * Built on the first click of the network area and kept for later clicks; onShow refreshes its
     * buttons every time it appears.
     */
    private Dialog connectivityStateDialog = null;
    /**
     * Opens a small pop-up with a Wi-Fi toggle and a mobile data toggle next to the network
     * indicator; the same listener is set on the net and online indicators and on their container.
     */
    private OnClickListener networkClicklistener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {

            final Context context = getContext();
            if (context != null) {
                
                // Everything inside this block runs once; later clicks skip to show(), and the
                // onShow listener reads the current radio state again.
                if (connectivityStateDialog == null) {
                    
                    connectivityStateDialog = new Dialog(context);
                    
                    
                    connectivityStateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LinearLayout connectivityStateView = new LinearLayout(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    connectivityStateView.setLayoutParams(layoutParams);
                    connectivityStateView.setOrientation(LinearLayout.HORIZONTAL);

                    Resources resources = TaskBarSecondary.this.getResources();
                    if (resources != null) {
                        connectivityStateView.setBackgroundResource(R.drawable.bg_black_white_border);
                    }

                    // State 0 shows the active Wi-Fi drawable and state 1 the plain one. The inner
                    // margin is halved on both buttons so the gap between them is about one
                    // margin: with margin 15 each side gets 7, a gap of 14.
                    final StateButton wifiStateButton = new StateButton(R.drawable.wi_fi_active, R.drawable.wi_fi);
                    int margin = Sizer.get("margin15");
                    wifiStateButton.margins(margin, margin, margin/2, margin);
                    wifiStateButton.setOnClickListener(switchWifi);
                    wifiStateButton.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            
                            // A failure to open Wi-Fi settings is swallowed; returning false
                            // leaves the long click unconsumed.
                            final Intent viewIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                           
                            try {
                                context.startActivity(viewIntent);
                            }
                            catch (Exception ex) {
                                
                            }
                            return false;
                        }
                    });
                    connectivityStateView.addView(wifiStateButton);
                    

                    // Three states: 0 data on, 1 data off, 2 no usable SIM, matching the order of
                    // the three drawables.
                    final StateButton mobileStateButton = new StateButton(R.drawable.e_mobile_active, R.drawable.e_mobile, R.drawable.e_mobile_no_sim);
                    mobileStateButton.margins(margin/2, margin, margin, margin);
                    mobileStateButton.setOnClickListener(switchMobileInternet);
                    mobileStateButton.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            
                            // A long press opens the data roaming settings screen; any failure to
                            // start it is ignored.
                            final Intent viewIntent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                                                       
                            try {
                                context.startActivity(viewIntent);
                            }
                            catch (Exception ex) {
                                
                            }
                            return false;
                        }
                    });
                    connectivityStateView.addView(mobileStateButton);

                    
                    ViewGroup.LayoutParams viewGroupParams = 
                            new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    connectivityStateDialog.setContentView(connectivityStateView, viewGroupParams);

                    // This is the window's live attributes object; changes to x and y only take
                    // effect when setAttributes is called in the posted Runnable.
                    final WindowManager.LayoutParams wmlp = connectivityStateDialog.getWindow().getAttributes();

                    // A system alert window type lets the dialog show without depending on an
                    // activity's window token.
                    wmlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    // With LEFT and TOP gravity, x and y below are offsets from the top-left
                    // corner of the screen.
                    wmlp.gravity = Gravity.LEFT | Gravity.TOP;

                    connectivityStateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    
                    // Center the dialog horizontally over the network indicator once it is laid out
                    connectivityStateView.post(new Runnable() {
                        @Override
                        public void run() {

                            final int[] location = new int[2];
                            netInd.getLocationOnScreen(location);
                            // The dialog's top lines up with the indicator's top. Example: an
                            // indicator at x 100 and 40 wide with a dialog 200 wide gives x = 100
                            // + 20 - 100 = 20.
                            wmlp.y = location[1];
                            wmlp.x = location[0] + netInd.getWidth()/2 - 
                                    connectivityStateDialog.getWindow().getDecorView().getWidth()/2;
                            connectivityStateDialog.getWindow().setAttributes(wmlp);
                        }
                    });
                    
                    

                    // A touch outside the dialog cancels it, so no close button is needed.
                    connectivityStateDialog.setCanceledOnTouchOutside(true);
                    connectivityStateDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            
                            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            // Enabled Wi-Fi maps to state 0, the active drawable.
                            wifiStateButton.setState(wifiManager.isWifiEnabled() ? 0 : 1);

                            int mobileState = 0;

                            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);      
                            // Any SIM state other than READY shows state 2 without looking at
                            // mobile data at all.
                            if (telMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
                                mobileState = 2;
                            }
                            else {

                                ConnectivityManager dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                try {
                                    // Mobile data state is only reachable through the hidden API
                                    Method dataMtd;
                                    // The method is looked up by name through reflection; if any
                                    // step throws, the trace is printed and mobileState keeps its
                                    // initial 0.
                                    dataMtd = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");

                                    dataMtd.setAccessible(true);
                                    boolean isEnabled = (Boolean) dataMtd.invoke(dataManager);

                                    final String operatorName = telMgr.getNetworkOperator();
                                    // An empty operator code counts as no radio, so data shows as
                                    // on only when both hold: enabled true with operator "" gives
                                    // state 1.
                                    boolean radioIsAvailable = (operatorName != null && !operatorName.isEmpty());

                                    mobileState = (isEnabled && radioIsAvailable) ? 0 : 1;
                                }
                                catch (Exception ex) {
                                   ex.printStackTrace();
                                }
                            }
                            mobileStateButton.setState(mobileState);
                        }
                    });
                }
            }
            
            // The dialog is still null here only when getContext() returned null, and then nothing
            // is shown.
            if (connectivityStateDialog != null) {
                connectivityStateDialog.show();
            }
        }
    };
    
    /**
     * Toggles Wi-Fi through NetworkUtils; on any result but ERROR the button shows 0 when turning
     * on and 1 otherwise, and the dialog is dismissed in every case once a context exists.
     */
    private OnClickListener switchWifi = new OnClickListener() {

        @Override
        public void onClick(View v) {
            
            final Context context = getContext();
            if (context != null) {
                final NetworkUtils.WifiSwitched wifiSwitched = NetworkUtils.switchWifi(context);
                if (wifiSwitched != NetworkUtils.WifiSwitched.ERROR) {
                    ((StateButton)v).setState(wifiSwitched == NetworkUtils.WifiSwitched.TURNING_ON ? 0 : 1);
                }

                if (connectivityStateDialog != null) {
                    connectivityStateDialog.dismiss();
                }
            }
        }
    };
    
    /**
     * Toggles mobile data through NetworkUtils. When the radio is off, general settings open 1500
     * ms later; TURNING_ON and TURNING_OFF set the button, other results leave it as it was, and
     * the finally block dismisses the dialog even when the call throws.
     */
    private OnClickListener switchMobileInternet = new OnClickListener() {

        @Override
        public void onClick(View v) {
            
            final Context context = getContext();
            if (context != null) {

                try {

                    final NetworkUtils.InetSwitched status = NetworkUtils.switchMobileInet(context);

                    if (status == NetworkUtils.InetSwitched.RADIO_IS_OFF) {

                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final Intent viewIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started
                                // from a context that is not an activity.
                                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(viewIntent);
                            }
                        }, 1500);
                    }
                    else {
                        // Same mapping as in onShow: 0 shows data on, 1 shows it off.
                        if (status == NetworkUtils.InetSwitched.TURNING_ON) {
                            ((StateButton)v).setState(0);
                        }
                        else {
                            if (status == NetworkUtils.InetSwitched.TURNING_OFF) {
                                ((StateButton)v).setState(1);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    if (connectivityStateDialog != null) {
                        connectivityStateDialog.dismiss();
                    }
                }
            }
        }
    };
    
    /**
     * Sent as replyTo with the register and unregister messages, so the proxy's replies land in
     * IncomingHandler.
     */
    private final Messenger mReceiverMessenger = new Messenger(new IncomingHandler());
    
    /**
     * Handles window replies from the proxy: codes 1003 and 1004 report the dialer or contact
     * window as opened, 1005 and 1006 as closed, going by the log lines; any other code goes to
     * the base Handler.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case 1003:
                Log.d(TAG, "Handle message MSG_DIALER_WINDOW_OPENED");
                windowOpened(msg.what);
                break;
            case 1005:
                Log.d(TAG, "Handle message MSG_DIALER_WINDOW_CLOSED");
                windowClosed(msg.what);
                break;
            case 1004:
                Log.d(TAG, "Handle message MSG_CONTACT_WINDOW_OPENED");
                windowOpened(msg.what);
                break;
            case 1006:
                Log.d(TAG, "Handle message MSG_CONTACT_WINDOW_CLOSED");
                windowClosed(msg.what);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }
    
    /**
     * On connect, wraps the binder in a Messenger and registers the reply Messenger with code
     * 1001; on disconnect, drops it so window events fall back to ProviderManager.
     */
    private ServiceConnection mCallCenterConnection = new ServiceConnection() {
        
        public void onServiceConnected(ComponentName className, IBinder service) {
            mCallCenterMessenger = new Messenger(service);
            Log.d(TAG, "Proxy connected");
            try {
                // Register our messenger with the proxy service
                Message msg = Message.obtain(null, 1001);
                msg.replyTo = mReceiverMessenger;
                mCallCenterMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mCallCenterMessenger = null;
            Log.d(TAG, "Proxy disconnected");
        }
    };
    
    /**
     * Copies only the extras that are present into a Bundle under this class's keys and hands it
     * to the Handler, so one broadcast may update any subset of indicators; message_state defaults
     * to 0, which hides the badge.
     */
    BroadcastReceiver mStatusUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {    

            Log.d("dbg", "received:" + intent.toString());
            
            Bundle bundle = new Bundle();
            if (intent.hasExtra("update_state")) 
                bundle.putString(updateState, intent
                        .getStringExtra("update_state"));
            if (intent.hasExtra("online_state"))
                bundle.putString(onlineState, intent
                        .getStringExtra("online_state"));
            if (intent.hasExtra("net_state"))
                bundle.putString(netState, intent
                        .getStringExtra("net_state"));
            if (intent.hasExtra("gps_state"))
                bundle.putString(gpsState, intent
                        .getStringExtra("gps_state"));
            if (intent.hasExtra("message_state"))
                bundle.putInt(messageStatus, intent
                        .getIntExtra("message_state", 0));
            
            // The Message keeps what at 0; the Handler looks only at its data.
            final Message msg = new Message();
           
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
      };
      
      /**
       * With no current button, advances the dialer and makes it current. When the dialer is
       * already current it advances only if synchronized. When contacts is current and
       * synchronized, a contacts button in state 1 is advanced and isProcessing is set, so the
       * dialer advances only when the proxy's next window reply arrives; otherwise the dialer
       * advances at once. An unsynchronized current button makes the click do nothing.
       */
      private OnClickListener mDialerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "On dialer click");
                if (currentBtn == null) {
                    Log.d(TAG, "Current button == null");
                    dialerBtn.nextState();
                    currentBtn = dialerBtn;
                }
                else {

                     if (currentBtn == dialerBtn) {
                         Log.d(TAG, "Current button == dialer button");
                         if (currentBtn.isSynchronized()) {
                             currentBtn.nextState();
                         }
                     } else {
                         Log.d(TAG, "Current button != dialer button");
                         if (currentBtn.isSynchronized()) {
                             if (currentBtn.getState() == 1) {
                                 currentBtn.nextState();
                                 isProcessing = true;
                             }
                             else {
                                 dialerBtn.nextState();
                             }
                             currentBtn = dialerBtn;
                         }
                     }
                }
            }
        };

        /**
         * Mirror of the dialer listener with the two buttons swapped: a dialer in state 1 is
         * advanced first, and contacts waits for the next window reply before advancing.
         */
        private OnClickListener mContactClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "On contacts click");
                if (currentBtn == null) {
                    Log.d(TAG, "Current button == null");
                    contactsBtn.nextState();
                    currentBtn = contactsBtn;
                }
                else {
                    if (currentBtn == contactsBtn) {
                        Log.d(TAG, "Current button == contacts button");
                        if (currentBtn.isSynchronized()) {
                            currentBtn.nextState();
                        }
                    } else {
                        Log.d(TAG, "Current button != contacts button");
                        if (currentBtn.isSynchronized()) {
                            if (currentBtn.getState() == 1) {
                                currentBtn.nextState();
                                isProcessing = true;
                            }
                            else {
                                contactsBtn.nextState();
                            }
                            currentBtn = contactsBtn;
                        }
                    }
                }
            }
        };
        
    /**
     * Reached only through insert. The containers from addGroups must exist before addButtons and
     * addIndicators fill them, and the updater starts last because its Handler writes to the
     * indicator views.
     */
    private TaskBarSecondary(){
        super(InitCloseDispatcher.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setBackgroundColor(AppColors.BLACK.get());
        addGroups();
        addButtons();
        addIndicators();
        requestLayout();
        createUpdater();
        InitCloseDispatcher.add(this);
        
    }
              
    /**
     * The Handler is created on the thread running the constructor and takes Bundles from both the
     * status receiver and the updater thread; each key present updates one view, and missing keys
     * leave their views unchanged.
     */
    private void createUpdater(){
        handler = new Handler(){
            
                @Override
                public void handleMessage(Message msg) {
                    
                    final Bundle bundle = msg.getData();
                    if (bundle != null){
                  
                        if (bundle.containsKey(updateState)){
                            final String status = bundle.getString(updateState);
                            updInd.setState(status);
                            // The names map to 0 to 3 in the order of updateStateNames; "SYNC"
                            // gives 2, which starts the spin in updInd's setState override.
                            if (status.equals("COMPLITE_WITH_ERROR")) updInd
                                    .setState(0);
                            if (status.equals("COMPLITE")) updInd.setState(1);
                            if (status.equals("SYNC")) updInd.setState(2);
                            if (status.equals("NOTHING")) updInd.setState(3);
                        }

                        if (bundle.containsKey(timeCarVal)){
                           
                            timeInd.setText(bundle.getString(timeCarVal));
                            
                        }

                        if (bundle.containsKey(dateCarVal)){
                           
                            dateInd.setText(bundle.getString(dateCarVal));
                        
                        }
                        if (bundle.containsKey(onlineState)){
                       
                            // The online and net indicators are set by name; the names are the
                            // ones in onlineStateNames and netStateNames.
                            onlineInd.setState(bundle.getString(onlineState));

                        }
                
                        
                        if (bundle.containsKey(netState)){
                            
                            netInd.setState(bundle.getString(netState));

                        }
                 
                        if (bundle.containsKey(gpsState)){
                           
                            gpsInd.setState(bundle.getString(gpsState));
                            
                        }
                    
                        if(bundle.containsKey(messageStatus)){
                            
                            final int messageStatus = bundle.getInt(TaskBarSecondary.messageStatus,0);
                            // Only a positive count is shown; a count of 0 hides the badge.
                            if(messageStatus > 0){
                                
                                messageInd.setText(String.valueOf(messageStatus));
                                messageInd.setVisibility(TextView.VISIBLE);
                                
                            }
                            else messageInd.setVisibility(TextView.INVISIBLE);
                            
                            
                        }
                      
                    }
                    
                }
        };
        
        updaterThread = new UpdaterThread();
        updaterThread.setDaemon(true);
        updaterThread.start();
    }
  
    /**
     * The button column is pinned to the top and stretched down to just above the indicator block,
     * which sits at the bottom with its edges aligned to the column. Both get generated ids
     * because the RelativeLayout rules refer to them.
     */
    private void addGroups(){
      
        buttons = new LinearLayout(InitCloseDispatcher.getContext());
      
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setId(StateIndicator.generateViewId());
        
        addView(buttons);
       
        indicators = new RelativeLayout(InitCloseDispatcher.getContext());
        indicators.setId(StateIndicator.generateViewId());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.ALIGN_LEFT, buttons.getId());
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, buttons.getId());
        // The margins keep the indicator block clear of the column above and the bar's bottom
        // edge.
        rlp.setMargins(0, Sizer.get("margin10"), 0, Sizer.get("margin10"));
        
        indicators.setLayoutParams(rlp);
        addView(indicators);

        final RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp1.addRule(RelativeLayout.ABOVE, indicators.getId());
        buttons.setLayoutParams(rlp1);
            
    }

    /**
     * Each button sits centered in a group with height 0 and weight 1, so the groups share the
     * column height equally: four quarters with telephony, two halves without. Separators have a
     * fixed height and no weight.
     */
    private void addButtons(){

        if(hasTelephonyFeature()){
            dialerGR = new RelativeLayout(InitCloseDispatcher.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,0,1);
            dialerGR.setLayoutParams(lp);
            dialerGR.setPadding(Sizer.get("margin20"),0,Sizer.get("margin20"),0);
            dialerGR.setBackgroundResource(R.drawable.btn);
            dialerGR.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                 
                    // performClick runs mDialerClickListener, so a tap on the padded group acts
                    // like a tap on the icon.
                    dialerBtn.performClick();
                    
                }
            });
            
            dialerBtn = new SynchronizedStateButton(R.drawable.tblib_icon_phone,R.drawable.tblib_icon_phone_active);
            
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            dialerBtn.setLayoutParams(rlp);
            
            dialerBtn.setOnStateChangeListener(new SynchronizedStateButton.OnStateChangeListener() {

                @Override
                public void onStateChange() {
                  // Each state change of the dialer button sends the call center window event, or
                  // the help call action if the proxy cannot be reached.
                  sendCallCenter();
                   
                    
                }
            });
            
            dialerBtn.setOnClickListener(mDialerClickListener);
        
            dialerGR.addView(dialerBtn);
            buttons.addView(dialerGR);
            buttons.addView(getSeparator());
            
            contactsGR = new RelativeLayout(InitCloseDispatcher.getContext());
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
            contactsGR.setLayoutParams(lp1);
            contactsGR.setBackgroundResource( R.drawable.btn);
            contactsGR.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                 
                    contactsBtn.performClick();
                    
                }
            });
            
            contactsBtn = new SynchronizedStateButton(R.drawable.tblib_icon_contacts,R.drawable.tblib_icon_contacts_active);
            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);
            contactsBtn.setLayoutParams(rlp1);
            contactsBtn.setId(StateIndicator.generateViewId());
            
            contactsBtn.setOnStateChangeListener(new SynchronizedStateButton.OnStateChangeListener() {

                @Override
                public void onStateChange() {

                    // Each state change of the contacts button sends the contact list window
                    // event, or the contact list action as a fallback.
                    sendContactList();
                }
            });
            contactsBtn.setOnClickListener(mContactClickListener);
            contactsGR.addView(contactsBtn);
         
            buttons.addView(contactsGR);
        
            buttons.addView(getSeparator());
        }
        
        messageGR = new RelativeLayout(InitCloseDispatcher.getContext());
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
        messageGR.setLayoutParams(lp);
        messageGR.setBackgroundResource(R.drawable.btn);
        messageGR.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
             
                // The group, the icon and the count badge all start the same application through
                // sendMessages.
                sendMessages();
                
            }
        });
        
        messageBtn = new StateButton(R.drawable.tblib_icon_message);
        messageBtn.setPressable(R.drawable.tblib_icon_message_active);
        
        final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageBtn.setLayoutParams(rlp);
        // messageBtn needs an id because the badge below is placed above it by a RelativeLayout
        // rule.
        messageBtn.setId(StateIndicator.generateViewId());
       
        messageBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                sendMessages();
                
            }
        });
        
        messageGR.addView(messageBtn);
        
        // The count badge stays invisible until the Handler receives a positive message count; it
        // sits above the icon at the group's right edge.
        messageInd = new TextView(getContext());
        messageInd.setVisibility(TextView.INVISIBLE);
        messageInd.setTextColor(AppColors.GREEN.get());
        
        final RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp1.addRule(RelativeLayout.ABOVE, ((View)messageBtn).getId());
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp1.setMargins(Sizer.get("margin10"), 0, Sizer.get("margin10"), Sizer.get("margin15"));
        
        messageInd.setLayoutParams(rlp1);
        messageInd.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {

                sendMessages();
                
            }
        });
        messageGR.addView(messageInd);
        
        buttons.addView(messageGR);
        
        buttons.addView(getSeparator());
        
        // Same layout as the message group, but the group, with horizontal padding, and the icon
        // both call sendFeedback.
        feedbackGR = new RelativeLayout(InitCloseDispatcher.getContext());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,0,1);
        feedbackGR.setLayoutParams(lp1);
        feedbackGR.setPadding(Sizer.get("margin20"),0,Sizer.get("margin20"),0);
        feedbackGR.setBackgroundResource(R.drawable.btn);
        feedbackGR.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
             
                sendFeedback();
                
            }
        });
        
        feedbackBtn = new StateButton(R.drawable.feedback);
        feedbackBtn.setPressable(R.drawable.feedback_active);
        
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        feedbackBtn.setLayoutParams(rlp2);
        feedbackBtn.setId(StateIndicator.generateViewId());
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                sendFeedback();
                
            }
        });
        
        feedbackGR.addView(feedbackBtn);
        
        buttons.addView(feedbackGR);
        
        buttons.addView(getSeparator());
        
    }

    private boolean hasTelephonyFeature() {
        
        // Decides whether the dialer and contacts groups are built at all; without telephony,
        // dialerBtn and contactsBtn stay null.
        final PackageManager packageManager = getContext().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
    

    private void addIndicators(){    
      
        // Stacks the indicators top to bottom: the sync icon centered, the time and date below it,
        // then a row with GPS on the left and the network and online icons to its right.
        synchronized (InitCloseDispatcher.getContext()) {
            
            updInd = new StateIndicator(
                    updateStateNames,
                    new int[] { R.drawable.tblib_icon_sinchron_red, R.drawable.tblib_icon_sinchron_green,
                            R.drawable.tblib_icon_sinchron_orange, R.drawable.tblib_icon_sinchron_white }) {

                @Override
                public void setState(int toState) {

                    // Skips work when the state does not change, so repeated "SYNC" updates start
                    // the spin only once. State 3 hides the icon and every other state shows it.
                    if (this.currentstate != toState) {
              
                        super.setState(toState);
                        setVisibility(toState == 3 ? RelativeLayout.INVISIBLE : RelativeLayout.VISIBLE);

                        // Spin the indicator while synchronizing
                        if (toState == 2) {

                            // A full turn about the icon's own center every 1200 ms, repeated
                            // until a state other than 2 clears it.
                            final RotateAnimation animation = new RotateAnimation(0, 360, 
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setDuration(1200);
                            animation.setInterpolator(new AccelerateDecelerateInterpolator());
                            updInd.startAnimation(animation);
                        }
                        else {
                            updInd.clearAnimation();
                        }
                    }
                }
            };
            
            updInd.setId(StateIndicator.generateViewId());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            updInd.setLayoutParams(rlp);
            // Starts in the NOTHING state until the first status broadcast arrives.
            updInd.setState("NOTHING");
            updInd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                 
                    // A tap on the sync icon sends the update action through ProviderManager.
                    sendUpd();
                    
                }
            });
            
            indicators.addView(updInd);
           
            final LinearLayout time_date = new LinearLayout(InitCloseDispatcher.getContext());
            time_date.setId(StateIndicator.generateViewId());
            time_date.setOrientation(LinearLayout.VERTICAL);
     
            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp1.addRule(RelativeLayout.BELOW, updInd.getId());
            rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp1.setMargins(0, Sizer.get("margin5"), 0, 0);
            
            time_date.setLayoutParams(rlp1);
            time_date.setGravity(Gravity.CENTER_VERTICAL);
            time_date.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                }
            });
            
            // The constructor fills in the time and date once so they show before the updater
            // thread's first tick.
            final Calendar calendar = Calendar.getInstance();

            timeInd = new TextView(InitCloseDispatcher.getContext());
            timeInd.setTextColor(AppColors.WHITE.get());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            timeInd.setLayoutParams(lp);
            timeInd.setTextSize(Sizer.get("textSmall"));
            // %1$tR formats the hour and minute on a 24-hour clock, for example 09:05 or 17:30.
            if(calendar != null)
                timeInd.setText(String.format("%1$tR", calendar));
            time_date.addView(timeInd);
            
            dateInd = new TextView(InitCloseDispatcher.getContext());
            dateInd.setTextColor(AppColors.WHITE.get());
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.gravity = Gravity.CENTER_HORIZONTAL;
            dateInd.setLayoutParams(lp1);
            dateInd.setTextSize(Sizer.get("textSmall"));
            // %1$tA, %1$te gives the full weekday name and the day of the month without a leading
            // zero, for example "Monday, 5".
            if(calendar != null)
                dateInd.setText(String.format("%1$tA, %1$te", calendar));
            time_date.addView(dateInd);
            indicators.addView(time_date);
            
            final RelativeLayout  gps_net_online = new RelativeLayout(InitCloseDispatcher.getContext());
            
            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp2.addRule(RelativeLayout.BELOW, time_date.getId());
            rlp2.setMargins(0, Sizer.get("margin5"), 0, 0);
            gps_net_online.setLayoutParams(rlp2);
            gps_net_online.setGravity(Gravity.CENTER);
            
            gpsInd = new StateIndicator(
                    gpsStateNames ,
                    new int [] {R.drawable.tblib_icon_gps_on, R.drawable.tblib_icon_gps_off, R.drawable.tblib_icon_gps_on_sputnic, });
            
            gpsInd.setId(StateIndicator.generateViewId());
            // Starts at index 1, "off", until a status broadcast reports otherwise.
            gpsInd.setState(1);
            
            RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp3.setMargins(Sizer.get("margin5"), 0, 0, 0);
            gpsInd.setLayoutParams(rlp3);
           
            // Opens the location settings screen; a failure to start it is ignored.
            gpsInd.setOnClickListener(new View.OnClickListener() {
              
                @Override
                public void onClick(View v) {
          
                    final Context context = getContext();
                    if (context != null) {

                        final Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        
                        try {
                            context.startActivity(viewIntent);
                        }
                        catch (Exception ex) {
                            
                        }
                    }
                    
                }
            });
                  
           gps_net_online.addView(gpsInd);
            
          
            
            // Holds the net and online icons to the right of the GPS icon, matching its top and
            // bottom; the container and both icons open the connectivity dialog.
            final RelativeLayout   net_online = new RelativeLayout(InitCloseDispatcher.getContext());
            
            RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp4.addRule(RelativeLayout.RIGHT_OF, gpsInd.getId());
            rlp4.addRule(RelativeLayout.ALIGN_TOP, gpsInd.getId());
            rlp4.addRule(RelativeLayout.ALIGN_BOTTOM, gpsInd.getId());
            rlp4.setMargins(Sizer.get("margin5"), 0, 0, 0);
            net_online.setLayoutParams(rlp4);
            net_online.setOnClickListener(networkClicklistener);
            
            netInd = new StateIndicator(
                    netStateNames,
                    new int[] {R.drawable.tblib_icon_no_signal,R.drawable.tblib_icon_signal_low,R.drawable.tblib_icon_signal_middle,
                    R.drawable.tblib_icon_signal_full,R.drawable.tblib_icon_signal_low,R.drawable.tblib_icon_signal_middle,R.drawable.tblib_icon_signal_full,
                    R.drawable.tblib_icon_signal_low,R.drawable.tblib_icon_signal_middle,R.drawable.tblib_icon_signal_full });
            netInd.setId(StateIndicator.generateViewId());
            RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp5.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp5.addRule(RelativeLayout.CENTER_IN_PARENT);
            netInd.setLayoutParams(rlp5);
            netInd.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            
            netInd.setOnClickListener(networkClicklistener);
            
            net_online.addView(netInd);
           
            // Pinned to the bottom-right of the net container, so it sits over the corner of the
            // centered signal icon.
            onlineInd = new StateIndicator(
                    onlineStateNames,
                    new int[] {0, R.drawable.tblib_icon_online_unactive, 0, R.drawable.tblib_icon_online_active, 0, R.drawable.tblib_icon_online_active, 0, R.drawable.tblib_icon_online_active });
           
            RelativeLayout.LayoutParams rlp6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp6.setMargins(0, 0, Sizer.get("margin3"), 0);
            onlineInd.setLayoutParams(rlp6);
           
            
            onlineInd.setOnClickListener(networkClicklistener);
            
            net_online.addView(onlineInd);
            
            gps_net_online.addView(net_online);
            indicators.addView(gps_net_online);
            
            
        }
        
    }
 
    private static boolean isCanHandle(int state, boolean isOnScreen){
        // True for state 1 while on screen or state 0 while off screen: isCanHandle(1, true) is
        // true and isCanHandle(1, false) is false.
        return state == 1 && isOnScreen || state == 0 && !isOnScreen;
    }
    
    /**
     * Returns a new 3-pixel grey line with 3-pixel side margins on each call, because one view can
     * be added to only one parent.
     */
    private View getSeparator(){
        View separator = new View(InitCloseDispatcher.getContext());
        separator.setBackgroundColor(AppColors.GRAY.get());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
        lp.setMargins(3, 0, 3, 0);
        separator.setLayoutParams(lp);
        return separator;
    }
    
    public void remove (){

        // Acts on the static self rather than on this instance, and does nothing when that bar has
        // no parent.
        ViewGroup vg = (ViewGroup) self.getParent();
        if (vg != null) vg.removeView(self);
    }
    
    @Override
    public void close() {
        // Stopping the updater thread is all close does; the receiver and the service binding are
        // released in onDetachedFromWindow.
        updaterThread.safeStop();
    }
    
   
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        
        // The pop-up is dismissed as soon as the bar's window stops being visible, so it is not
        // left showing on its own.
        if (connectivityStateDialog != null && visibility != View.VISIBLE) {
            connectivityStateDialog.dismiss();
        }
        super.onWindowVisibilityChanged(visibility);
       
    }

    public static void insert(ViewGroup parent){

        // Does nothing while InitCloseDispatcher has no context. The old bar's updater is stopped
        // even when that bar lives in another parent, where it stays attached.
        if(InitCloseDispatcher.getContext() != null){
            
            // Detaches the old bar from this parent before the new one is added, so only one bar
            // is shown there.
            if(self != null) {
                self.close();
                if(self.getParent() == parent) self.remove();
            }
            self = new TaskBarSecondary();
            parent.addView(self);
            
        }
      
    }
    
    /**
     * Synchronized with windowOpened because both change the buttons, currentBtn and isProcessing.
     * Example: contacts open in state 1, a tap on the dialer advances contacts, sets isProcessing
     * and makes the dialer current; the proxy's 1006 reply sets contacts to 0 and only then
     * advances the dialer.
     */
    private synchronized void windowClosed(int cmd) {
        switch (cmd) {
        case 1005:
            dialerBtn.synchronizeState(0);
            break;
        case 1006:
            contactsBtn.synchronizeState(0);
            break;
        }
        if (isProcessing) {
            currentBtn.nextState();
            isProcessing = false;
        }
    }

    /**
     * Besides setting the opened button to state 1, makes it current, so a window opened from
     * outside the bar is what later clicks compare against.
     */
    private synchronized void windowOpened(int cmd) {
        switch (cmd) {
        case 1003:
            dialerBtn.synchronizeState(1);
            currentBtn = dialerBtn;
            break;
        case 1004:
            contactsBtn.synchronizeState(1);
            currentBtn = contactsBtn;
            break;
        }
        if (isProcessing) {
            currentBtn.nextState();
            isProcessing = false;
        }
    }

    private void sendCallCenter(){
        // Code 1007 asks the proxy for the call center window; if it cannot be sent, the help call
        // action goes to ProviderManager.
        boolean fail = sendWindowEvent(1007);
        if (fail){
            ProviderManager.actionButton(getContext(), HELP_CALL_ACTION);
        }
    }
    
    private void sendContactList(){
        // Code 1008 asks the proxy for the contact list window, falling back to the contact list
        // action.
        boolean fail = sendWindowEvent(1008);
        if (fail){
            ProviderManager.actionButton(getContext(), CONTACT_LIST_ACTION);
        }
    }
    
    // Returns true when the event could not be delivered to the proxy service
    private synchronized boolean sendWindowEvent(int event){
        boolean fail = true;
        if (mCallCenterMessenger != null) {
            try {
                // arg1 and arg2 carry the bar's width and height in pixels: a bar 120 wide and 800
                // high sends 120 and 800.
                Message msg = Message.obtain(null, event, self.getWidth(), self.getHeight());
                mCallCenterMessenger.send(msg);
                fail = false;
            } catch (RemoteException e) {
                Log.d(TAG, "Proxy Messenger exception");
                e.printStackTrace();
            }
        }
        else{
            Log.d(TAG, "Messenger == null");
        }
        return fail;
        
    }

    /**
     * Tells the proxy to stop sending window events (code 1002, the counterpart of 1001 sent on
     * connect). If the proxy cannot be reached there is nothing to unregister.
     */
    private synchronized void sendUnregisterMessenger() {
        boolean fail = true;
        if (mCallCenterMessenger != null) {
            try {
                Message msg = Message.obtain(null, 1002);
                // Carries the same reply Messenger that was registered with code 1001.
                msg.replyTo = mReceiverMessenger;
               
                mCallCenterMessenger.send(msg);
                fail = false;
            } catch (RemoteException e) {
                Log.d(TAG, "Proxy Messenger exception");
                e.printStackTrace();
            }
        }
        else{
            Log.d(TAG, "Messenger == null");
        }
    }
    
    private void sendMessages(){

        // Starts the application by its package name.
        Utils.startApplication(InitCloseDispatcher.getContext(), "wj.app.socialnet");
        
    }

    private void sendFeedback(){
 
       // Passes the localized send_feedback string together with the dispatcher's context.
       Utils.sendFeedback(getResources().getString(R.string.send_feedback), InitCloseDispatcher.getContext());

    }
    
    private void sendUpd(){

        ProviderManager.actionButton(getContext(), updateAction);
        
    }
    
    
    /**
     * Registering the receiver and binding the service here, and undoing both on detach, means
     * each attach of the bar sets them up again.
     */
    @Override
    protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      final IntentFilter intentFilter = new IntentFilter(broadcastFilter);
      getContext().registerReceiver(mStatusUpdateReceiver, intentFilter);
      bindMainProxyService();
    }
    
    /**
     * Synchronized because both the attach on the UI thread and the updater thread's run call it;
     * the flag is set whatever bindService returns, so a second call never binds again.
     */
    synchronized void bindMainProxyService(){
        if (!isCallCenterBounded){
            Log.d(TAG, "Bind to proxy service");
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(MAIN_PACKAGE, PROXY_SERVICE_NAME));
            getContext().bindService(intent, mCallCenterConnection, Context.BIND_AUTO_CREATE);
            isCallCenterBounded = true;
        }
    }
    
    /**
     * The Messenger is cleared here because onServiceDisconnected is not called for a deliberate
     * unbind.
     */
    void unBindMainProxyService(){
        if (isCallCenterBounded){
            Log.d(TAG, "UnBind from proxy service");
            getContext().unbindService(mCallCenterConnection);
            mCallCenterMessenger = null;
            isCallCenterBounded = false;
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
           
      try {
          // Unregistering a receiver that is not registered throws IllegalArgumentException, which
          // is only printed here.
          getContext().unregisterReceiver(mStatusUpdateReceiver);
      } catch (IllegalArgumentException e) {
          e.printStackTrace();
      }
      // Must come before unBindMainProxyService, which clears the Messenger this send needs;
      // clearing currentBtn makes the next click start from the no-current-button case.
      sendUnregisterMessenger();
      currentBtn = null;
      unBindMainProxyService();
      super.onDetachedFromWindow();
               
    }

    /**
     * Posts the current time and date to the bar's Handler on a loop; safeStop and pause(false)
     * interrupt the sleep so a change takes effect without waiting out the full period.
     */
    private class UpdaterThread extends Thread{
        
        private boolean running = true;
        private boolean pause = false;
        private int TIME_PAUSE_UPDATE = 1101;
        private Calendar calendar = null;
        
        private UpdaterThread (){
            setName("TaskBarSecondaryStatusUpdater_thread");
        }
        
        public void pause(boolean pause){
            this.pause = pause;
            if(!pause) interrupt();
        }
        
        public void safeStop(){
            running = false;
            interrupt();
        }
        
        @Override
        public void run() {

            // Binding is tried again from this thread; the flag in bindMainProxyService keeps it
            // from binding twice.
            bindMainProxyService();
            while (running){
                
                // isShown is true only for a view that is attached and visible along with all its
                // ancestors, so nothing is posted while the bar is hidden or detached.
                if (!pause && TaskBarSecondary.self != null && TaskBarSecondary.self.isShown()){
               
                    Bundle bundle = new Bundle();
                    calendar = Calendar.getInstance();
                    
                    if(calendar != null){           
                        
                        bundle.putString(timeCarVal, String.format("%1$tR", calendar));
                        bundle.putString(dateCarVal, String.format("%1$tA, %1$te", calendar));
                        
                        final Message msg = new Message();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        
                    }
                    
                }

                try {
                    // Sleeps 1101 ms per round, so the shown minute changes within about 1.1 s of
                    // the real change; an interrupt lands in the catch and the loop checks running
                    // again.
                    sleep(TIME_PAUSE_UPDATE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
}
