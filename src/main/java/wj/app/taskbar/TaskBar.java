/*
 * Builds a vertical side bar of launcher buttons (home, audio, video, dashboard and, when speech
 * recognition is available, voice) and keeps two status indicators and the voice button current.
 * The static insert method is the entry point: it stops any earlier bar, builds a new one, stores
 * it in self and adds it to the given parent. The constructor lays out the views and then starts a
 * daemon UpdaterThread, which binds to the recorder service and, roughly every 1101 ms, polls
 * AudioManager and that service. Results travel as Bundle messages to a Handler made in the
 * constructor, and after construction only that Handler changes the indicators and the voice
 * button. close() stops the poller, and detaching from the window releases the service binding.
 */
package wj.app.taskbar;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import wj.app.lib.taskbar.R;
import wj.app.taskbar.commondroid.Closeable;
import wj.app.taskbar.commondroid.InitCloseDispatcher;
import wj.app.taskbar.commondroid.Sizer;
import wj.app.taskbar.commondroid.StateButton;
import wj.app.taskbar.commondroid.StateIndicator;
import wj.app.videocapture.IRecorderService;

public class TaskBar extends LinearLayout implements Closeable {

    /**
     * Action strings handed to ProviderManager.actionButton by the home, dashboard and voice
     * handlers.
     */
    public static final String showmainAction = "wj.app.main.SHOW_MAIN";

    public static final String dashboardAction = "wj.app.main.DASHBOARD";

    public static final String voiceAction = "wj.app.main.VOICE";

    /**
     * Bundle keys that the poller writes and the Handler reads; when a key is absent from a
     * message, the matching view keeps its current state.
     */
    public static final String playbackContinues = "wj.app.main.PLAYBACK_CONTIN_STATUS";

    public static final String recordContinues = "wj.app.main.RECORD_CONTIN_STATUS";

    public static final String voiceAvailable = "wj.app.main.VOICE_AVAIL_STATUS";

    /**
     * Each array is passed with a two-drawable array to a StateIndicator; the Handler selects
     * state 0 when the matching flag is true and state 1 otherwise.
     */
    private static final String[] playStateNames = { "PLAYING", "NOT_PAYING" };

    private static final String[] recStateNames = { "RECORDED", "NO_RECORDED" };

    /**
     * The one live bar, set by insert; remove() and the poller's visibility check both read this
     * field rather than this.
     */
    private static TaskBar self;

    private LinearLayout buttons;

    private RelativeLayout homeGR;

    private StateButton homeBtn;

    private RelativeLayout audioGR;

    private StateButton audioBtn;

    private RelativeLayout videoGR;

    private StateButton videoBtn;

    private RelativeLayout voiceGR;

    private StateButton voiceBtn;

    private RelativeLayout dashboardGR;

    private StateButton dashboardBtn;

    private StateIndicator playInd;

    private StateIndicator recInd;

    private Dialog connectivityStateDialog = null;

    private Handler handler;

    private UpdaterThread updaterThread;

    /**
     * Set and cleared by the connection callbacks and read by the poller; it is null until the
     * bind completes and again after a disconnect, and while null the poller skips the recorder
     * query.
     */
    private IRecorderService mRecorderService = null;

