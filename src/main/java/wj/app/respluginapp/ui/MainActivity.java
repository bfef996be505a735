/*
 * Hosts the app's single screen. It shows a splash logo, then runs init after the first layout
 * pass; init registers for push messages, starts background services at staggered delays, restores
 * the last screen from stored user data, scans installed plugin services and registers broadcast
 * receivers. Screen changes go through onStateChanged, which mirrors each State into NULECProvider
 * and lastState and swaps the fragment in the container; the back-stack listener and
 * onStateTransition keep lastState in line when fragments change another way. Lifecycle callbacks
 * broadcast open, close, start and stop actions to plugin packages, and onDestroy undoes what init
 * registered.
 */
package wj.app.respluginapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pelnorex.netlib.model.outgoing.Application;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.gestures.SwipeGestureDetector;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.nulec.gcm.GCMRegistrar;
import wj.app.respluginapp.nulec.gcm.Utils.ApplicationVersionHelper;
import wj.app.respluginapp.nulec.maintenance.receivers.GpsStatusListener;
import wj.app.respluginapp.nulec.services.checkversion.CheckVersionController;
import wj.app.respluginapp.nulec.services.checkversion.CheckVersionReceiver;
import wj.app.respluginapp.nulec.services.synchronization.CheckContentReceiver;
import wj.app.respluginapp.sync.MapRequestReceiver;
import wj.app.respluginapp.sync.OnlineRadioReceiver;
import wj.app.respluginapp.ui.pagers.BaseViewPagerFragment;
import wj.app.respluginapp.ui.pagers.WidgetsViewPagerFragment;
import wj.app.respluginapp.ui.pages.BaseWidgetFragment;
import wj.app.respluginapp.ui.splashScreen.LogoDisplayer;
import wj.app.respluginapp.ui.tools.StateTransitionListener;
import wj.app.respluginapp.ui.tools.StateTransitionManager;

/**
 * Acts as the LogoDisplayer by fading out the splash view, and as the StateTransitionListener by
 * syncing lastState without building a fragment transaction.
 */
public class MainActivity extends BaseMainActivity implements LogoDisplayer, StateTransitionListener {

    /**
     * Intent action that plugin services must declare; scanApplicationList queries the package
     * manager for services that resolve it.
     */
    private static final String ACTION_PICK_RESPLUGIN = "aexp.intent.action.PICK_RESPLUGIN";
    private CheckVersionReceiver checkVersionReceiver;
    private CheckContentReceiver checkContentReceiver;
    private MapRequestReceiver mapRequestReceiver;
    private OnlineRadioReceiver onlineRadioReceiver;

    /**
     * State whose fragment is currently in the container. onStateChanged rebuilds the screen only
     * when the new state differs from it. It is null until the first change, so the first call
     * always builds a fragment.
     */
    private State lastState;
    /**
     * Pager created on the first move to MAIN. It is kept so later returns to MAIN can reuse it
     * and move it to page 1, and so onBackPressed can inspect it.
     */
    private WidgetsViewPagerFragment prevMainViewPagerFragment = null;

    private SwipeGestureDetector mSwipeDetector;

    private CustomDialogFragment noOfflineLangPackageDialog;
    private DialogInterface.OnClickListener onPositiveClickListener, onNegativeClickListener;

    private long lastBackPressedTime = 0;
    /**
     * Window for the exit gesture: a press at t=0 and another at t=2000 ms exits, while presses at
     * t=0 and t=4000 ms show the toast again.
     */
    private static final long DOUBLE_BACK_PRESS_TIME_MS = 3 * 1000; // 1000 milis = 1 sec

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this activity so init's MainApp.getLogoDisplayer().stopLogoShowing() fades
        // this activity's splash.
        MainApp.setLogoDisplayer(this);

        TextView wjLogo = (TextView) findViewById(R.id.main_wj_logo);
        wjLogo.setText(Html.fromHtml(getString(R.string.wj_logo)));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Defers init to the container view's message queue, so it runs after onCreate returns and
        // the layout is attached. Fragment transactions and the splash fade then act on a live
        // view tree.
        findViewById(R.id.container).post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

