/*
 * Shows a draggable floating dialer over other apps that places a call, ends it, toggles the
 * speaker and shows a device code fetched over HTTPS. Each start command toggles the overlay: it
 * opens when no window exists and closes when one does, with the static windowView as the shared
 * flag. Opening inflates the views, adds the window, notifies RemoteProxyService and requests the
 * code, whose answer is posted back through mHandler. The call button records the top activity and
 * registers phoneStateListener before dialing. That listener later enables the speaker, brings the
 * recorded activity back, and closes the window when the call ends.
 */
package wj.app.main.remoteservices;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.DeviceCodeAnswer;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.NULECProvider;

public class CallCenterService extends Service {
    private final static String TAG = CallCenterService.class.getSimpleName();

    /**
     * Static, so it outlives a single service instance; null means no overlay is on screen, and
     * onStartCommand uses this to choose between opening and closing.
     */
    private static View windowView = null;

    private ImageView callButton;
    private ImageView refreshButton;
    private ImageView btn_erase;
    private ImageView btn_0;
    private ImageView btn_1;
    private ImageView btn_2;
    private ImageView btn_3;
    private ImageView btn_4;
    private ImageView btn_5;
    private ImageView btn_6;
    private ImageView btn_7;
    private ImageView btn_8;
    private ImageView btn_9;
    private ImageView btn_asterisk;
    private ImageView btn_octothorpe;
    private ImageView speakerPhoneButton;
    private TextView codeTextView;
    private ProgressBar progressBar;

    /**
     * Static; set true only once the phone is off-hook for a dialed call, and used by
     * phoneStateListener to ignore idle states that come before the call starts.
     */
    private static boolean callIsActive = false;
    private static boolean isVisible = false;

    private WindowManager windowManager;
    private TextView phoneNumber;
    private AudioManager audioManager;
    private Handler mHandler;

    private ComponentName currentActivityComponentInfo;
    private OrientationEventListener orientationEventListener;
    /**
     * Horizontal margin read from the start intent; the window's default x leaves widthBar + 20
     * pixels free at the right edge.
     */
    private int widthBar = 0;
    private int heightBar = 0;

    private Point displaySizePoint = new Point();

    private int currentRotation;

    private String PHONE_NUMBER = "+7 (800) 000-00-00";

    /**
     * Offset between the finger and the window origin at ACTION_DOWN, kept so a drag moves the
     * window without jumping under the finger.
     */
    private float mXdiff;
    private float mYdiff;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing "width" extra falls back to 85, giving a right margin of 105 pixels.
        widthBar = intent.getIntExtra("width", 85);
        heightBar = intent.getIntExtra("height", 0);
        // Created here on the main thread, so runnables posted to it from the network callbacks
        // update views there.
        mHandler = new Handler();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(displaySizePoint);