    private ServiceConnection mRecorderConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mRecorderService = IRecorderService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            mRecorderService = null;
        }
    };

    /**
     * Fetched lazily by the poller on its first visible cycle, then reused.
     */
    private AudioManager audioManager;

    /**
     * The Handler is created before the thread starts because the thread posts to it. The
     * no-argument Handler uses the looper of the constructing thread, so handleMessage runs there
     * and not on the poller.
     */
    private void createUpdater() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                Log.i("Updater", "Update");
                // Each block acts only when its view exists and its key is present, so the
                // playback-only copy updates playInd alone, while the recorder message can update
                // all three views.
                if (bundle != null) {
                    if (playInd != null) {
                        if (bundle.containsKey(playbackContinues)) {
                            if (bundle.getBoolean(playbackContinues, false)) {
                                Log.i("Updater", "PlaybackContinues - true");
                                playInd.setState(0);
                            } else {
                                Log.i("Updater", "PlaybackContinues - false");
                                playInd.setState(1);
                            }
                        }
                    }
                    if (recInd != null) {
                        if (bundle.containsKey(recordContinues)) {
                            if (bundle.getBoolean(recordContinues, false)) {
                                Log.i("Updater", "RecordContinues - true");
                                recInd.setState(0);
                            } else {
                                Log.i("Updater", "RecordContinues - false");
                                recInd.setState(1);
                            }
                        }
                    }
                    if (voiceBtn != null) {
                        if (bundle.containsKey(voiceAvailable)) {
                            // A missing value counts as available. On false, disable() is called,
                            // and the click handlers send the voice action only while getState()
                            // returns 0.
                            if (bundle.getBoolean(voiceAvailable, true)) {
                                voiceBtn.setState(0);
                            } else {
                                voiceBtn.disable();
                            }
                        }
                    }
                }
            }
        };
        // Made a daemon so the poller alone never keeps the process running.
        updaterThread = new UpdaterThread();
        updaterThread.setDaemon(true);
        updaterThread.start();
    }

    /**
     * Inner vertical column that holds every button group; addButtons appends to it, so this must
     * run first.
     */
    private void addLinears() {
        buttons = new LinearLayout(InitCloseDispatcher.getContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        buttons.setLayoutParams(lp);
        addView(buttons);

    }

    /**
     * Each group is a RelativeLayout with height 0 and weight 1, so the groups share the column
     * height equally. With voice support there are five groups and four 3 px separators; without
     * it there are four groups and three separators.
     */
    private void addButtons() {
        synchronized (InitCloseDispatcher.getContext()) {

            homeGR = new RelativeLayout(InitCloseDispatcher.getContext());
            homeGR.setId(StateIndicator.generateViewId());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 0,
                    1f);
            homeGR.setLayoutParams(lp);
            homeGR.setBackgroundResource(R.drawable.btn);
            // Both the group and its centred button get a listener, because a clickable child
            // consumes taps on its own area and the group receives only the taps around it.
            homeGR.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendHome();
                }
            });
            homeBtn = new StateButton(R.drawable.tblib_icon_home);
            homeBtn.setPressable(R.drawable.tblib_icon_home_active);
            homeBtn.setDisablable(R.drawable.tblib_icon_home_unactive);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            homeBtn.setLayoutParams(rlp);
            homeBtn.setPadding(Sizer.get("margin20"), 0,
                    Sizer.get("margin20"), 0);
            homeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendHome();
                }
            });
            homeGR.addView(homeBtn);

            buttons.addView(homeGR);

            buttons.addView(getSeparator());

            audioGR = new RelativeLayout(InitCloseDispatcher.getContext());
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);

            audioGR.setLayoutParams(lp);
            audioGR.setBackgroundResource(R.drawable.btn);
            audioGR.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendAudio();
                }
            });

            audioBtn = new StateButton(R.drawable.tblib_icon_audio);
            audioBtn.setPressable(R.drawable.tblib_icon_audio_active);
            audioBtn.setDisablable(R.drawable.tblib_icon_audio_unactive);
            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            audioBtn.setLayoutParams(rlp);
            // The button needs an id so that playInd can be positioned relative to it.
            audioBtn.setId(StateIndicator.generateViewId());
            audioBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendAudio();
                }
            });
            audioGR.addView(audioBtn);

            /*** Play indicator **/
            playInd = new StateIndicator(playStateNames, new int[] {
                    R.drawable.tblib_icon_play,
                    android.R.color.transparent });
            // Starts in state 1, the not-playing state, until the first poll reports.
            playInd.setState(1);
            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // ABOVE and RIGHT_OF together place the indicator at the button's top-right corner,
            // inset by margin10 from the top and the right.
            rlp.addRule(RelativeLayout.ABOVE, audioBtn.getId());

            rlp.addRule(RelativeLayout.RIGHT_OF, audioBtn.getId());
            rlp.setMargins(0, Sizer.get("margin10"),
                    Sizer.get("margin10"), 0);
            playInd.setLayoutParams(rlp);
            audioGR.addView(playInd);

            buttons.addView(audioGR);

            buttons.addView(getSeparator());

            videoGR = new RelativeLayout(InitCloseDispatcher.getContext());
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
            videoGR.setLayoutParams(lp);
            videoGR.setBackgroundResource(R.drawable.btn);
            videoGR.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendVideo();

                }
            });

            videoBtn = new StateButton(R.drawable.tblib_icon_video);
            videoBtn.setPressable(R.drawable.tblib_icon_video_active);
            videoBtn.setDisablable(R.drawable.tblib_icon_video_unactive);
            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoBtn.setLayoutParams(rlp);
            videoBtn.setId(StateIndicator.generateViewId());
            videoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendVideo();

                }
            });
            videoGR.addView(videoBtn);

            /*** Record indicator **/
            recInd = new StateIndicator(recStateNames, new int[] {
                    R.drawable.tblib_icon_rec,
                    android.R.color.transparent });
            recInd.setState(1);
            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Same placement as playInd, anchored to the video button's id.
            rlp.addRule(RelativeLayout.ABOVE, videoBtn.getId());

            rlp.addRule(RelativeLayout.RIGHT_OF, videoBtn.getId());
            rlp.setMargins(0, Sizer.get("margin10"),
                    Sizer.get("margin10"), 0);
            recInd.setLayoutParams(rlp);
            videoGR.addView(recInd);

            buttons.addView(videoGR);

            buttons.addView(getSeparator());

            dashboardGR = new RelativeLayout(InitCloseDispatcher.getContext());
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
            dashboardGR.setLayoutParams(lp);
            dashboardGR.setBackgroundResource(R.drawable.btn);
            dashboardGR.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendDashBoard();

                }
            });

            dashboardBtn = new StateButton(R.drawable.tblib_icon_dashboard);
            dashboardBtn.setPressable(R.drawable.tblib_icon_dashboard_active);
            dashboardBtn
                    .setDisablable(R.drawable.tblib_icon_dashboard_unactive);
            rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            dashboardBtn.setLayoutParams(rlp);
            dashboardBtn.setId(StateIndicator.generateViewId());
            dashboardBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendDashBoard();

                }
            });
            dashboardGR.addView(dashboardBtn);

            buttons.addView(dashboardGR);

            // The voice group and its leading separator are built only when speech recognition is
            // available; otherwise voiceBtn stays null and the Handler skips it.
            if (SpeechRecognizer
                    .isRecognitionAvailable(InitCloseDispatcher.getContext())) {
                buttons.addView(getSeparator());
                voiceGR = new RelativeLayout(InitCloseDispatcher.getContext());
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
                voiceGR.setLayoutParams(lp);
                voiceGR.setBackgroundResource(R.drawable.btn);
                voiceGR.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends only while the button is in state 0, which the Handler sets when
                        // the recorder reports voice control available; any other state shows a
                        // toast.
                        if (voiceBtn.getState() == 0) {
                            sendVoice();
                        } else {
                            Toast.makeText(getContext(),
                                    R.string.voice_is_not_support,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                voiceBtn = new StateButton(R.drawable.tblib_icon_voice);
                voiceBtn.setPressable(R.drawable.tblib_icon_voice_active);
                rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                voiceBtn.setLayoutParams(rlp);
                voiceBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (voiceBtn.getState() == 0) {
                            sendVoice();
                        } else {
                            Toast.makeText(getContext(),
                                    R.string.voice_is_not_support,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                voiceGR.addView(voiceBtn);

                buttons.addView(voiceGR);
            }

        }
    }

    /**
     * Returns a new 3 px-high, full-width gray divider with 3 px side margins. A fresh view is
     * needed for each call because a View can have only one parent.
     */
    private View getSeparator() {

        View separator = new View(InitCloseDispatcher.getContext());
        separator.setBackgroundColor(AppColors.GRAY.get());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 3);
        lp.setMargins(3, 0, 3, 0);
        separator.setLayoutParams(lp);
        return separator;
    }

    /**
     * Private, so bars are made only through insert. The order matters: the column must exist
     * before buttons are added, and createUpdater runs last so that the poller starts only once
     * the views it updates exist. The bar is then registered with InitCloseDispatcher.
     */
    private TaskBar() {
        super(InitCloseDispatcher.getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(AppColors.BLACK.get());
        addLinears();
        addButtons();
        requestLayout();
        createUpdater();
        InitCloseDispatcher.add(this);
    }

    /**
     * Detaches the static instance, which is not necessarily this object, from whatever parent
     * holds it; does nothing when it has no parent.
     */
    public void remove() {
        ViewGroup vg = (ViewGroup) TaskBar.self.getParent();
        if (vg != null) {
            vg.removeView(TaskBar.self);
        }
    }

    @Override
    public void close() {
        // Only stops the poller; the service binding is released separately in
        // onDetachedFromWindow.
        updaterThread.safeStop();
    }

    /**
     * Polling loop. It binds once to the recorder service; then, in each cycle where it is not
     * paused and the current bar is shown, it reports playback, voice and recording status to the
     * Handler, and it sleeps 1101 ms whether or not it did any work.
     */
    private class UpdaterThread extends Thread {

        private boolean running = true;

        private boolean pause = false;

        private int TIME_PAUSE_UPDATE = 1101;

        private UpdaterThread() {
            this.setName("TaskBarStatusUpdater_thread");
        }

        /**
         * Un-pausing interrupts the sleep, so the next poll happens at once rather than up to 1101
         * ms later.
         */
        public void pause(boolean pause) {
            this.pause = pause;
            if (!pause) {
                interrupt();
            }
        }

        /**
         * Clears the flag and then interrupts, so a sleeping loop wakes, rechecks running and
         * exits.
         */
        public void safeStop() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            try {
                // Binds with BIND_AUTO_CREATE to the recorder service in the named package. The
                // callback fills mRecorderService later, so the first cycles may skip the recorder
                // part.
                TaskBar.this.getContext().bindService(
                        new Intent(IRecorderService.class.getName()).setPackage("wj.app.videocapture"),
                        mRecorderConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                if (e != null) {
                    Log.e("UpdaterThread", e.getLocalizedMessage());
                } else {
                    Log.e("UpdaterThread", "Exception");
                }
                e.printStackTrace();
            }
            while (running) {
                // Checks TaskBar.self rather than this bar; while the bar is hidden or detached,
                // no queries are made but the loop keeps sleeping and rechecking.
                if (!pause && TaskBar.self != null && TaskBar.self.isShown()) {
                    Bundle bundle = new Bundle();

                    Log.i("UpdaterThread", "Update");

                    boolean playerStatus = false;

                    if (audioManager == null) {
                        audioManager = (AudioManager) InitCloseDispatcher
                                .getContext().getSystemService(
                                        Context.AUDIO_SERVICE);
                    }

                    if (audioManager != null) {
                        playerStatus = audioManager.isMusicActive();

                        Log.i("UpdaterThread", "AudioManager: " + playerStatus);
                        bundle.putBoolean(playbackContinues, playerStatus);

                        Message playerMsg = new Message();
                        playerMsg.setData(new Bundle(bundle));
                        // A copy is sent here; the Bundle itself is sent later in the recorder
                        // message, which then also carries the playback key. The handler simply
                        // reapplies that value.
                        handler.sendMessage(playerMsg);
                    }

                    // If isVoiceControlAvailable throws RemoteException, the outer catch skips the
                    // whole recorder message. If isRecording fails, the inner catch leaves
                    // recorderStatus false, so the message is still sent and reports not
                    // recording.
                    if (mRecorderService != null) {
                        try {
                            boolean micStatus = mRecorderService.isVoiceControlAvailable();
                            bundle.putBoolean(voiceAvailable, micStatus);

                            boolean recorderStatus = false;
                            try {
                                recorderStatus = mRecorderService.isRecording();

                            } catch (Exception e) {
                                Log.e("UpdaterThread", "RecordContinues:"
                                        + e.getLocalizedMessage());
                                e.printStackTrace();
                            }

                            Log.i("UpdaterThread", "RecordContinues: "
                                    + recorderStatus);
                            bundle.putBoolean(recordContinues, recorderStatus);
                            Message recorderMsg = new Message();
                            recorderMsg.setData(bundle);
                            handler.sendMessage(recorderMsg);
                        } catch (RemoteException e) {
                            String message = e.getLocalizedMessage();
                            if (!TextUtils.isEmpty(message))
                                Log.e("UpdaterThread", message);
                        }
                    }
                }
                // An interrupt from pause or safeStop ends the sleep early; the exception is
                // logged and the loop goes on to recheck running.
                try {
                    sleep(TIME_PAUSE_UPDATE);
                } catch (InterruptedException e) {
                    Log.e("UpdaterThread", "InterruptedException");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing until InitCloseDispatcher has a context. An earlier bar is always stopped but
     * is taken out only when it sits in the same parent. A new bar then replaces it in self and is
     * appended to parent.
     */
    public static void insert(ViewGroup parent) {
        if (InitCloseDispatcher.getContext() != null) {
            if (TaskBar.self != null) {
                TaskBar.self.close();
                if (TaskBar.self.getParent() == parent) TaskBar.self.remove();
            }
            TaskBar.self = new TaskBar();
            TaskBar.self.remove();
            parent.addView(TaskBar.self);
        }
    }

    /**
     * Home, dashboard and voice go through ProviderManager with an action string, while audio and
     * video start another app by package name via Utils.startApplication.
     */
    private void sendHome() {
        ProviderManager.actionButton(getContext(), showmainAction);
    }

    private void sendAudio() {
        Utils.startApplication(InitCloseDispatcher.getContext(),
                "wj.app.audio");
    }

    private void sendVideo() {
        Utils.startApplication(InitCloseDispatcher.getContext(),
                "wj.app.videocapture");
    }

    private void sendDashBoard() {
        ProviderManager.actionButton(getContext(), dashboardAction);
    }

    private void sendVoice() {
        ProviderManager.actionButton(getContext(), voiceAction);
    }

    /**
     * Dismisses the dialog whenever the window stops being visible; the null check covers the
     * field's initial null value.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (connectivityStateDialog != null) {
            if (visibility != View.VISIBLE)
                connectivityStateDialog.dismiss();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Releases the binding made by the poller. unbindService throws IllegalArgumentException when
     * the connection is not registered, and the catch absorbs that.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            getContext().unbindService(mRecorderConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }
}