        // Reports one screen-view hit for this screen to the app tracker.
        Tracker t = ((MainApp) getApplication()).getTracker(
                MainApp.TrackerName.APP_TRACKER);
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    private void init() {

        // check that phone can receive GCM notifications
        try {
            // checkDevice and checkManifest throw when push messaging is unavailable; the catch
            // below logs the exception and skips registration, but init continues.
            GCMRegistrar.checkDevice(MainActivity.this);
            GCMRegistrar.checkManifest(MainActivity.this);
            StateTransitionManager.getInstance(this);
            String regId = GCMRegistrar.getRegistrationId(MainActivity.this);
            // Registers again when the stored id is empty or the current version code differs from
            // the saved one; otherwise the existing id is only logged.
            if (regId.equals("") || !ApplicationVersionHelper.isApplicationVersionCodeEqualsSavedApplicationVersionCode(MainActivity.this)) {
                // Registration runs off the UI thread. The task is kept in gcmRegistration so
                // onDestroy can cancel it.
                gcmRegistration = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        GCMRegistrar.register(MainActivity.this, "GCM_SENDER_ID_PLACEHOLDER");
                        return null;
                    }
                }.execute();
            } else {
                Logger.instance().i("GCM", "Already registered: " + regId);
            }
        } catch (Exception e) {
            Logger.instance().e("Device do not supports GCM: " + e.getLocalizedMessage());
        }

        // start load contacts
        final Handler mHandler = new Handler();
        // All tasks share one main-thread Handler and start at 0, 100, 500, 1500, 2000, 2500, 3000
        // and 3500 ms, so the services start one at a time instead of in the same frame.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NULECProvider.getContactsManager(MainActivity.this).startLoadContacts();
            }
        });
        // start update token service
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NULECProvider.startUpdateTokenService(MainActivity.this);
            }
        }, 100);
        // start send navigator events service
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NULECProvider.startSendNavigatorEventsService(MainActivity.this);
            }
        }, 500);
        // start car info sending
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NULECProvider.startSendCarEventsService(MainActivity.this);
            }
        }, 1500);
        // start send internal video
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NULECProvider.startScanAndSendVideoService(MainActivity.this);
            }
        }, 2000);
        // start scan applications
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NULECProvider.getInstalledAppsManager(MainActivity.this).startScanApps();
            }
        }, 2500);
        // start send social net data
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NULECProvider.startSocialNetService(MainActivity.this);
            }
        }, 3000);
        // start check track length
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NULECProvider.startCheckTrackLengthService(MainActivity.this);
            }
        }, 3500);


        // start application from saved state
        if (NULECProvider.getUserController().getToken() != null && NULECProvider.getUserController().getToken().trim().length() > 0
                && NULECProvider.getUserController().isRememberMe()) {
            // Restore rules: no token, or rememberMe off, leads to LOGIN. A token without a car id
            // leads to PICK_CAR. With both, a null or MAIN stored state leads to MAIN. PICK_CAR,
            // EXPORT, SYNC and DASHBOARD are resumed as stored, and any other stored state falls
            // back to LOGIN.
            if (NULECProvider.getUserController().getCarId() != null && NULECProvider.getUserController().getCarId().trim().length() > 0) {
                if (State.MAIN != NULECProvider.getState() && NULECProvider.getState() != null) {

                    if (State.PICK_CAR == NULECProvider.getState()) {
                        onStateChanged(State.PICK_CAR);
                    } else if (State.EXPORT == NULECProvider.getState()) {
                        onStateChanged(State.EXPORT);
                    } else if (State.SYNC == NULECProvider.getState()) {
                        onStateChanged(State.SYNC);
                    } else if (State.DASHBOARD == NULECProvider.getState()) {
                        onStateChanged(State.DASHBOARD);
                    } else {
                        onStateChanged(State.LOGIN);
                    }
                } else {

                    onStateChanged(State.MAIN);
                }
            } else {
                onStateChanged(State.PICK_CAR);
            }
        } else {
            onStateChanged(State.LOGIN);
        }

        // The dialog is built before its local receiver is registered below, so the receiver never
        // sees a null dialog.
        createOfflineLangPackageDialog();

        // The list starts empty so onProgressUpdate can append to it; before init runs,
        // getApplicationList returns null.
        appList = new ArrayList<Application>();
        scanApplicationList(false);

        // These receivers are registered on the activity context for the listed actions. onDestroy
        // unregisters all four, and its null checks cover a destroy that happens before init has
        // run.
        checkVersionReceiver = new CheckVersionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wj.app.main.APPS");
        intentFilter.addAction("wj.app.main.AVAILABLE_UPDATES");
        intentFilter.addAction("wj.app.main.NO_UPDATES");
        intentFilter.addAction("wj.app.main.DOWNLOAD_APP");
        intentFilter.addAction("wj.app.main.DOWNLOAD_COMPLETE");

        // register broadcast
        checkContentReceiver = new CheckContentReceiver(this);
        IntentFilter contentIntentFilter = new IntentFilter();
        contentIntentFilter.addAction("wj.app.main.CHECK_FINISHED");

        mapRequestReceiver = new MapRequestReceiver(this);
        IntentFilter mapRequestIntentFilter = new IntentFilter();
        mapRequestIntentFilter.addAction("wj.app.navigator.maps.REQUEST");
        mapRequestIntentFilter.addAction("wj.app.navigator.maps.DOWNLOAD");
        mapRequestIntentFilter.addAction("wj.app.navigator.maps.UNBIND");
        mapRequestIntentFilter.addAction("wj.app.main.DOWNLOADS_COMPLETED");
        mapRequestIntentFilter.addAction("wj.app.main.LAST_PIN");

        onlineRadioReceiver = new OnlineRadioReceiver();
        IntentFilter onlineRadioIntentFilter = new IntentFilter();
        onlineRadioIntentFilter.addAction("wj.app.main.ONLINE_RADIO_REQUEST");

        registerReceiver(checkVersionReceiver, intentFilter);
        registerReceiver(checkContentReceiver, contentIntentFilter);
        registerReceiver(mapRequestReceiver, mapRequestIntentFilter);
        registerReceiver(onlineRadioReceiver, onlineRadioIntentFilter);
        // Local broadcasts are delivered only within this process; the other receivers get
        // system-wide broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageShowOfflineVoiceRecogDialogReceiver,
                new IntentFilter("open-offline-lang-package-dialog"));

        // Created here, so touches that arrive before init runs reach dispatchTouchEvent with no
        // detector; the exception is caught there.
        mSwipeDetector = new SwipeGestureDetector(MainActivity.this, new SwipeListener());

        // Tells the plugin packages to start; onDestroy sends the matching STOP action.
        Intent startAppsIntent = new Intent("wj.app.apps.START");
        sendBroadcast(startAppsIntent);

        // After every back-stack change, maps the visible fragment's type to a State and writes it
        // to both NULECProvider and lastState directly, without calling onStateChanged, so no new
        // transaction starts. Fragments of other types leave the state as it was. If several are
        // visible, the last one in the list wins.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment != null && fragment.isVisible()) {
                        if (fragment instanceof BaseViewPagerFragment) {
                            NULECProvider.setState(State.MAIN);
                            lastState = State.MAIN;
                        } else if (fragment instanceof DashboardFragment) {
                            NULECProvider.setState(State.DASHBOARD);
                            lastState = State.DASHBOARD;
                        } else if (fragment instanceof ExportFragment) {
                            NULECProvider.setState(State.EXPORT);
                            lastState = State.EXPORT;
                        } else if (fragment instanceof SyncFragment) {
                            NULECProvider.setState(State.SYNC);
                            lastState = State.SYNC;
                        }
                    }
                }
            }
        });

        // Goes through MainApp's registered displayer, which onCreate set to this activity, to
        // fade out the splash.
        MainApp.getLogoDisplayer().stopLogoShowing();
    }

    /**
     * Overrides only the three-finger left swipe. It reports the gesture as handled and takes no
     * other action.
     */
    private class SwipeListener extends SwipeGestureDetector.SimpleOnSwipeGestureListener {
        @Override
        public boolean OnThreeFingerSwipeLeft(SwipeGestureDetector detector) {
            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A known state is applied again; when it equals lastState, onStateChanged only resets the
        // MAIN pager to page 1. Unlike init, the fallback below ignores rememberMe and the stored
        // state.
        State state = NULECProvider.getState();
        if (state != null) {
            onStateChanged(state);
        } else {
            if (NULECProvider.getUserController().getToken() != null && NULECProvider.getUserController().getToken().trim().length() > 0) {
                if (NULECProvider.getUserController().getCarId() != null && NULECProvider.getUserController().getCarId().trim().length() > 0) {
                    onStateChanged(State.MAIN);
                } else {
                    onStateChanged(State.PICK_CAR);
                }
            } else {
                onStateChanged(State.LOGIN);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Stays false when an exception is caught or the event has more than one pointer, so the
        // event is reported as not consumed.
        boolean result = false;
        try {
            // We dispatch the event to our SwipeGestureDetector object so we can handle gestures
            mSwipeDetector.onTouchEvent(e);

            // only single-pointer events are passed on
            if (e.getPointerCount() == 1) {
                // Multi-touch events reach only the swipe detector; the views get single-pointer
                // events only.
                result = super.dispatchTouchEvent(e);
            }

        } catch (Exception ex) {
            Logger.instance().e(ex);
        }

        return result;
    }

    public MapRequestReceiver getMapRequestReceiver() {
        return mapRequestReceiver;
    }

    /**
     * Set only when init starts a registration; otherwise onDestroy has nothing to cancel.
     */
    private AsyncTask<Void, Void, Void> gcmRegistration;

    @Override
    protected void onStart() {
        super.onStart();

        // Initialize the Flurry agent
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // inform WMPs that MAIN is opened
        Intent intent = new Intent("wj.app.main.MAINOPENED");
        // deliver to stopped packages as well
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets plugin packages in the stopped state receive this
        // broadcast; the MAINCLOSED broadcast in onPause does not set it.
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {

        // inform WMPs that Main Activity is closed
        Intent intent = new Intent("wj.app.main.MAINCLOSED");
        // Sent before super.onPause, while the activity is still in the resumed state.
        sendBroadcast(intent);

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // End the Flurry session
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        if (gcmRegistration != null) {
            // cancel(true) also interrupts the background thread if registration is running.
            gcmRegistration.cancel(true);
        }
        // unregister receivers
        try {
            // Exceptions are ignored so the rest of the cleanup still runs.
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {

        }

        // Clears the current track id through the user controller when the screen is destroyed.
        NULECProvider.getUserController().resetTrackId(this);
        if (checkVersionReceiver != null) unregisterReceiver(checkVersionReceiver);
        if (checkContentReceiver != null) unregisterReceiver(checkContentReceiver);
        if (mapRequestReceiver != null) unregisterReceiver(mapRequestReceiver);
        if (onlineRadioReceiver != null) unregisterReceiver(onlineRadioReceiver);
        if (mMessageShowOfflineVoiceRecogDialogReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageShowOfflineVoiceRecogDialogReceiver);

        // stop WMPs
        Intent intent = new Intent("wj.app.apps.STOP");
        sendBroadcast(intent);

        // stop video capture service
        Intent stopVideoIntent = new Intent("wj.app.videocapture.STOP");
        sendBroadcast(stopVideoIntent);

        // stop ECU service
        Intent stopEcuIntent = new Intent("wj.app.ecu.STOP");
        sendBroadcast(stopEcuIntent);

        // cleaning resources
        super.onDestroy();
        // Runs after super.onDestroy and releases drawables under RootView through
        // Utils.unbindDrawables before asking for garbage collection.
        Utils.unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Always writes the state to NULECProvider first, even when it is unchanged. A new state is
     * shown through one transaction with fade animations for enter, exit, pop-enter and pop-exit.
     * If building or committing throws, the error is logged and lastState keeps its old value.
     * Synchronized because it is reached from init, onNewIntent and the fragments.
     */
    @Override
    public synchronized void onStateChanged(State state) {
        NULECProvider.setState(state);

        if (state != lastState) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out);
                switch (state) {
                    case REGISTRATION:
                        fragmentTransaction.replace(R.id.container, new RegistrationFragment());
                        break;
                    case LOGIN:
                        // Clears the car id, so the restore rules in init and onNewIntent send the
                        // user through PICK_CAR again after logging in.
                        NULECProvider.getUserController().setCarId(getApplicationContext(), null);
                        fragmentTransaction.replace(R.id.container, new LoginFragment());
                        break;
                    case PICK_CAR:
                    fragmentTransaction.replace(R.id.container, new PickCarFragment());
                        break;
                    // Pushes MAIN onto the transition manager's stack. If the back stack has
                    // entries, the existing pager lies underneath: it is told to show page 1 once
                    // restored, every entry is popped, and the transaction commits with no
                    // changes. Otherwise a new pager replaces the container, and only on this path
                    // are the GPS listener and the update service started.
                    case MAIN: {
                        StateTransitionManager.getInstance(this).addStateToStack(state);
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            if (prevMainViewPagerFragment != null) {
                                prevMainViewPagerFragment.changePageAfterViewIsRestored(1);
                            }
                            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack
                            // entry.
                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            prevMainViewPagerFragment = WidgetsViewPagerFragment.getInstance();
                            fragmentTransaction.replace(R.id.container, prevMainViewPagerFragment);
                            // start gps and start update
                            GpsStatusListener.instance(getApplicationContext());
                            try {
                                // start updater
                                CheckVersionController.instance().startService(this);
                            } catch (Exception e) {
                                // An updater failure is logged at debug level only, and the
                                // transaction still commits.
                                Logger.instance().d("UPDATER: " + e.getMessage());
                            }
                            break;
                        }
                    }
                    // Ends the MAIN case on both branches.
                    break;
                    case DASHBOARD:
                    fragmentTransaction.replace(R.id.container, new DashboardFragment());
                        break;
                    case EXPORT:
                    // Export and sync fragments are added with tags so they can be found by tag
                    // later.
                    fragmentTransaction.replace(R.id.container, new ExportFragment(), ExportFragment.class.getName());
                        break;
                    case SYNC:
                        fragmentTransaction.replace(R.id.container, new SyncFragment(), "syncFragment");
                        break;
                }
                fragmentTransaction.commit();
                lastState = state;

                Log.d(BaseWidgetFragment.TAG, "state changed to " + state);
            } catch (Exception e) {
                Logger.instance().e(e);
            }
        } else if (State.MAIN.equals(state) && lastState != null && State.MAIN.equals(lastState) &&
                prevMainViewPagerFragment != null && prevMainViewPagerFragment.getViewPager() != null) {
            // Same state again: only MAIN reacts, by moving an existing pager back to page 1; any
            // other repeated state does nothing.
            prevMainViewPagerFragment.getViewPager().setCurrentItem(1);
        }
    }

    private List<Application> appList;

    @Override
    public synchronized List<Application> getApplicationList() {
        return appList;
    }

    /**
     * Shortcut for a scan with no installed package name to match.
     */
    private void scanApplicationList(boolean reinitApps) {
        scanApplicationList(reinitApps, null);
    }

    /**
     * Runs the scan in the background. Each matched service's package and version code go to
     * onProgressUpdate one at a time and then as a full list to onPostExecute. With reinitApps
     * false, every found app triggers a NEW_APP broadcast; with true, only a package matching
     * installedAppName, ignoring case, does.
     */
    private void scanApplicationList(boolean reinitApps, final String installedAppName) {
        new AsyncTask<Boolean, Application, List<Application>>() {

            Boolean reinitAllApps;
            boolean foundNewApp = false;

            @Override
            protected List<Application> doInBackground(Boolean... reinitAll) {
                // Saved so onPostExecute, which runs on the UI thread, can read the flag.
                reinitAllApps = reinitAll[0];
                List<Application> applications = new ArrayList<Application>();
                ArrayList<HashMap<String, String>> services = new ArrayList<HashMap<String, String>>();
                Intent baseIntent = new Intent(ACTION_PICK_RESPLUGIN);
                // FLAG_DEBUG_LOG_RESOLUTION makes the system log how the intent is resolved.
                baseIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
                List<ResolveInfo> list = getPackageManager().queryIntentServices(
                        baseIntent, PackageManager.GET_RESOLVED_FILTER);
                Application app;

                for (int i = 0; i < list.size(); ++i) {
                    ResolveInfo info = list.get(i);
                    ServiceInfo sinfo = info.serviceInfo;
                    Logger.instance().d("ApplicationList: i: " + i + "; sinfo: " + sinfo + " infoPN: " + info.resolvePackageName + " sinfoPN: " + (sinfo != null ? sinfo.packageName : " null"));
                    String pkgName = "";
                    // The package comes from serviceInfo, then from activityInfo, and otherwise
                    // stays an empty string.
                    if (sinfo != null) {
                        pkgName = sinfo.packageName;
                    } else if (info.activityInfo != null) {
                        pkgName = info.activityInfo.packageName;
                    } else {
                        pkgName = "";
                    }
                    try {
                        // A package the manager cannot find throws NameNotFoundException, which is
                        // caught below, so that entry is left out of the result.
                        app = new Application(pkgName, getPackageManager().getPackageInfo(pkgName, 0).versionCode);
                        publishProgress(new Application[]{app});
                        applications.add(app);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                Logger.instance().d("services: " + services);
                return applications;
            }

            @Override
            protected synchronized void onProgressUpdate(Application... values) {

                super.onProgressUpdate(values);
                if (values != null && values[0] != null) {
                    // Runs on the UI thread and appends to the shared appList as each app is
                    // found.
                    appList.add(values[0]);
                    if (!reinitApps || values[0].getAppPackageName().equalsIgnoreCase(installedAppName)) {
                        foundNewApp = true;
                        Intent intent = new Intent("wj.app.main.SCAN_APPLICATION_LIST_NEW_APP");
                        intent.putExtra("NEW_APP", values[0].getAppPackageName());
                        // send apps info broadcast message
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            protected synchronized void onPostExecute(List<Application> _apps) {
                // Replaces the list built during progress with the complete background result.
                appList = _apps;
                startAppIntent(_apps);
                Intent intent = new Intent("wj.app.main.SCAN_APPLICATION_LIST_COMPLET");
                // NEED_REINIT is true only for a reinit scan that found no matching package. For
                // example, reinitApps true with no entry matching installedAppName gives true; a
                // full scan always gives false.
                intent.putExtra("SCAN_APPLICATION_LIST_COMPLETE_NEED_REINIT", reinitAllApps && !foundNewApp);
                // send apps info broadcast message
                sendBroadcast(intent);
            }
        }.execute(reinitApps);
    }

    private void startAppIntent(List<Application> apps) {
        for (Application app : apps) {
            if (app != null && app.getAppPackageName() != null) {
                // Builds each app's start action from its package name, so package p.q receives
                // the action "p.q.START".
                Intent intent = new Intent(app.getAppPackageName() + ".START");
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void stopLogoShowing() {
        // Switches from the splash theme to the main one. The fade runs only while the splash is
        // visible, so calls after it is GONE do nothing.
        setTheme(R.style.Theme_Styled);
        final View wjSplash = findViewById(R.id.main_wj_splash);
        if (wjSplash.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(getResources().getInteger(R.integer.splash_fadeout_animation_duration));
            // fillAfter keeps the view fully transparent until onAnimationEnd sets it to GONE.
            animation.setFillAfter(true);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    wjSplash.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            wjSplash.startAnimation(animation);
        }
    }

    @Override
    public void onStateTransition(State state) {
        if (lastState != state) {
            NULECProvider.setState(state);
            lastState = state;
        }
    }

    /**
     * Both buttons save the checkbox choice and dismiss the dialog; only OK also opens the
     * input-method settings.
     */
    private void createOfflineLangPackageDialog() {
        onPositiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                configureOfflineRecognitionManually();
                checkIfCheckBoxIsChecked();
                noOfflineLangPackageDialog.dismiss();
            }
        };

        onNegativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkIfCheckBoxIsChecked();
                noOfflineLangPackageDialog.dismiss();
            }
        };

        noOfflineLangPackageDialog = new CustomDialogFragment(Modes.MODE_SYSTEM,
                null,
                getResources().getString(R.string.enable_offline_recognition_message),
                getResources().getString(R.string.OK),
                getResources().getString(R.string.cancel),
                onPositiveClickListener, onNegativeClickListener);

        noOfflineLangPackageDialog.setCheckboxText(getResources().getString(R.string.dont_show_this_message));
        noOfflineLangPackageDialog.enableCheckbox(true);
    }

    private BroadcastReceiver mMessageShowOfflineVoiceRecogDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("open-offline-lang-package-dialog");
            // Shows the dialog through the framework fragment manager, not the support one, each
            // time the local broadcast arrives.
            noOfflineLangPackageDialog.show(getFragmentManager(), null);
        }
    };

    private void configureOfflineRecognitionManually() {
        Intent callLocaleSettingIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK is needed because the settings screen is started from the
        // application context rather than from an activity.
        callLocaleSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(callLocaleSettingIntent);
    }

    private void checkIfCheckBoxIsChecked() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        // The preference is stored as the string "true" when checked and removed otherwise.
        if (noOfflineLangPackageDialog.isCheckboxChecked()) {
            editor.putString("don'tShowMessage", "true");
        } else {
            editor.remove("don'tShowMessage");
        }
        // commit writes synchronously and returns whether the write succeeded.
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        Log.d(BaseWidgetFragment.TAG, "onBackPressed");

        // Applies only while the main pager is visible and has more than one child page; every
        // other case falls through to the default back handling below.
        if (prevMainViewPagerFragment != null && prevMainViewPagerFragment.isVisible() &&
                prevMainViewPagerFragment.getViewPager() != null &&
                prevMainViewPagerFragment.getViewPager().getChildCount() > 1) {

            // Back from any page other than 1 returns to page 1 first. From page 1, a second press
            // within DOUBLE_BACK_PRESS_TIME_MS exits and clears the state stack. The timestamp is
            // updated on every press on page 1.
            if (prevMainViewPagerFragment.getViewPager().getCurrentItem() != 1) {
                prevMainViewPagerFragment.getViewPager().setCurrentItem(1);
            } else {

                // if back key pressed quickly
                if (System.currentTimeMillis() - lastBackPressedTime < DOUBLE_BACK_PRESS_TIME_MS) {
                    // go to launcher
                    super.onBackPressed();
                    StateTransitionManager.getInstance(MainActivity.this).clearStateStack();
                } else {

                    Toast.makeText(MainActivity.this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                }
                lastBackPressedTime = System.currentTimeMillis();
            }
        } else {
            try {
                // Pops the back stack or finishes the activity, then rolls the transition manager
                // back one state. An IllegalArgumentException is logged and reported to the crash
                // reporter instead of crashing the app.
                super.onBackPressed();

                StateTransitionManager.getInstance(MainActivity.this).rollbackState();
            } catch (IllegalArgumentException ex) {
                Logger.instance().e("wtf?");
                Crashlytics.logException(ex);
            }
        }
    }
}
