/*
 * Runs a floating overlay window that lists contacts, opened and closed as a toggle by successive
 * start commands. onStartCommand reads the bar size and display size, then opens the window if the
 * static windowView is empty or closes it otherwise. Contacts arrive through the
 * LoadContactsListener callbacks, registered in onCreate and removed in onDestroy, which fill the
 * list adapter. A touch listener drags the window and an orientation listener pulls it back inside
 * the screen after rotation. Opening and destruction are reported to RemoteProxyService.
 */
package wj.app.main.remoteservices;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import org.lucasr.smoothie.AsyncListView;
import org.lucasr.smoothie.ItemManager;

import wj.app.main.R;
import wj.app.main.remoteservices.adapters.ContactListAdapter;
import wj.app.main.remoteservices.adapters.ContactListLoader;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.maintenance.contacts.Contact;
import wj.app.respluginapp.nulec.maintenance.contacts.LoadContactsEvents;
import wj.app.respluginapp.nulec.maintenance.contacts.LoadContactsListener;

public class ContactListService extends Service implements LoadContactsListener
{
    private static final String TAG = ContactListService.class.getSimpleName();

    /**
     * Static so that it outlives one service instance; onStartCommand toggles on whether it is
     * null.
     */
    private static View windowView = null;
    private WindowManager windowManager;

    private Point displaySizePoint;

    private OrientationEventListener orientationEventListener;
    private int currentRotation;
    private static boolean contactIsActive = false;
    /**
     * Static and read by isWindowOnScreen without a service reference; set by setVisible.
     */
    private static boolean isVisible = false;
    private TextView message;
    private AsyncListView mListView;
    private ComponentName currentActivityComponentInfo;

    /**
     * Width taken from the start intent, 85 by default; the window keeps widthBar + 20 pixels
     * clear of the right edge.
     */
    private int widthBar = 0;
    private int heightBar = 0;
    private ProgressBar progressBar;
    /**
     * Offset from the finger to the window origin, captured on ACTION_DOWN so that dragging keeps
     * the grip point under the finger.
     */
    private float mXdiff;
    private float mYdiff;
    ContactListAdapter adapter;

    public ContactListService()
    {
        displaySizePoint = new Point();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        widthBar = intent.getIntExtra("width", 85);
        heightBar = intent.getIntExtra("height", 0);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(displaySizePoint);

        //открываем или закрываем окно
        if (windowView == null)
            openWindow();
        else
            closeWindow();

        // With START_NOT_STICKY the system does not restart the service with a null intent, which
        // the getIntExtra calls above would dereference.
        return START_NOT_STICKY;
    }

    public void closeWindow()
    {
        // The reference is held locally so it can be removed from the window manager before the
        // static field is cleared.
        View window = windowView;
        setVisible(false);
        if (window != null)
        {
            windowManager.removeView(window);
            windowView = null;
        }
        // Stopping the service leads to onDestroy, which disables the orientation listener and
        // sends the closed notification.
        stopSelf();
    }

    private void openWindow()
    {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        windowView = inflater.inflate(R.layout.contacts_window, null);
        initViews(windowView);
        windowView.getLayoutParams();
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.OPAQUE);
        params.windowAnimations = android.R.style.Animation_Dialog;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        windowView.setOnTouchListener(onWindowTouchListener);