        // The same start command both opens and closes the window, depending on whether one
        // exists.
        if (windowView == null) {
            openWindow();
        } else {
            closeWindow();
        }
        return START_NOT_STICKY;
    }

    /**
     * Visibility is cleared before removal, so isWindowOnScreen() reports false as soon as closing
     * starts. The static reference is nulled so the next start opens the window again. A call that
     * ends after the user closed the window finds none to remove.
     */
    private void closeWindow() {
        View itemView = windowView;
        this.setVisible(false);
        if (itemView != null)
            windowManager.removeView(itemView);
        windowView = null;
        // Stopping the service leads to onDestroy, which sends the closed notification and
        // disables the orientation listener.
        stopSelf();
    }

    private void openWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        windowView = inflater.inflate(R.layout.callcenter_window, null);
        initViews(windowView);

        windowView.getLayoutParams();

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the window reach the windows behind it.
        LayoutParams windowParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.OPAQUE);

        windowParams.windowAnimations = android.R.style.Animation_Dialog;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowView.setOnTouchListener(onWindowTouchListener);
        // Placement is deferred so it uses the width the view reports later; the null check covers
        // a window closed before the runnable runs. Example: display 1080 wide, window 400,
        // widthBar 85 gives x = 1080 - 400 - 105 = 575.
        windowView.post(new Runnable() {
            @Override
            public void run() {
                if (windowView != null) {
                    LayoutParams params = (LayoutParams) windowView.getLayoutParams();
                    params.x = displaySizePoint.x - windowView.getWidth() - (widthBar + 20);
                    params.y = 0;
                    windowManager.updateViewLayout(windowView, params);
                }
            }
        });
        // The window is added only after the touch listener and the deferred placement are set up;
        // opened is then reported and the code request starts.
        windowManager.addView(windowView, windowParams);
        this.setVisible(true);
        sendWindowOpenedCall();
        requestCode();
    }

    /**
     * Writes the static flag that isWindowOnScreen returns, so it reflects every instance.
     */
    public void setVisible(boolean isVisible) {
        CallCenterService.isVisible = isVisible;
    }

    /**
     * The progress bar replaces the refresh button until mHttpsCodeListener reports a code or a
     * failure.
     */
    private void requestCode() {
        showProgressBar(true);
        NULECProvider.requestDeviceCode(this, mHttpsCodeListener);
    }

    private void initViews(View view) {
        // The listener is created in onCreate, which runs before onStartCommand, so it exists when
        // the first window is built.
        if (orientationEventListener != null &&
                orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
        phoneNumber=(TextView)view.findViewById(R.id.callcenter_number);
        btn_erase = (ImageView) view.findViewById(R.id.btn_erase);
        btn_1 = (ImageView) view.findViewById(R.id.btn_1);
        btn_2 = (ImageView) view.findViewById(R.id.btn_2);
        btn_3 = (ImageView) view.findViewById(R.id.btn_3);
        btn_4 = (ImageView) view.findViewById(R.id.btn_4);
        btn_5 = (ImageView) view.findViewById(R.id.btn_5);
        btn_6 = (ImageView) view.findViewById(R.id.btn_6);
        btn_7 = (ImageView) view.findViewById(R.id.btn_7);
        btn_8 = (ImageView) view.findViewById(R.id.btn_8);
        btn_9 = (ImageView) view.findViewById(R.id.btn_9);
        btn_0 = (ImageView) view.findViewById(R.id.btn_0);
        btn_asterisk = (ImageView) view.findViewById(R.id.btn_asterisk);
        btn_octothorpe = (ImageView) view.findViewById(R.id.btn_octothorpe);
        phoneNumber.setText(PHONE_NUMBER);
        btn_erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetNumber();
            }
        });

        btn_1.setOnClickListener(onKeyboardClickListener);

        btn_2.setOnClickListener(onKeyboardClickListener);

        btn_3.setOnClickListener(onKeyboardClickListener);

        btn_4.setOnClickListener(onKeyboardClickListener);

        btn_5.setOnClickListener(onKeyboardClickListener);

        btn_6.setOnClickListener(onKeyboardClickListener);

        btn_7.setOnClickListener(onKeyboardClickListener);

        btn_8.setOnClickListener(onKeyboardClickListener);

        btn_9.setOnClickListener(onKeyboardClickListener);

        btn_0.setOnClickListener(onKeyboardClickListener);
        // The long press on 0 adds "+" instead; see onLongClickListener.
        btn_0.setOnLongClickListener(onLongClickListener);

        btn_asterisk.setOnClickListener(onKeyboardClickListener);

        btn_octothorpe.setOnClickListener(onKeyboardClickListener);

        callButton = (ImageView) view.findViewById(R.id.helpcall_callbutton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephonyManager tm = (TelephonyManager)getSystemService(
                        Context.TELEPHONY_SERVICE);
                // The state is read fresh on each press, so the same button dials when the line is
                // free and hangs up when it is off-hook.
                callIsActive = tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
                if (!callIsActive) {

                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // The activity on top is recorded before dialing so the OFFHOOK handler can
                    // bring it back over the in-call screen.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    currentActivityComponentInfo = taskInfo.get(0).topActivity;

                    // Registering here makes the listener report call states only for calls
                    // started from this button.
                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Dials whatever is in the number field after getNumber strips spaces, hyphens
                    // and parentheses.
                    i.setData(Uri.parse("tel:" + getNumber()));
                    startActivity(i);
                } else {
                    hungUp();
                }
            }
        });
        speakerPhoneButton = (ImageView) view.findViewById(R.id.helpcall_speakerphonebutton);
        speakerPhoneButton.setOnClickListener(onClickListener);
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // When the window opens during a call already in progress, the icons are set to the
        // hang-up and current speaker states.
        if (manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            callButton.setImageResource(R.drawable.icon_call_hungup);
            speakerPhoneButton.setImageResource(audioManager.isSpeakerphoneOn() ? R.drawable.icon_speakerphone_active : R.drawable.btn_speakerphone);
        }
        refreshButton = (ImageView) view.findViewById(R.id.callcenter_refreshbutton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        codeTextView = (TextView) view.findViewById(R.id.callcenter_codetext);
        codeTextView.setGravity(Gravity.CENTER);
        progressBar = (ProgressBar) view.findViewById(R.id.callcenter_progressBar);
    }

    private void resetNumber() {
        if (phoneNumber != null) {
            phoneNumber.setText("");
        }
    }

    /**
     * Appends the symbol to the number field and returns the new text; with no field the result is
     * just the symbol.
     */
    private String addSymbol(String symbol) {
        String text = "";
        if (phoneNumber != null) {
            text = phoneNumber.getText().toString();
        }
        text = text + symbol;
        if (phoneNumber != null) {
            phoneNumber.setText(text);
        }
        return text;
    }

    private String getNumber() {
        String number = "";
        if (phoneNumber != null) {
            number = phoneNumber.getText().toString();
        }
        // Removes whitespace, hyphens and parentheses but keeps digits, "+", "*" and "#"; for
        // example "+1 (23) 4-5" becomes "+12345".
        return number.replaceAll("[\\s\\-()]", "");
    }

    // Ends the current call through TelecomManager; the hidden ITelephony.endCall is gone.
    private boolean hungUp() {
        // Returns false when the call could not be ended; the call then stays up.
        return ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
    }

    View.OnClickListener onKeyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each key's view id to the symbol it appends; ids not listed are ignored.
            switch (v.getId()) {
                case R.id.btn_1: {
                    addSymbol("1");
                    break;
                }
                case R.id.btn_2: {
                    addSymbol("2");
                    break;
                }
                case R.id.btn_3: {
                    addSymbol("3");
                    break;
                }
                case R.id.btn_4: {
                    addSymbol("4");
                    break;
                }
                case R.id.btn_5: {
                    addSymbol("5");
                    break;
                }
                case R.id.btn_6: {
                    addSymbol("6");
                    break;
                }
                case R.id.btn_7: {
                    addSymbol("7");
                    break;
                }
                case R.id.btn_8: {
                    addSymbol("8");
                    break;
                }
                case R.id.btn_9: {
                    addSymbol("9");
                    break;
                }
                case R.id.btn_asterisk: {
                    addSymbol("*");
                    break;
                }
                case R.id.btn_0: {
                    addSymbol("0");
                    break;
                }
                case R.id.btn_octothorpe: {
                    addSymbol("#");
                    break;
                }
            }
        }
    };

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Only btn_0 consumes the long press; returning true stops a click from also appending
            // "0".
            boolean result = false;
            switch (v.getId()) {
                case R.id.btn_0: {
                    addSymbol("+");
                    result = true;
                    break;
                }
            }
            return result;
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Outside an off-hook call the speaker is left alone and only its icon is reset.
            if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK && audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                // The icon is picked from the state before it is toggled, so it shows the new
                // state: with the speaker off, the active icon is set and the speaker is then
                // turned on.
                speakerPhoneButton.setImageResource(audioManager.isSpeakerphoneOn() ?
                        R.drawable.btn_speakerphone :
                        R.drawable.icon_speakerphone_active);
                audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
            } else {
                speakerPhoneButton.setImageResource(R.drawable.btn_speakerphone);
            }
        }
    };

    @Override
    public void onCreate() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Reacts only when the display rotation actually changes, then re-reads the display size
        // and pulls the window back inside the new bounds.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (windowManager.getDefaultDisplay().getRotation() !=
                        currentRotation) {
                    currentRotation = windowManager.getDefaultDisplay().getRotation();
                    windowManager.getDefaultDisplay().getSize(displaySizePoint);
                    if (windowView != null) {
                        LayoutParams params = (LayoutParams) windowView.getLayoutParams();
                        // An x that still fits is kept; otherwise the window returns to the
                        // default right-edge position. Example: width 1920, window 400, x 1600 is
                        // not below 1520, so x becomes 1920 - 400 - 105 = 1415.
                        params.x = params.x < displaySizePoint.x - windowView.getWidth() ? params.x :
                                displaySizePoint.x - windowView.getWidth() - (widthBar + 20);

                        // y is clamped so the bottom of the window stays on screen.
                        params.y = params.y < displaySizePoint.y - windowView.getHeight() ? params.y :
                                displaySizePoint.y - windowView.getHeight();
                        windowManager.updateViewLayout(windowView, params);
                    }
                }
            }
        };
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, pairing with the opened notification sent from openWindow.
        sendWindowClosedCall();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        super.onDestroy();
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Requiring callIsActive means the idle state reported right after registration,
            // before the call connects, does not close the window.
            if (state == TelephonyManager.CALL_STATE_IDLE && callIsActive) {
                // Restores normal audio and the idle icons, then unregisters so later calls made
                // elsewhere are not tracked.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
                callIsActive = false;
                callButton.setImageResource(R.drawable.btn_phone);
                speakerPhoneButton.setImageResource(R.drawable.btn_speakerphone);
                if (manager != null) {
                    manager.listen(this, PhoneStateListener.LISTEN_NONE);
                }
                // Ending the tracked call also removes the overlay and stops the service.
                closeWindow();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                callIsActive = true;
                callButton.setImageResource(R.drawable.icon_call_hungup);
                // The relaunch uses the application context from MainApp rather than the service.
                final Context ctx = MainApp.getInstance(CallCenterService.this);
                Handler handler = new Handler();
                // Turn on the speaker and bring the previous activity back over the dialer
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        speakerPhoneButton.setImageResource(R.drawable.icon_speakerphone_active);
                        audioManager.setSpeakerphoneOn(true);
                        currentActivityComponentInfo.getPackageName();
                        Intent intent = new Intent();
                        // currentActivityComponentInfo is set by the call button before this
                        // listener is registered, so it is filled whenever this runs.
                        intent.setClassName(currentActivityComponentInfo.getPackageName(), currentActivityComponentInfo.getClassName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // If the recorded activity can no longer be started, the exception is
                            // swallowed and the call continues on the in-call screen.
                            ctx.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }, 2100l);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };


    View.OnTouchListener onWindowTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int Action = event.getAction();
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            switch (Action) {
                case MotionEvent.ACTION_DOWN:
                    // Example: a touch at rawX 500 with the window at x 300 stores 200; a move to
                    // rawX 600 then places the window at x 400.
                    mXdiff = event.getRawX() - params.x;
                    mYdiff = event.getRawY() - params.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Synchronizing on the service serializes the position update across drag
                    // events.
                    synchronized (CallCenterService.this) {
                        float x = event.getRawX() - mXdiff;
                        float y = event.getRawY() - mYdiff;
                        // Negative positions clamp to 0; moving past the right limit snaps the
                        // window to its default right-edge position rather than to the edge.
                        x = x < 0 ? 0 : x < displaySizePoint.x - v.getWidth() ? x :
                                displaySizePoint.x - windowView.getWidth() - (widthBar + 20);
                        params.x = (int) x;

                        // y is limited to the range from 0 to the display height minus the window
                        // height.
                        y = y < 0 ? 0 : y < displaySizePoint.y - v.getHeight() ? y :
                                displaySizePoint.y - v.getHeight();
                        params.y = (int) y;

                        try {
                            // An IllegalArgumentException from the window manager, raised when the
                            // view is not attached, is printed and the drag step is skipped.
                            windowManager.updateViewLayout(v, params);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    };

    /**
     * Reads the static visibility flag that setVisible writes, so callers can check for the
     * overlay without a service instance.
     */
    public static boolean isWindowOnScreen() {
        return isVisible;
    }

    private void showProgressBar(boolean showIt) {
        // INVISIBLE rather than GONE keeps the layout the same size while the two views swap.
        refreshButton.setVisibility(showIt ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(showIt ? View.VISIBLE : View.INVISIBLE);
    }

    HttpsListener<DeviceCodeAnswer> mHttpsCodeListener = new HttpsListener<DeviceCodeAnswer>() {
        @Override
        public void onMessage(DeviceCodeAnswer answer) {
            final String code = answer.getDeviceCode();
            Logger.instance().d("_code: " + code);
            // A null or empty code counts as failure; the server's error text, if any, is added to
            // the toast on a second line.
            if (code == null || code.length() <= 0) {
                final String error = answer.getError();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar(false);
                        Toast.makeText(
                                getBaseContext(),
                                getString(R.string.cannot_receive_code) + (error != null && error.length() > 0 ? "\n" + error : ""),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                // The code is captured as a final local so the posted runnable can show it on the
                // main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar(false);
                        codeTextView.setText(code);
                    }
                });
            }
        }

        @Override
        public void onError(Exception e) {
            // On a network error, the progress bar is hidden and a generic failure toast is shown,
            // without the exception text.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressBar(false);
                    Toast.makeText(
                            getBaseContext(),
                            R.string.cannot_receive_code,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Public entry that closes the overlay only when one exists, so a repeated call does nothing.
     */
    public void close_window(View view) {
        if (windowView != null) {
            closeWindow();
        }
    }

    /**
     * Closing and opening are reported through RemoteProxyService's static methods.
     */
    private void sendWindowClosedCall() {
        RemoteProxyService.sendCallCenterClosed();
    }

    private void sendWindowOpenedCall() {
        RemoteProxyService.sendCallCenterOpened();
    }
}
