package wj.app.respluginapp.nulec.maintenance.navigator;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.ArrayList;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.NetState;
import ru.pelnorex.netlib.SocketListener;
import ru.pelnorex.netlib.StatusBinder;
import ru.pelnorex.netlib.exceptions.EventSendException;
import ru.pelnorex.netlib.exceptions.NoInternetException;
import ru.pelnorex.netlib.exceptions.SocketConnectionException;
import ru.pelnorex.netlib.exceptions.TokenException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.PinsAnswer;
import ru.pelnorex.netlib.model.outgoing.BasePackage;
import ru.pelnorex.netlib.model.outgoing.BasePinPackage;
import ru.pelnorex.netlib.model.outgoing.CommentPackage;
import ru.pelnorex.netlib.model.outgoing.GetPinCommentsPackage;
import ru.pelnorex.netlib.model.outgoing.GetPinsPackage;
import ru.pelnorex.netlib.model.outgoing.PinPackage;
import ru.pelnorex.netlib.model.outgoing.RatingPackage;

import wj.app.lib.logger.Logger;
import wj.app.main.Manifest;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.database.DatabaseHandler;
import wj.app.respluginapp.nulec.maintenance.DBEventWrapper;
import wj.app.respluginapp.nulec.maintenance.PackageState;
import wj.app.respluginapp.nulec.maintenance.PackageWrapper;
import wj.app.respluginapp.nulec.maintenance.SendPull;

public class SendNavigatorEventsService extends Service implements SocketListener {

    private SendPull<BasePinPackage> pinSendPull = new SendPull<>();
    private SendPull<BasePackage> otherSendPull = new SendPull<>();
    private DBEventWrapper currentEventFromArchiveToSend = new DBEventWrapper(null, PackageState.TO_SEND);
    private SendNavigatorEventsThread sender;
    private SendNavigatorEventsServiceBinder statusBinder = new SendNavigatorEventsServiceBinder();
    private NavigatorReceiver navigatorReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (sender == null) {
            sender = new SendNavigatorEventsThread();
            sender.start();
        }