        // The runnable runs after the view is attached and measured, so getWidth is real. Example:
        // display width 1080, window width 400, widthBar 85 gives x = 1080 - 400 - 105 = 575. The
        // null check covers a window closed before the runnable ran.
        windowView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (windowView != null)
                {
                    WindowManager.LayoutParams params2 = (WindowManager.LayoutParams) windowView.getLayoutParams();
                    params2.x = displaySizePoint.x - windowView.getWidth() - (widthBar + 20);
                    params2.y = 0;
                    windowManager.updateViewLayout(windowView, params2);
                }
            }
        });
        // TYPE_PHONE with the not-focusable and not-touch-modal flags lets touches outside the
        // window reach the apps beneath it.
        windowManager.addView(windowView, params);

        showProgressBar(true);

        showProgressBar(false);
        setVisible(true);
        sendWindowOpenedCall();
    }

    View.OnTouchListener onWindowTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            final int action = event.getAction();
            // Only a view attached through the window manager has WindowManager.LayoutParams, so
            // params is null for any other view.
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
            if (params != null)
            {
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        mXdiff = event.getRawX() - params.x;
                        mYdiff = event.getRawY() - params.y;
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each move is clamped to the screen. Example for y: display height 1920,
                        // view height 600, raw y 1500 with mYdiff 100 gives 1400, which is not
                        // below 1320, so y becomes 1320. A negative x or y becomes 0.
                        synchronized (ContactListService.this)
                        {
                            float x = event.getRawX() - mXdiff;
                            float y = event.getRawY() - mYdiff;
                            params.x = x < 0 ? 0 : (int) (x < displaySizePoint.x - v.getWidth() ? x : displaySizePoint.x - windowView.getWidth() - (widthBar + 20));
                            params.y = y < 0 ? 0 : (int) (y < displaySizePoint.y - v.getHeight() ? y : displaySizePoint.y - v.getHeight());
                            try
                            {
                                windowManager.updateViewLayout(v, params);
                            } catch (IllegalArgumentException e)
                            {
                                e.printStackTrace();
                            }
                        }
                }
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };

    /**
     * Stores the flag read by isWindowOnScreen and then asks the contacts manager for contacts;
     * results come back through onLoadFinished.
     */
    public void setVisible(boolean v)
    {
        isVisible = v;
        NULECProvider.getContactsManager(null).getContacts();
    }

    private LinkedList<Contact> mContacts = new LinkedList<>();
    /**
     * With at least one contact, the contents of mContacts are replaced and a new adapter and item
     * manager are built. The item manager preloads 5 items and loads them on 4 threads. An empty
     * list shows the empty-list message and leaves any earlier adapter in place. Nothing happens
     * before initViews has found the list view.
     */
    private void initAdapter(List<Contact> data)
    {
        if (mListView != null)
        {
            if (data.size() > 0)
            {
                mContacts.clear();
                mContacts.addAll(data);
                adapter = new ContactListAdapter(this, mContacts);
                message.setVisibility(View.GONE);

                ContactListLoader wallpaperLoader = new ContactListLoader(
                        this,
                        MainApp.getInstance(this).getBitmapCache(),
                        getContentResolver());
                ItemManager.Builder builder = new ItemManager.Builder(wallpaperLoader);
                builder.setPreloadItemsEnabled(true)
                        .setPreloadItemsCount(5);

                builder.setThreadPoolSize(4);

                mListView.setItemManager(builder.build());
                mListView.setAdapter(adapter);

            } else
            {
                message.setText(R.string.empty_contact_list);
                message.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews(View view)
    {
        {
            // The listener is created in onCreate, which runs before onStartCommand, so it exists
            // by the time a window is opened.
            if (orientationEventListener != null)
            {
                if (orientationEventListener.canDetectOrientation())
                    orientationEventListener.enable();
            }
        }
        mListView = ((AsyncListView) view.findViewById(R.id.list));
        message = (TextView) view.findViewById(R.id.fm_message);
        progressBar = (ProgressBar) view.findViewById(R.id.fm_progressbar);
    }

    private void showProgressBar(boolean show)
    {
        if (progressBar != null)
            progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Closes only when a window exists, so calling it again after closing does nothing.
     */
    public void close_window(View view)
    {
        if (windowView != null)
            closeWindow();
    }

    @Override
    public void onLoadFinished(List<Contact> data)
    {
        initAdapter(data);
        showProgressBar(false);
    }

    @Override
    public void onLoaderReset()
    {
        // Clears the adapter's data without removing the adapter from the list view.
        if (adapter != null)
            adapter.setData(null);
    }

    @Override
    public void onCreate()
    {
        // Acts only when the display rotation differs from the last value seen, not on every
        // sensor angle change. It re-reads the display size and clamps the window. Example: moving
        // from 1080x1920 to 1920x1080 with the window at y 1500 and height 600 gives y = 1080 -
        // 600 = 480.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                if (windowManager.getDefaultDisplay().getRotation() != currentRotation)
                {
                    currentRotation = windowManager.getDefaultDisplay().getRotation();
                    windowManager.getDefaultDisplay().getSize(displaySizePoint);
                    if (windowView != null)
                    {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windowView.getLayoutParams();
                        params.x = params.x < (displaySizePoint.x - windowView.getWidth()) ? params.x : displaySizePoint.x - windowView.getWidth() - (widthBar + 20);
                        params.y = params.y < (displaySizePoint.y - windowView.getHeight()) ? params.y : displaySizePoint.y - windowView.getHeight();
                        windowManager.updateViewLayout(windowView, params);
                    }
                }
            }
        };

        super.onCreate();
        // From here on, contact load results reach this instance until onDestroy removes it.
        LoadContactsEvents.addListener(this);
    }

    @Override
    public void onDestroy()
    {
        LoadContactsEvents.removeListener(this);
        if (orientationEventListener != null)
            orientationEventListener.disable();
        sendWindowClosedCall();
        super.onDestroy();
    }

    /**
     * Reflects the last setVisible call rather than querying the window manager.
     */
    public static boolean isWindowOnScreen()
    {
        return isVisible;
    }

    private void sendWindowClosedCall()
    {
        RemoteProxyService.sendContactListClosed();
    }

    private void sendWindowOpenedCall()
    {
        RemoteProxyService.sendContactListOpened();
    }

}
