/*
 * Builds one pager page as a two-by-two grid of widget slots and lets the user fill each slot with
 * an app widget or an app shortcut. Once the container is laid out, the grid is created and slots
 * with a stored record for this page are restored; empty slots are queued. Tapping a slot header
 * opens a menu that leads to the system widget picker, the app chooser or clearing the slot.
 * Picker, bind and configure screens are started through the parent fragment, and their results
 * come back through onActivityResult to binding and view creation. mCurrentWidgetViewGroup carries
 * the target slot between these steps and is reset once a view is placed.
 */
package wj.app.respluginapp.ui.pages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import wj.app.main.R;
import wj.app.respluginapp.ui.OtherAppsActivity;
import wj.app.respluginapp.ui.Utils;
import wj.app.respluginapp.ui.essence.WidgetHostManager;
import wj.app.respluginapp.ui.essence.widgetsdatabase.Widgets;
import wj.app.respluginapp.ui.essence.widgetsdatabase.entity.GenericWidget;
import wj.app.respluginapp.ui.pagers.BaseViewPagerFragment;

/**
 * Page fragment that hosts widgets and shortcuts in fixed grid slots and stores each slot's
 * content through Widgets, keyed by page number, row and column.
 */
public class BaseWidgetFragment extends PageFragment implements OnClickListener {

    public static final String TAG = BaseWidgetFragment.class.getSimpleName();

    /**
     * Page index from the "INDEX" argument; every stored record this fragment reads, writes or
     * removes is keyed by it.
     */
    private int mPageNumber;

    /**
     * Request codes that onActivityResult uses to route results: configure screen, widget picker
     * and bind-permission screen.
     */
    private final static int REQUEST_CREATE_APPWIDGET = 11;
    private final static int REQUEST_PICK_APPWIDGET = 12;
    private final static int REQUEST_BIND_APPWIDGET = 13;

    /**
     * Grid size; initWidgetButtons builds rows times columns, that is four, slots.
     */
    public final static int WIDGET_ROWS_NUMBER = 2;
    public final static int WIDGET_COLS_NUMBER = 2;
    /**
     * Fraction of the container's width and height given to gaps; with 0.1, 10 percent is split
     * into column count plus one margins.
     */
    protected final float SPACES_BETWEEN_WIDGETS = 0.1f;

    /**
     * Slot menu currently shown; onClick dismisses an open one before building a new dialog.
     */
    private Dialog mWidgetDialog;
    /**
     * Slot being filled or cleared. Picker callbacks, createWidget and the menu all act on it, and
     * it is set to null after a view is placed or the slot is cleared.
     */
    private ViewGroup mCurrentWidgetViewGroup;

    /**
     * Set by the startActivityForResult override and cleared on the first result; results that
     * arrive while it is false are ignored.
     */
    private boolean mWaitingForActivityResult;

    private boolean mRequestWidgetPickerWhenCreated = false;

    /**
     * Empty slots in grid order, row by row. createInternalAppsWidgets fills them from the front.
     */
    Deque<View> widgetViews = new LinkedList<View>();

    /**
     * Pending auto-hide runnable per header view, kept so a later animation on the same view can
     * cancel it.
     */
    private HashMap<View, Runnable> hideViewCallbacs = new HashMap<View, Runnable>();

    /**
     * Set when placing internal widgets had to stop for the bind-permission screen; an OK bind
     * result resumes the placement.
     */
    private boolean mNeedToCreateInternalApp = false;
    /**
     * Widget id allocated for the next internal widget, kept across the bind request so the same
     * id is bound afterwards; -1 means none is allocated.
     */
    private int mPendingWidgetId = -1;

    public BaseWidgetFragment() {
        super();
    }