        // Broadcast receiver init.
        navigatorReceiver = new NavigatorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NavigatorReceiver.NAVIGATOR_REQUEST_PINS);
        filter.addAction(NavigatorReceiver.NAVIGATOR_NEW_PIN);
        filter.addAction(NavigatorReceiver.NAVIGATOR_COMMENT_PIN);
        filter.addAction(NavigatorReceiver.NAVIGATOR_RATING_PIN);
        filter.addAction(NavigatorReceiver.NAVIGATOR_GET_COMMENTS);
        // Each request goes to the server with the user's token, so only apps that hold the app
        // family's signature permission may send them.
        registerReceiver(navigatorReceiver, filter, Manifest.permission.WRITE_PERM, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sender == null) {
            sender = new SendNavigatorEventsThread();
            sender.start();
        }
        return START_REDELIVER_INTENT | Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return statusBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sender.safeStop();
        try {
            unregisterReceiver(navigatorReceiver);
        } catch (IllegalArgumentException e) {
            Logger.instance().w("NavigatorReceiver already unregistered.");
        }
    }

    @Override
    public synchronized void onMessage(String message) {
        BaseAnswer answer = JsonParser.parseBaseAnswer(message);
        if (200 == answer.getCode()) {
            boolean removed = false;
            if ("new_pin".equals(answer.getCmd())) removed = pinSendPull.removeByNum(answer.getNum());
            else if ("comment_pin".equals(answer.getCmd()) || "rating_pin".equals(answer.getCmd()) || "irrelevance_pin".equals(answer.getCmd()))
                removed = otherSendPull.removeByNum(answer.getNum());

            if (!removed && currentEventFromArchiveToSend.getEvent() != null && PackageState.WAIT_CALLBACK.equals(currentEventFromArchiveToSend.getState())) {
                // The stored num, not a text search ("num":1 is also found in "num":12).
                if (currentEventFromArchiveToSend.getEvent().getNum() == answer.getNum()) {
                    Logger.instance().i("Archive packet successfully sent, removed from database.");
                    DatabaseHandler.getInstance(this).deleteNavigatorData(currentEventFromArchiveToSend.getEvent());
                    currentEventFromArchiveToSend.setEvent(null);
                    currentEventFromArchiveToSend.setState(PackageState.TO_SEND);
                }
            }

        } else archivePulls();
    }

    @Override
    public void onError(Exception e) {
        Logger.instance().w(e.getMessage());
        archivePulls();
    }

    private void archivePulls() {
        archivePinPull();
        archiveOtherPull();
    }

    private synchronized void archivePinPull() {
        if (pinSendPull.archive(DatabaseHandler.getInstance(this))) {
            Logger.instance().i("Archive pin pull.");
        }
    }

    private synchronized void archiveOtherPull() {
        if (otherSendPull.archive(DatabaseHandler.getInstance(this))) {
            Logger.instance().i("Archive other navigator pull.");
        }
    }

    private String getToken() throws EventSendException {
        String token = NULECProvider.getUserController().getToken();
        if (token == null) throw new EventSendException("Not authenticated yet, sorry.");
        return token;
    }

    public class SendNavigatorEventsServiceBinder extends StatusBinder {


        @Override
        public void resetCurrentPackageState() {

        }

        public synchronized void addPitEventsToSend(ArrayList<BasePinPackage> pitPinPackages) {
            if (pinSendPull.addAll(pitPinPackages)) {
                archivePinPull();
            }
            Logger.instance().i("Pit events to send: " + String.valueOf(pinSendPull.size()));
        }

        public void archive() {
            archivePulls();
        }
    }

    public synchronized void addPinToSend(BasePinPackage packet) {
        if (pinSendPull.add(packet)) {
            archivePinPull();
        }
        Logger.instance().i("Pit events to send: " + String.valueOf(pinSendPull.size()));
    }

    public synchronized void addOtherPackageToSend(BasePackage packet) {
        if (otherSendPull.add(packet)) {
            archiveOtherPull();
        }
        Logger.instance().i("Other navigator events to send: " + String.valueOf(otherSendPull.size()));
    }

    public class SendNavigatorEventsThread extends Thread {

        private static final int TICK = 10;
        private static final int SLEEP_IF_EXCEPTION = 60000;
        private static final int WAITING_MAX_COUNTER = 1000;
        private boolean running = true;

        public void safeStop() {
            running = false;
        }

        private SendNavigatorEventsThread() {
            super("SendNavigatorEventsThread");
        }

        @Override
        public void run() {
            int waitingCounter = 0;
            while (running) {
                try {
                    if (PackageState.TO_SEND.equals(currentEventFromArchiveToSend.getState())) {
                        boolean internetWorks = Api.instance(getApplicationContext(), null).isOnline();
                        //noinspection NonShortCircuitBooleanExpression
                        if (Api.instance(getApplicationContext(), null).getNetStatus() != NetState.OFF & internetWorks) {
                            if (Api.instance(getApplicationContext(), null).checkSocketConnection()) {
                                currentEventFromArchiveToSend.setEvent(DatabaseHandler.getInstance(SendNavigatorEventsService.this).getOneNavigatorData());
                            }
                        }
                        if (currentEventFromArchiveToSend.getEvent() != null) {
                            Api.instance(SendNavigatorEventsService.this, null).sendBaseEventPackage(SendNavigatorEventsService.this, currentEventFromArchiveToSend.getEvent().getData());
                            currentEventFromArchiveToSend.setState(PackageState.WAIT_CALLBACK);
                        }
                    } else {
                        if (waitingCounter >= WAITING_MAX_COUNTER) {
                            Logger.instance().i("Event from archive waiting too long. Returned to TO_SEND state.");
                            currentEventFromArchiveToSend.setState(PackageState.TO_SEND);
                            waitingCounter = 0;
                        } else {
                            waitingCounter++;
                        }
                    }
                    ArrayList<PackageWrapper<BasePinPackage>> pinPullTmp = new ArrayList<>();
                    if (!pinSendPull.isEmpty()) {
                        pinPullTmp.addAll(pinSendPull.getArray());
                        for (PackageWrapper<BasePinPackage> worker : pinPullTmp) {
                            if (PackageState.TO_SEND == worker.getState()) {
                                Api.instance(SendNavigatorEventsService.this, null).sendBasePinPackage(SendNavigatorEventsService.this, worker.getPackage());
                                worker.setState(PackageState.WAIT_CALLBACK);
                            }
                        }
                    }

                    ArrayList<PackageWrapper> otherPullTmp = new ArrayList<>();
                    if (!otherSendPull.isEmpty()) {
                        otherPullTmp.addAll(otherSendPull.getArray());
                        for (PackageWrapper worker : otherPullTmp) {
                            if (PackageState.TO_SEND == worker.getState()) {
                                Api.instance(SendNavigatorEventsService.this, null).sendBasePackage(SendNavigatorEventsService.this, worker.getPackage());
                                worker.setState(PackageState.WAIT_CALLBACK);
                            }
                        }
                    }

                } catch (NoInternetException e) {
                    Logger.instance().w(e.getMessage());
                    archivePulls();
                    tryToSleep(SLEEP_IF_EXCEPTION);
                } catch (SocketConnectionException e) {
                    Logger.instance().w(e.getMessage());
                    archivePulls();
                    tryToSleep(SLEEP_IF_EXCEPTION);
                } catch (TokenException te) {
                    Logger.instance().w(te.getMessage());
                    archivePulls();
                    tryToSleep(SLEEP_IF_EXCEPTION);
                }

                tryToSleep(TICK);
            }
        }

        private void tryToSleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public class NavigatorReceiver extends BroadcastReceiver implements SocketListener {

        public static final String NAVIGATOR_REQUEST_PINS = "wj.app.navigator.pins.REQUEST";
        public static final String NAVIGATOR_NEW_PIN = "wj.app.navigator.pin.NEW_PIN";
        public static final String NAVIGATOR_COMMENT_PIN = "wj.app.navigator.pin.COMMENT_PIN";
        public static final String NAVIGATOR_RATING_PIN = "wj.app.navigator.pin.RATING_PIN";
        public static final String NAVIGATOR_GET_COMMENTS = "wj.app.navigator.pin.PIN_COMMENTS_REQUEST";
        private Context context;


        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            String action = intent.getAction();
            String messageData = intent.getStringExtra("DATA");
            String token;
            if (messageData != null) {
                token = NULECProvider.getUserController().getToken();

                if (NAVIGATOR_REQUEST_PINS.equals(action)) {
                    GetPinsPackage packet = new GetPinsPackage(token, NULECProvider.getUserController().getTrackId(), JsonParser.parsePinsRequest(messageData));
                    NULECProvider.requestPins(context, this, packet);
                } else if (NAVIGATOR_NEW_PIN.equals(action)) {
                    PinPackage pinPackage = new PinPackage(JsonParser.parsePinPackage(messageData));
                    addPinToSend(pinPackage);
                } else if (NAVIGATOR_COMMENT_PIN.equals(action)) {
                    CommentPackage packet = new CommentPackage(token, NULECProvider.getUserController().getTrackId(), JsonParser.parseCommentPackage(messageData));
                    addOtherPackageToSend(packet);
                } else if (NAVIGATOR_RATING_PIN.equals(action)) {
                    RatingPackage packet = new RatingPackage(token, NULECProvider.getUserController().getTrackId(), JsonParser.parseRatingPackage(messageData));
                    addOtherPackageToSend(packet);
                } else if (NAVIGATOR_GET_COMMENTS.equals(action)) {
                    GetPinCommentsPackage packet = new GetPinCommentsPackage(token, NULECProvider.getUserController().getTrackId(), JsonParser.parsePinCommentsRequest(messageData));
                    NULECProvider.requestPinComments(context, this, packet);
                }
            }
        }

        @Override
        public void onMessage(String message) {
            BaseAnswer baseAnswer = JsonParser.parseBaseAnswer(message);

            if ("get_pins".equals(baseAnswer.getCmd())) {
                switch (baseAnswer.getCode()) {
                    case 200:
                        PinsAnswer pinsAnswer = JsonParser.parsePinsAnswer(message);
                        Intent answerIntent = new Intent("wj.app.navigator.pins.ANSWER");
                        answerIntent.putExtra("DATA", JsonParser.toJson(pinsAnswer.getPins()));
                        context.sendBroadcast(answerIntent);
                        break;
                }
            }

            if ("get_pin_comments".equals(baseAnswer.getCmd())) {
                switch (baseAnswer.getCode()) {
                    case 200:
                        Intent commentsAnswerIntent = new Intent("wj.app.navigator.pin.PIN_COMMENTS_ANSWER");
                        commentsAnswerIntent.putExtra("DATA", message);
                        context.sendBroadcast(commentsAnswerIntent);
                        break;
                }
            }
        }

        @Override
        public void onError(Exception e) {

        }
    }
}