    /**
     * Puts the core fragment into a static field that every instance shares, and stores the page
     * number in the arguments so it survives recreation of the fragment.
     */
    public static BaseWidgetFragment getInstance(BaseViewPagerFragment coreFragm,
            int pageNumber) {
        BaseWidgetFragment.coreFragment = coreFragm;
        Bundle args = new Bundle();
        args.putInt("INDEX", pageNumber);
        BaseWidgetFragment fragment = new BaseWidgetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument form, and also sets PICK_WIDGET, which makes the first grid build
     * place this app's own widgets automatically.
     */
    public static BaseWidgetFragment getInstance(BaseViewPagerFragment coreFragm,
            int pageNumber, boolean pickWidget) {
        BaseWidgetFragment.coreFragment = coreFragm;
        Bundle args = new Bundle();
        args.putInt("INDEX", pageNumber);
        args.putBoolean("PICK_WIDGET", pickWidget);
        BaseWidgetFragment fragment = new BaseWidgetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Bundle args = getArguments();
        if (args != null) {
            mPageNumber = args.getInt("INDEX");
            // This flag belongs to this instance only and stays set until a layout run clears it.
            mRequestWidgetPickerWhenCreated = args.getBoolean("PICK_WIDGET",
                    false);
        } else {
            mPageNumber = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_base_widget, null);
        ViewGroup widgetViewGroup = (ViewGroup) view
                .findViewById(R.id.wiget_host);
        initWidgetButtons(widgetViewGroup);
        return view;
    }

    @Override
    public PageFragment newInstance(BaseViewPagerFragment coreFragm, int index) {
        coreFragment = coreFragm;
        return BaseWidgetFragment.getInstance(coreFragm, index);
    }

    @Override
    public int getIndex() {
        return mPageNumber;
    }

    @Override
    public PageFragment addApp(String packageName, WidgetPosition widgetPosition) {
        return null;
    }

    @Override
    public PageFragment removeApp(String packageName) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult request code " + requestCode
                + " resultCode " + resultCode);
        if (mWaitingForActivityResult) {
            mWaitingForActivityResult = false;
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                case REQUEST_CREATE_APPWIDGET:
                    createWidget(data);
                    break;
                case REQUEST_PICK_APPWIDGET:
                    addAppWidget(data);
                    break;
                case REQUEST_BIND_APPWIDGET:
                    Log.d(TAG, "onActivityResult mNeedToCreateInternalApp = "
                            + mNeedToCreateInternalApp);
                    // The flag is cleared first, and true is passed because the user just granted
                    // the bind for the pending id and provider.
                    if (mNeedToCreateInternalApp) {
                        mNeedToCreateInternalApp = false;
                        createInternalAppsWidgets(true);
                    }
                    break;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled bind on a page with no record stores a placeholder record (row,
                // column and id all -1), so isWidgetExistsInPage() reports the page as populated
                // from then on.
                if (requestCode == REQUEST_BIND_APPWIDGET
                        && !isWidgetExistsInPage()) {
                    GenericWidget widget = new GenericWidget(mPageNumber, -1,
                            -1, null, -1, null);
                    Widgets.updateOrCreateWidget(widget);
                }
            }
            // The superclass sees the result only when this page started the request.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Allocates a fresh widget id and opens the system picker with it; the picker returns that id
     * in EXTRA_APPWIDGET_ID, and REQUEST_PICK_APPWIDGET routes it to addAppWidget.
     */
    public void selectWidget() {
        int appWidgetId = WidgetHostManager.allocateAppWidgetId();
        Intent pickIntent = new Intent(
                AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Empty custom-info and custom-extras lists, so the picker adds no extra entries of this
        // app's own.
        addEmptyData(pickIntent);
        startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
    }

    /**
     * Opens the app chooser with an empty TYPE_APP and registers a local receiver for
     * "PICK_APP_RESPONSE". The receiver handles one reply: it stores the chosen package for the
     * current slot, builds the shortcut card and unregisters itself.
     */
    protected void selectApp() {
        final String strAppType = "";
        final Intent intent = new Intent(getActivity().getApplicationContext(),
                OtherAppsActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TYPE_APP", strAppType);

        BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent nIntent) {
                final String appType = nIntent.getStringExtra("TYPE_APP");
                final String appPackageName = nIntent
                        .getStringExtra("PACKAGE_NAME_APP");
                Activity activity = getActivity();
                if (activity != null) {
                    // The record must be saved before the card is added, because addWidgetView
                    // sets mCurrentWidgetViewGroup to null and the record is built from that
                    // slot's tag.
                    saveWidgetPosition(appPackageName, -1);
                    addWidgetByAppName(activity, appPackageName);
                    LocalBroadcastManager
                            .getInstance(
                                    getActivity().getApplicationContext())
                            .unregisterReceiver(this);
                }
            }
        };
        LocalBroadcastManager
                .getInstance(getActivity().getApplicationContext())
                .registerReceiver(mAppReceiver,
                        new IntentFilter("PICK_APP_RESPONSE"));
        startActivity(intent);

    }

    /**
     * Builds a shortcut card with the app's label and, for packages outside "wj.", its icon;
     * tapping it starts the app. When the label lookup returns null, no card is added and the slot
     * stays as it is.
     */
    private void addWidgetByAppName(final Activity activity,
            final String appPackageName) {
        final View view = activity.getLayoutInflater().inflate(
                R.layout.widget_load, mCurrentWidgetViewGroup, false);
        TextView widgetName = (TextView) view.findViewById(R.id.widgetName);
        CharSequence name = Utils.getAppName(activity, appPackageName);
        if (name != null) {
            final String appName = String.valueOf(name);
            widgetName.setText(appName);
            // Set the app icon for packages outside "wj."
            if (appPackageName != null && !appPackageName.contains("wj.")) {
                ((ImageView) (view.findViewById(R.id.app_icon)))
                        .setImageDrawable(Utils.getAppIcon(activity,
                                appPackageName));
            }

            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.btn_recieve_widget));
            } else {
                view.setBackground(activity.getResources().getDrawable(
                        R.drawable.btn_recieve_widget));
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startApplication(activity, appPackageName);
                }

            });

            addWidgetView(view, appName);
        }
    }

    /**
     * Attaches empty lists for the picker's custom-info and custom-extras extras.
     */
    protected void addEmptyData(Intent pickIntent) {
        ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO,
                customInfo);
        ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS,
                customExtras);
    }

    @TargetApi(17)
    void addAppWidget(Intent data) {
        Log.d(TAG, "addAppWidget");
        boolean success = false;
        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1);
        AppWidgetProviderInfo appWidget = WidgetHostManager
                .getAppWidgetInfo(appWidgetId);

        success = ifWidgetBinded(appWidgetId, appWidget);
        Log.d(TAG, "success == " + success);
        if (success) {
            if (appWidget.configure != null) {
                Intent intent = new Intent(
                        AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.setComponent(appWidget.configure);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                if (isActivityExists(intent)) {
                    startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
                }
            } else {
                createWidget(data);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                createWidget(data);
            }
        }
    }

    /**
     * Opens the system screen that asks the user to allow binding this id to the provider, passing
     * the id's current options; the answer comes back as REQUEST_BIND_APPWIDGET.
     */
    @TargetApi(16)
    void requestBindWidgetPermission(int appWidgetId,
            AppWidgetProviderInfo widget) {
        Bundle options = WidgetHostManager.getAppWidgetOptions(appWidgetId);

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER,
                widget.provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
    }

    /**
     * True only when the fragment is attached and the package manager resolves at least one
     * activity for the intent.
     */
    boolean isActivityExists(Intent intent) {
        boolean exists = true;
        Activity activity = getActivity();
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> infos = packageManager.queryIntentActivities(
                    intent, PackageManager.GET_ACTIVITIES);
            if (infos.size() <= 0) {
                exists = false;
            }
        } else {
            exists = false;
        }
        return exists;
    }

    @TargetApi(16)
    boolean isBindAllowed(Intent data) {
        if (data == null) {
            return false;
        }
        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1);
        ComponentName componentName = data
                .getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER);

        return isBindAllowed(appWidgetId, componentName);

    }

    @TargetApi(16)
    boolean isBindAllowed(int appWidgetId, ComponentName componentName) {
        return WidgetHostManager.bindAppWidgetIdIfAllowed(appWidgetId,
                componentName);
    }

    /**
     * On API 16 and above, places every installed provider whose package contains "wj.app." and is
     * not yet on this page into the next empty slot, in comparator order. A true argument means
     * the first such provider was just granted. When a silent bind is refused, the pending state
     * is kept and the bind screen is opened; its OK result calls this again with true. Example:
     * slots A, B, C are queued and the first provider binds silently into A. The second is
     * refused, so its pending id goes to the bind screen. On OK the first provider is skipped as
     * already stored, and the second fills B.
     */
    void createInternalAppsWidgets(boolean isBindAllowed) {
        Log.d(TAG, "createInternalAppsWidgets");
        int sdk = android.os.Build.VERSION.SDK_INT;
        Log.d(TAG, "createInternalAppsWidgets sdk " + sdk);
        if (sdk >= 16) {
            List<AppWidgetProviderInfo> existingWidgets = WidgetHostManager
                    .getInstalledProviders();
            Collections.sort(existingWidgets, Utils.getWidgetsComparator());
            for (AppWidgetProviderInfo widget : existingWidgets) {
                if (widget.provider.getPackageName().contains("wj.app.")
                        && !isWidgetExistsInPage(widget.provider.getPackageName())) {
                    Log.d(TAG,
                            "existing widget "
                                    + widget.provider.getClassName());
                    // Reuses the id kept from an interrupted run, so the granted id is the one
                    // bound now.
                    if (mPendingWidgetId == -1) {
                        mPendingWidgetId = WidgetHostManager
                                .allocateAppWidgetId();
                    }
                    // Targets the first queued empty slot without removing it, so a slot is
                    // dequeued only after a successful create. With no empty slot this is null and
                    // createWidget places nothing.
                    mCurrentWidgetViewGroup = (ViewGroup) widgetViews
                            .peekFirst();

                    if (isBindAllowed
                            || isBindAllowed(mPendingWidgetId,
                                    widget.provider)) {
                        createWidget(mPendingWidgetId, widget);
                        if (isBindAllowed) {
                            // The grant covers only one provider, so the remaining ones must bind
                            // silently.
                            isBindAllowed = false;
                        }
                        widgetViews.pollFirst();
                        mPendingWidgetId = -1;
                    } else {
                        mNeedToCreateInternalApp = true;
                        requestBindWidgetPermission(mPendingWidgetId, widget);
                        return;
                    }
                }
            }
            // If nothing was stored for the page, a placeholder record (row, column and id all -1)
            // is saved, so the page counts as populated.
            if (!isWidgetExistsInPage()) {
                GenericWidget widget = new GenericWidget(mPageNumber, -1, -1,
                        null, -1, null);
                Widgets.updateOrCreateWidget(widget);
            }
        } else {
            // Below API 16 the first empty slot is targeted and the picker opens; getFirst throws
            // NoSuchElementException when no slot is empty.
            mCurrentWidgetViewGroup = (ViewGroup) widgetViews.getFirst();
            selectWidget();
        }
    }

    /**
     * True when any stored record for this page names the given package.
     */
    private boolean isWidgetExistsInPage(String packageName) {
        List<GenericWidget> widgets = Widgets.getWidgets(mPageNumber);
        for (GenericWidget widget : widgets) {
            Log.d(TAG,
                    "isWidgetExistsInPage widget package "
                            + widget.getPackageName());

            // A stored record with a null package simply does not match, since equals is called
            // on the provider's package name.
            if (packageName.equals(widget.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this page has any stored record, placeholder records included.
     */
    private boolean isWidgetExistsInPage() {
        List<GenericWidget> widgets = Widgets.getWidgets(mPageNumber);
        return widgets != null && widgets.size() > 0;
    }

    /**
     * Binds the id to the provider: the API 16 call has no options, and from API 17 existing
     * options are passed along. Below API 16 nothing is bound and the result is true. From API 20
     * the result is true whatever the bind returned. An IllegalArgumentException from the bind is
     * caught, and success keeps its initial true.
     */
    @SuppressLint("NewApi")
    private boolean ifWidgetBinded(int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        boolean success = true;
        Log.d(TAG, "ifWidgetBinded");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Bundle options = WidgetHostManager
                        .getAppWidgetOptions(appWidgetId);
                if (options == null
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    success = WidgetHostManager.bindAppWidgetIdIfAllowed(
                            appWidgetId, appWidget.provider);
                } else {
                    success = WidgetHostManager.bindAppWidgetIdIfAllowed(
                            appWidgetId, appWidget.provider, options);
                    Log.d(TAG, "ifWidgetBinded success == " + success);
                }
                // Only up to API 19 is a failed bind reported as failure
                if (Build.VERSION.SDK_INT <= 19 && !success) {
                    success = false;
                } else {
                    success = true;
                }
            }
        } catch (IllegalArgumentException e) {

        }
        return success;
    }

    /**
     * Needs an attached activity and a target slot. It takes the id from the result extras and the
     * package from the intent, stores the record, then adds the host view.
     */
    public void createWidget(Intent data) {
        Log.d(TAG, "createWidget");
        Activity activity = getActivity();
        if (activity != null && mCurrentWidgetViewGroup != null) {
            Bundle extras = data.getExtras();
            String packageName = data.getPackage();

            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    -1);
            saveWidgetPosition(packageName, appWidgetId);
            addWidgetById(activity, appWidgetId);
        }
    }

    /**
     * Same as the intent form, but the package comes from the provider's component;
     * createInternalAppsWidgets uses it.
     */
    public void createWidget(int appWidgetId,
            AppWidgetProviderInfo widgetProviderInfo) {
        Log.d("Widget", "createWidget");
        Activity activity = getActivity();
        Log.d("Widget", "activity == " + activity);
        Log.d("Widget", "widgetGroup == " + mCurrentWidgetViewGroup);
        if (activity != null && mCurrentWidgetViewGroup != null) {
            String packageName = widgetProviderInfo.provider.getPackageName();
            saveWidgetPosition(packageName, appWidgetId);
            addWidgetById(activity, appWidgetId);
        }
    }

    /**
     * Record for the current slot with no package and id -1; the remove menu action passes it to
     * Widgets.removeWidget.
     */
    private GenericWidget createCurrentWidgetObject() {
        return createCurrentWidgetObject(null, -1);
    }

    /**
     * Builds a record from the slot's tag, the int array of row and column set in
     * initWidgetButtons. Returns null when no slot is targeted or the tag is not a two-element int
     * array.
     */
    private GenericWidget createCurrentWidgetObject(String packageName,
            int appWidgetId) {
        GenericWidget widget = null;
        if (mCurrentWidgetViewGroup != null) {
            Object tag = mCurrentWidgetViewGroup.getTag();
            if (tag != null && tag instanceof int[]) {
                tag = (int[]) tag;
                int[] linerow = (int[]) tag;
                if (linerow.length == 2) {
                    widget = new GenericWidget(mPageNumber, linerow[0],
                            linerow[1], packageName, appWidgetId, null);
                }
            }
        }
        return widget;
    }

    /**
     * Builds a record at an explicit row and column instead of reading the current slot's tag.
     */
    private GenericWidget createCurrentWidgetObject(String packageName,
            int appWidgetId, int line, int row) {
        GenericWidget widget = new GenericWidget(mPageNumber, line, row,
                packageName, appWidgetId, null);
        return widget;
    }

    private void saveWidgetPosition(String packageName, int appWidgetId) {
        Widgets.updateOrCreateWidget(createCurrentWidgetObject(packageName,
                appWidgetId));
    }

    /**
     * Stores a record at an explicit row and column instead of the current slot's position.
     */
    private void saveWidgetPosition(String packageName, int appWidgetId,
            int line, int row) {
        Widgets.updateOrCreateWidget(createCurrentWidgetObject(packageName,
                appWidgetId, line, row));
    }

    /**
     * Creates a host view only when provider info exists for the id, using the provider's label as
     * header text; otherwise the slot and the target field are left unchanged.
     */
    private void addWidgetById(Activity activity, int appWidgetId) {
        Log.d(TAG, "addWidgetById");
        final AppWidgetProviderInfo appWidgetInfo = WidgetHostManager
                .getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo != null) {
            AppWidgetHostView hostView = WidgetHostManager.createView(activity,
                    appWidgetId, appWidgetInfo);
            hostView.setAppWidget(appWidgetId, appWidgetInfo);
            String headerText = appWidgetInfo.label;
            addWidgetView(hostView, headerText);
        }
    }

    /**
     * Clears the slot down to its header and collapses the header. A long press brings the header
     * back. The view goes in at index 0 so the header stays drawn above it. If the slot has no
     * header, nothing is added and the target stays set.
     */
    private void addWidgetView(View hostView, String headerText) {
        TextView header = clearWidget();
        if (header != null) {
            hideView(header, true);
            header.setText(headerText);
            mCurrentWidgetViewGroup.setBackgroundResource(0);
            mCurrentWidgetViewGroup.setOnLongClickListener(mOnWidgetLongClickListener);

            mCurrentWidgetViewGroup.addView(hostView, 0);
            mCurrentWidgetViewGroup = null;
        }
    }

    /**
     * Removes every child of the current slot except the header and returns the header, or null if
     * there is none. Children are collected first and removed afterwards, so removal does not
     * shift indexes during the scan.
     */
    private TextView clearWidget() {
        TextView header = null;
        if (mCurrentWidgetViewGroup != null) {
            HashSet<View> viewsToRemove = new HashSet<View>();
            for (int iChild = 0; iChild < mCurrentWidgetViewGroup
                    .getChildCount(); iChild++) {
                View child = mCurrentWidgetViewGroup
                        .getChildAt(iChild);
                if (child.getId() != R.id.widget_stub_header) {
                    viewsToRemove.add(child);
                } else {
                    header = (TextView) child;
                }
            }

            for (View v : viewsToRemove) {
                mCurrentWidgetViewGroup.removeView(v);
            }
        }
        return header;
    }

    private void hideView(final View child, final boolean hide) {
        hideView(child, hide, 0);
    }

    /**
     * Animates vertical scale from full to zero to hide, or from zero to full to show. If the view
     * is already in the target state (visible when showing, gone when hiding), the duration is 0.
     * Visibility changes at animation start when showing and at the end when hiding. A positive
     * secondsToclose schedules an automatic hide; for example, 5 means 5000 ms. The animation runs
     * at once on the calling thread and is skipped when the fragment is detached.
     */
    private void hideView(final View child, final boolean hide,
            final int secondsToclose) {
        if (child != null) {
            Runnable hideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Animation animation = null;
                        if (hide) {
                            animation = new ScaleAnimation(1.0f, 1.0f, 1.0f,
                                    0.0f);
                        } else {
                            animation = new ScaleAnimation(1.0f, 1.0f, 0.0f,
                                    1.0f);
                        }
                        animation
                                .setDuration((child.getVisibility() == View.VISIBLE && !hide)
                                        || (child.getVisibility() == View.GONE && hide) ? 0
                                        : getResources()
                                                .getInteger(
                                                        R.integer.animation_duration));
                        if (!hide) {
                            animation.setInterpolator(new BounceInterpolator());
                        }
                        animation
                                .setAnimationListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {
                                        if (!hide) {
                                            child.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        if (hide) {
                                            child.setVisibility(View.GONE);
                                        } else {
                                            if (secondsToclose > 0) {
                                                Runnable hiderCallback = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        hideView(child, true);
                                                    }
                                                };
                                                hideViewCallbacs.put(child,
                                                        hiderCallback);
                                                child.postDelayed(hiderCallback,
                                                        secondsToclose * 1000);
                                            }
                                        }
                                    }
                                });
                        child.startAnimation(animation);
                    }
                }
            };
            // Cancels an auto-hide still pending for this view, so an older timer cannot hide a
            // header that was just shown again.
            if (hideViewCallbacs.containsKey(child)) {
                child.removeCallbacks(hideViewCallbacs.get(child));
                hideViewCallbacs.remove(child);
            }
            hideRunnable.run();
        }
    }

    /**
     * Looks for the header in the pressed view, then in each ancestor, and shows it for five
     * seconds. Returning true consumes the long press.
     */
    private OnLongClickListener mOnWidgetLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            View header = v.findViewById(R.id.widget_stub_header);
            ViewParent parent = v.getParent();
            while (header == null && parent != null) {
                if (parent instanceof ViewGroup) {
                    header = ((ViewGroup) parent)
                            .findViewById(R.id.widget_stub_header);
                }
                parent = parent.getParent();
            }
            if (header != null) {
                hideView(header, false, 5);
            }
            return true;
        }
    };

    /**
     * Runs after layout so the container size is known. Example: 1000 by 800 gives margins of 33
     * and 26. Slot width is (int)((1000-100)/2+1) = 451 and height (int)((800-80)/2+1) = 361. The
     * slot at row 1, column 1 is placed at x = 33+(33+451) = 517 and y = 26+(26+361) = 413. Slots
     * with a stored record are filled right away; the others are queued in widgetViews.
     */
    protected void initWidgetButtons(final ViewGroup widgetGroup) {
        widgetGroup.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initViews");
                // The queue is rebuilt on every run, so earlier entries are dropped rather than
                // added twice.
                widgetViews.clear();
                int width = widgetGroup.getWidth();
                int height = widgetGroup.getHeight();
                int hor_margin = (int) (width * SPACES_BETWEEN_WIDGETS / (WIDGET_COLS_NUMBER + 1));
                int ver_margin = (int) (height * SPACES_BETWEEN_WIDGETS / (WIDGET_COLS_NUMBER + 1));

                width = (int) ((width - width * SPACES_BETWEEN_WIDGETS) / WIDGET_COLS_NUMBER + 1.0f);
                height = (int) ((height - height * SPACES_BETWEEN_WIDGETS) / WIDGET_COLS_NUMBER + 1.0f);
                for (int iline = 0; iline < WIDGET_ROWS_NUMBER; iline++) {
                    for (int irow = 0; irow < WIDGET_COLS_NUMBER; irow++) {
                        int x = hor_margin + (hor_margin + width) * irow;
                        int y = ver_margin + (ver_margin + height) * iline;
                        Activity activity = getActivity();
                        if (activity != null) {
                            View widgetView = activity.getLayoutInflater()
                                    .inflate(R.layout.widget_stub, widgetGroup,
                                            false);
                            FrameLayout.LayoutParams layparams = new FrameLayout.LayoutParams(width,
                                    height);
                            widgetView.setX(x);
                            widgetView.setY(y);
                            int padding = (int) getResources().getDimension(
                                    R.dimen.widget_round_radius);
                            widgetView.setPadding(padding, padding, padding,
                                    padding);
                            TextView textView = (TextView) widgetView
                                    .findViewById(R.id.widget_stub_header);
                            // Tapping a slot's header opens the slot menu through onClick.
                            textView.setOnClickListener(BaseWidgetFragment.this);
                            // Row and column tag; createCurrentWidgetObject reads it back to key
                            // the stored record.
                            int[] linerow = { iline, irow };
                            widgetView.setTag(linerow);
                            GenericWidget widget = Widgets.getWidget(
                                    mPageNumber, iline, irow);
                            if (widget != null) {
                                // Targets this slot so the restore goes through the same path as a
                                // user's choice; isWidget decides between a host view and a
                                // shortcut card.
                                mCurrentWidgetViewGroup = (ViewGroup) widgetView;
                                if (widget.isWidget()) {
                                    int appWidgetId = widget.getWidgetId();
                                    addWidgetById(getActivity(), appWidgetId);
                                } else {
                                    addWidgetByAppName(getActivity(),
                                            widget.getPackageName());
                                }
                            } else {
                                widgetViews.add(widgetView);
                            }
                            widgetGroup.addView(widgetView, layparams);
                        }
                    }
                }
                Log.d(TAG, "pick widget = " + mRequestWidgetPickerWhenCreated);
                Log.d(TAG, "widget views count = " + widgetViews.size());
                // The flag and the stored argument are both cleared, so a recreated fragment does
                // not place the internal widgets again. Arguments exist here because the flag can
                // only be true when they were present.
                if (mRequestWidgetPickerWhenCreated) {
                    mRequestWidgetPickerWhenCreated = false;
                    Bundle args = getArguments();
                    args.putBoolean("PICK_WIDGET", false);
                    createInternalAppsWidgets(false);
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        if (mWidgetDialog != null && mWidgetDialog.isShowing()) {
            mWidgetDialog.dismiss();
        }
        mCurrentWidgetViewGroup = (ViewGroup) v.getParent();
        mWidgetDialog = new Dialog(v.getContext());
        mWidgetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ListView listView = new ListView(v.getContext());

        String[] values = new String[] { getString(R.string.choose_widget),
                getString(R.string.add_shortcut),
                getString(R.string.remove_widget) };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(),
                R.layout.widget_menu_item, R.id.widget_menu_item_tv, values);
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.drawable.bg_black_white_border);
        ColorDrawable divider = new ColorDrawable(this.getResources()
                .getColor(R.color.gray));
        listView.setDivider(divider);
        listView.setDividerHeight((int) getResources().getDimension(
                R.dimen.menu_list_divider_height));
        listView.setOnItemClickListener(mOnWidgetDialogItemClickListener);
        int padding = (int) getResources().getDimension(
                R.dimen.widget_round_radius);
        listView.setPadding(padding, padding, padding, padding);

        mWidgetDialog.setContentView(listView);

        final WindowManager.LayoutParams wmlp = mWidgetDialog.getWindow()
                .getAttributes();
        // Panel type with top-left gravity makes x and y offsets from the screen's top-left
        // corner.
        wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        mWidgetDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final View rootView = mWidgetDialog.getWindow().getDecorView();

        final int rightPadding = rootView.getPaddingRight();
        final int topPadding = rootView.getPaddingTop();
        // Position the menu next to the clicked header once the dialog is laid out
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Example: header at screen x 517, width 451, right padding 0, menu width 300
                // gives x = 517 + 428.45 - 300, which is 645. Header at y 413, height 60, top
                // padding 0 gives y = 413 + 42 = 455.
                wmlp.x = (int) (location[0] + (v.getWidth() + rightPadding)
                        * .95 - rootView.getWidth());
                wmlp.y = (int) (location[1] + (v.getHeight() - topPadding) * .7);
                mWidgetDialog.getWindow().setAttributes(wmlp);
            }
        });
        mWidgetDialog.show();
    }

    private OnItemClickListener mOnWidgetDialogItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The menu closes before the action runs; each action works on the slot chosen in
            // onClick.
            mWidgetDialog.dismiss();
            switch (position) {
            case 0:
                selectWidget();
                break;
            case 1:
                selectApp();
                break;
            case 2:
                TextView header = clearWidget();
                if (header != null) {
                    // The record is built from the slot's tag before the target is cleared; the
                    // header is then shown again with the add prompt and the empty-slot border.
                    Widgets.removeWidget(createCurrentWidgetObject());
                    hideView(header, false);
                    header.setText(getResources().getString(
                            R.string.touch_to_add_widget));
                    mCurrentWidgetViewGroup
                            .setBackgroundResource(R.drawable.bg_transparent_grey_border);
                    mCurrentWidgetViewGroup.setOnLongClickListener(null);
                    mCurrentWidgetViewGroup = null;
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Marks that a result is expected, then starts the activity through the parent fragment;
        // onActivityResult handles only results that arrive while this flag is set.
        mWaitingForActivityResult = true;
        getParentFragment().startActivityForResult(intent, requestCode);
    }

    @Override
    public void fillWidgetView(RemoteViews rWidgets, String mEditWidgetTextNam, Context context) {
        
    }
}
