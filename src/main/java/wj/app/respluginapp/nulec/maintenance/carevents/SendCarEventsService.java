/*
 * Runs a background Android service that uploads car events (single stored events, plus location
 * and ECU batches) to a server through the network Api, and removes each one once the server
 * acknowledges it. Three worker threads share the service's state. A sender thread sends database
 * rows and in-memory queued packages on each tick. An answer thread drains the acknowledgements
 * that onMessage parses and deletes the matching entries. A checker thread resets sending counters
 * and closes finished tracks with a no_more_data event. Clients hand new packages in through the
 * binder, and a network failure archives the in-memory queues through the database handler; the
 * service also binds to the video upload service to learn how many videos each track still holds.
 */
package wj.app.respluginapp.nulec.maintenance.carevents;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.SocketListener;
import ru.pelnorex.netlib.StatusBinder;
import ru.pelnorex.netlib.exceptions.EventSendException;
import ru.pelnorex.netlib.exceptions.NoInternetException;
import ru.pelnorex.netlib.exceptions.SocketConnectionException;
import ru.pelnorex.netlib.exceptions.TokenException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.MultiAnswer;
import ru.pelnorex.netlib.model.incoming.MultiResultItem;
import ru.pelnorex.netlib.model.outgoing.BaseEventPackage;
import ru.pelnorex.netlib.model.outgoing.EcuEventMultiPackage;
import ru.pelnorex.netlib.model.outgoing.EcuEventPackage;
import ru.pelnorex.netlib.model.outgoing.EcuPackage;
import ru.pelnorex.netlib.model.outgoing.GpsLocationEventPackage;
import ru.pelnorex.netlib.model.outgoing.LocationEventMultiPackage;
import ru.pelnorex.netlib.model.outgoing.LocationEventPackage;
import ru.pelnorex.netlib.model.outgoing.LocationPackage;
import ru.pelnorex.netlib.model.outgoing.NoMoreDataEventPackage;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.nulec.database.DatabaseHandler;
import wj.app.respluginapp.nulec.database.entity.Event;
import wj.app.respluginapp.nulec.database.entity.Track;
import wj.app.respluginapp.nulec.maintenance.GetEventAnswerPull;
import wj.app.respluginapp.nulec.maintenance.SendEventPull;
import wj.app.respluginapp.nulec.maintenance.video.ScanAndSendVideoService;

/**
 * Implements SocketListener and passes itself to every Api send, so server replies arrive in
 * onMessage and socket failures arrive in onError.
 */
public class SendCarEventsService extends Service implements SocketListener {

    /**
     * Intent extra key read by onStartCommand: true pauses all three worker threads and false
     * resumes them, and an intent without the extra counts as true.
     */
    public static final String PAUSE = "PAUSE";

    /**
     * Set in onServiceConnected; the bound flag below guards every use, since the binder is only
     * usable after the connection reports in.
     */
    private ScanAndSendVideoService.ScanAndSendVideoServiceBinder scanAndSendVideoServiceBinder;
    private boolean boundToScanAndSendVideoService;
    private Intent scanAndSendVideoServiceIntent;
    private ServiceConnection scanAndSendVideoServiceConnection;
    private SendCarEventsThread sender;
    private GetCarEventsAnswerThread answerThread;
    /**
     * Written by the sender thread and read by the checker thread: true after a sending pass found
     * no archived important, location or cursor event data, which lets the checker reset the event
     * sending counters once the location queue is also empty.
     */
    private boolean isNoEventArchiveData;
    /**
     * ECU counterpart of isNoEventArchiveData, set only by the archived ECU batch step of the
     * sender.
     */
    private boolean isNoECUArchiveData;

    private CheckDataThread checker;
    /**
     * In-memory queues of packages handed in through the binder; nothing in the send path removes
     * entries, they leave when the answer thread matches an acknowledgement by num, or are
     * archived to the database on failure.
     */
    private SendEventPull<LocationEventPackage> locationSendPull = new SendEventPull<>();
    private SendEventPull<EcuEventPackage> ecuSendPull = new SendEventPull<>();
    /**
     * Filled by onMessage and drained by the answer thread; both sides hold the service instance
     * lock while touching it.
     */
    private GetEventAnswerPull<BaseAnswer> getEventAnswerPull = new GetEventAnswerPull<>();
    private SendCarEventsServiceBinder statusBinder = new SendCarEventsServiceBinder();
    /**
     * Last token returned by getToken, used by the track check while the user controller has none.
     */
    private String cashedToken = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // The intent and connection must exist before bindService is called; until
        // onServiceConnected fires, checkDataEndsForTracks just logs and skips its work.
        prepareScanVideoServiceBinding();
        bindService(scanAndSendVideoServiceIntent, scanAndSendVideoServiceConnection, BIND_AUTO_CREATE);

        // Threads are created once per service instance; later start commands only pause or resume
        // them.
        if (sender == null) {
            sender = new SendCarEventsThread();
            sender.start();
        }

        if (answerThread == null) {
            answerThread = new GetCarEventsAnswerThread();
            answerThread.start();
        }

        if (checker == null) {
            checker = new CheckDataThread();
            checker.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the threads as they are.
        if (intent != null) {
            if (sender == null) {
                sender = new SendCarEventsThread();
                sender.start();
            } else {
                // All three threads read the same PAUSE extra, so they pause or resume together.
                sender.pause(intent.getBooleanExtra(PAUSE, true));
            }

            if (answerThread == null) {
                answerThread = new GetCarEventsAnswerThread();
                answerThread.start();
            } else {
                answerThread.pause(intent.getBooleanExtra(PAUSE, true));
            }

            if (checker == null) {
                checker = new CheckDataThread();
                checker.start();
            } else {
                checker.pause(intent.getBooleanExtra(PAUSE, true));
            }
        }
        // Asks the system to restart the service with the last delivered intent if its process is
        // killed, so the pause state from that intent is applied again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, which exposes the status counters and the methods
        // that queue packages.
        return statusBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // performStop only clears the running flags; each thread leaves its loop at the next
        // check, after its current sleep.
        performStop();
        // unbindService is skipped when the connection never reported connected or was lost.
        if (boundToScanAndSendVideoService) {
            unbindService(scanAndSendVideoServiceConnection);
        }
        boundToScanAndSendVideoService = false;
    }

    @Override
    public synchronized void onMessage(String message) {
        MultiAnswer multiAnswer = JsonParser.parseMultiAnswer(message);
        // A null parse result is ignored.
        if (multiAnswer != null) {
            if (multiAnswer.getResult() == null) {
                getEventAnswerPull.add(multiAnswer);
            } else {
                if (multiAnswer.getCode() != 200) {
                    getEventAnswerPull.add(multiAnswer);
                } else {
                    for (MultiResultItem resultItem : multiAnswer.getResult()) {
                        BaseAnswer ba = new BaseAnswer();
                        ba.setCmd(multiAnswer.getCmd());
                        ba.setCode(resultItem.getCode());
                        ba.setTrackId(multiAnswer.getTrackId());
                        ba.setNum(resultItem.getNum());
                        ba.setError(null);
                        getEventAnswerPull.add(ba);
                    }
                }
            }
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.instance().w(e.getMessage());
        archivePulls();
    }

    private void performStop() {
        if (sender != null) {
            sender.safeStop();
        }
        if (answerThread != null) {
            answerThread.safeStop();
        }
        if (checker != null) {
            checker.safeStop();
        }
    }

    private void archivePulls() {
        archiveLocationPull();
        archiveEcuPull();
        // Runs last so the counters see both queues after archiving.
        updateStatus();
    }

    private void archiveLocationPull() {
        // Logs only when archiveEvents reports true.
        if (locationSendPull.archiveEvents(DatabaseHandler.getInstance(this))) {
            Logger.instance().i("Archive location pull.");
        }
    }

    private void archiveEcuPull() {
        if (ecuSendPull.archiveEcu(DatabaseHandler.getInstance(this))) {
            Logger.instance().i("Archive ecu pull.");
        }
    }

    /**
     * Runs on the checker thread. For each stored track it adds up the videos the video service
     * still holds, the stored events and the ECU rows; when all three are zero it stores a
     * no_more_data event for the track and deletes the track row, so later passes no longer visit
     * it.
     */
    private void checkDataEndsForTracks() {
        if (boundToScanAndSendVideoService) {
            String token = null;
            try {
                // Falls back to the cached token when the user controller has none yet; the token
                // stays null if none was ever seen.
                token = getToken();
            } catch (EventSendException e) {
                token = cashedToken;
            }
            List<Track> tracks = DatabaseHandler.getInstance(this).getAllTracks();
            Logger.instance().d("Check data to send, we have " + tracks.size() + " tracks:");
            // Refreshes the video service's per-track counts before they are read below.
            scanAndSendVideoServiceBinder.forceUpdateStats();
            for (Track track : tracks) {
                String trackId = track.getExtId();
                // The track currently being recorded is never closed here, whatever its counts.
                if (trackId.equals(NULECProvider.getUserController().getTrackId())) {
                    Logger.instance().d("Track " + trackId + " is current, skipping.");
                    continue;
                }
                int videosForTrack = 0;
                // A track missing from the video map counts as zero videos.
                Integer withoutAnswer = scanAndSendVideoServiceBinder.getVideosCountPerTrackId().get(trackId);
                if (withoutAnswer != null) {
                    videosForTrack = withoutAnswer.intValue();
                }
                int eventsForTrack = DatabaseHandler.getInstance(SendCarEventsService.this).getEventCountForTrackId(trackId);
                int ecuDataForTrack = DatabaseHandler.getInstance(SendCarEventsService.this).getEcuDataForTrackId(trackId);
                // put termination event
                if ((videosForTrack <= 0) && (eventsForTrack <= 0) && (ecuDataForTrack <= 0)) {
                    Logger.instance().d("Track " + trackId + " has no events, ecu data and videos, put no_more_data event to database.");

                    // The event is stored with its cmd, JSON body, track id and num before the
                    // track row is removed.
                    NoMoreDataEventPackage ending = new NoMoreDataEventPackage(token, trackId, System.currentTimeMillis());
                    DatabaseHandler.getInstance(SendCarEventsService.this).addEvent(
                            new Event(ending.getCmd(), JsonParser.toJson(ending), ending.getTrackId(), ending.getNum()));
                    DatabaseHandler.getInstance(SendCarEventsService.this).deleteTrack(track);
                } else {
                    Logger.instance().d("Track " + trackId + " has " + videosForTrack + " files, " +
                            eventsForTrack + " events and " + ecuDataForTrack + " ECU data.");
                }
            }
        } else {
            Logger.instance().d("Can not calculate video files, no connection with ScanAndSendVideoService.");
        }
    }

    private void updateStatus() {
        // Event and ECU totals add the in-memory queue sizes to the database counts.
        statusBinder.setTotalTracksCount(DatabaseHandler.getInstance(this).getTracksCount());
        statusBinder.setTotalEventsCount(DatabaseHandler.getInstance(this).getEventsCount() + locationSendPull.size());
        statusBinder.setTotalEcuCount(DatabaseHandler.getInstance(this).getEcuDataCount() + ecuSendPull.size());
    }

    /**
     * Drains acknowledgements collected by onMessage and removes each acknowledged package, from
     * the in-memory queue when its num is there and otherwise from the database.
     */
    public class GetCarEventsAnswerThread extends Thread {

        /**
         * Milliseconds slept after each handled answer and after each empty poll.
         */
        private final static int TICK = 10;
        /**
         * Set from other threads by safeStop and pause; a paused thread keeps looping without
         * doing work until it is resumed or stopped.
         */
        private boolean running = true;
        private boolean pause = false;

        private GetCarEventsAnswerThread() {
            super("GetCarEventsAnswerThread");
        }

        public void safeStop() {
            running = false;
        }

        public void pause(boolean p) {
            pause = p;
        }

        @Override
        public synchronized void run() {
            while (running) {
                if (!pause) {
                    ArrayList<BaseAnswer> stats = new ArrayList<>();
                    if (!getEventAnswerPull.isEmpty()) {
                        // The pull is copied and cleared under the service lock shared with
                        // onMessage, and the copy is processed outside that lock, so new replies
                        // are not held up while the database is touched.
                        synchronized (SendCarEventsService.this) {
                            stats.addAll(getEventAnswerPull.getArray());
                            getEventAnswerPull.removeAll();
                        }
                        for (BaseAnswer item : stats) {
                            // A location ack with num 5 first tries the in-memory location queue;
                            // if no queued package has num 5, the stored event row is deleted
                            // instead. ECU acks do the same against the ECU queue and the ECU
                            // table, and every other cmd deletes a stored event.
                            if (200 == item.getCode()) {
                                if ("location".equals(item.getCmd())) {
                                    if (locationSendPull.removeByNum(item.getNum())) {
                                        Logger.instance().i("Location packet successfully sent, removed from pull.");
                                    } else {
                                        Logger.instance().i("Archive packet successfully sent, removed from database.");
                                        DatabaseHandler.getInstance(SendCarEventsService.this).deleteEvent(item);
                                    }
                                } else if ("ecu".equals(item.getCmd())) {
                                    if (ecuSendPull.removeByNum(item.getNum())) {
                                        Logger.instance().i("Ecu packet successfully sent, removed from pull.");
                                    } else {
                                        Logger.instance().i("Archive packet successfully sent, removed from database.");
                                        DatabaseHandler.getInstance(SendCarEventsService.this).deleteEcuData(item);
                                    }
                                } else {
                                    Logger.instance().i("Archive packet successfully sent, removed from database.");
                                    DatabaseHandler.getInstance(SendCarEventsService.this).deleteEvent(item);
                                }
                            } else {
                                // Any non-200 answer archives both queues to the database.
                                archivePulls();
                            }
                            // Sleeping per answer means a batch of 20 answers takes at least 200
                            // ms.
                            tryToSleep(TICK);
                        }

                        // Skips the idle sleep below, since the batch already slept per item.
                        continue;
                    }

                    tryToSleep(TICK);
                }
            }
        }

        private void tryToSleep(long tt) {
            try {
                Thread.sleep(tt);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the database sending counters while no archived data remains, and periodically checks
     * whether stored tracks are finished.
     */
    public class CheckDataThread extends Thread {

        /**
         * With a 100 ms tick the track check runs about every 5.1 seconds: the counter climbs from
         * 0 to 50 over 50 passes and the check fires on the 51st, plus the time spent working.
         */
        private final static int CHECK_DATA_ENDS_FOR_TRACKS_EVERY_TICKS = 50;
        private final static int TICK = 100;
        private boolean running = true;
        private boolean pause = false;

        private CheckDataThread() {
            super("CheckDataThread");
        }

        public void safeStop() {
            running = false;
        }

        public void pause(boolean p) {
            pause = p;
        }

        @Override
        public synchronized void run() {
            int checkDataEndsForTracksCounter = 0;
            while (running) {
                if (!pause) {
                    // Needs both: the sender found no archived event data on its last pass, and
                    // nothing waits in the in-memory location queue.
                    if (isNoEventArchiveData && locationSendPull.isEmpty()) {
                        DatabaseHandler.getInstance(SendCarEventsService.this).resetImportantSendingCounters();
                        DatabaseHandler.getInstance(SendCarEventsService.this).resetEventSendingCounters();
                    }

                    if (isNoECUArchiveData && ecuSendPull.isEmpty()) {
                        DatabaseHandler.getInstance(SendCarEventsService.this).resetECUSendingCounters();
                    }

                    if (checkDataEndsForTracksCounter >= CHECK_DATA_ENDS_FOR_TRACKS_EVERY_TICKS) {
                        // perform some checks
                        checkDataEndsForTracks();
                        checkDataEndsForTracksCounter = 0;
                    } else {
                        checkDataEndsForTracksCounter++;
                    }

                    tryToSleep(TICK);
                }
            }
        }

        private void tryToSleep(long tt) {
            try {
                Thread.sleep(tt);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each pass sends, in order: one important event, a batch of archived location rows, one event
     * from the event cursor, a batch of archived ECU rows, a batch from the location queue and a
     * batch from the ECU queue. Any exception archives the queues, closes all cursors and waits
     * before the next pass.
     */
    public class SendCarEventsThread extends Thread {

        /**
         * TICK is the pause after every pass; SLEEP_IF_EXCEPTION comes before it after a failure,
         * giving 6.5 s between a failed pass and the next.
         */
        private final static int TICK = 1500;
        private final static int SLEEP_IF_EXCEPTION = 5000;
        /**
         * Largest number of items put in one multi-package when a builder is called with size 0 or
         * less.
         */
        private final static int sizeDataPacket = 50;
        private boolean running = true;
        private boolean pause = false;

        // database
        private Cursor cursorEvent = null;
        private final Object cursorEventLock = new Object();
        /**
         * Cursors stay open across passes, so each pass resumes where the previous one stopped; a
         * cursor is closed once it runs past its last row, and the next read requeries from the
         * first row.
         */
        private Cursor cursorLocationEvent = null;
        private final Object cursorLocationEventLock = new Object();
        /**
         * Shared by getOneEcuData and getEcuEventMultiPackageArchive, so a read by either advances
         * the same position.
         */
        private Cursor cursorEcuEvent = null;

        private SendCarEventsThread() {
            super("SendCarEventsThread");
        }

        public void safeStop() {
            running = false;
        }

        public void pause(boolean p) {
            pause = p;
        }

        @Override
        public synchronized void run() {
            while (running) {
                if (!pause) {

                    try {

                        Event ev;
                        // A missing important event, or one with null data, marks the event
                        // archive empty; the archived location step and the cursor event step
                        // below can mark it non-empty again in the same pass.
                        ev = DatabaseHandler.getInstance(SendCarEventsService.this).getOneImportantEvent();
                        if (null != ev) {
                            if (null != ev.getData()) {
                                isNoEventArchiveData = false;
                                sendSingleEvent(ev);
                            } else {
                                isNoEventArchiveData = true;
                            }
                        } else {
                            isNoEventArchiveData = true;
                        }

                        // Size 0 selects the default batch of 50.
                        LocationEventMultiPackage locationMultiPackage = getLocationEventMultiPackageArchive(0);
                        if (null != locationMultiPackage) {
                            isNoEventArchiveData = false;
                            Logger.instance().i("MultiPackage: " + JsonParser.toJson(locationMultiPackage));
                            // The service is passed as the SocketListener for this send.
                            Api.instance(SendCarEventsService.this, null).sendBaseEventMultiPackage(SendCarEventsService.this, locationMultiPackage);
                        }

                        // Unlike the important event, a missing cursor event leaves
                        // isNoEventArchiveData as it is.
                        ev = getOneEvent();
                        if (null != ev) {
                            if (null != ev.getData()) {
                                isNoEventArchiveData = false;
                                sendSingleEvent(ev);
                            }
                        }

                        // The ECU archive flag depends only on this step.
                        EcuEventMultiPackage ecuArchiveMultiPackage = getEcuEventMultiPackageArchive(0);
                        if (null != ecuArchiveMultiPackage) {
                            isNoECUArchiveData = false;
                            Logger.instance().i("MultiPackage: " + JsonParser.toJson(ecuArchiveMultiPackage));
                            Api.instance(SendCarEventsService.this, null).sendBaseEventMultiPackage(SendCarEventsService.this, ecuArchiveMultiPackage);
                        } else {
                            isNoECUArchiveData = true;
                        }

                        // Queued packages are sent without being removed, so one still waiting for
                        // its acknowledgement is included again on a later pass.
                        locationMultiPackage = getLocationEventMultiPackage(0);
                        if (null != locationMultiPackage) {
                            Api.instance(SendCarEventsService.this, null).sendBaseEventMultiPackage(SendCarEventsService.this, locationMultiPackage);
                        }

                        EcuEventMultiPackage ecuMultiPackage = getEcuEventMultiPackage(0);
                        if (null != ecuMultiPackage) {
                            Api.instance(SendCarEventsService.this, null).sendBaseEventMultiPackage(SendCarEventsService.this, ecuMultiPackage);
                        }

                        // Counters refresh each pass only in the EXPORT state; archivePulls
                        // refreshes them at other times too.
                        if (wj.app.respluginapp.nulec.State.EXPORT.equals(NULECProvider.getState())) {
                            updateStatus();
                        }
                    } catch (NoInternetException e) {
                        Logger.instance().w(e.getMessage());
                        archivePulls();
                        resetCursors();
                        tryToSleep(SLEEP_IF_EXCEPTION);
                    } catch (SocketConnectionException e) {
                        Logger.instance().w(e.getMessage());
                        archivePulls();
                        resetCursors();
                        tryToSleep(SLEEP_IF_EXCEPTION);
                    } catch (TokenException te) {
                        Logger.instance().w(te.getMessage());
                        archivePulls();
                        resetCursors();
                        tryToSleep(SLEEP_IF_EXCEPTION);
                    } catch (Exception e) {
                        Logger.instance().w(e.getMessage());
                        archivePulls();
                        resetCursors();
                        tryToSleep(SLEEP_IF_EXCEPTION);
                    }

                    tryToSleep(TICK);
                }
            }
        }

        /**
         * Returns the cursor's current row as an Event, or, when no cursor is open, opens a new
         * one and reads its first row; then advances so the next call gets the following row.
         * Columns 0 and 4 are read as strings and parsed as ints. When the advance runs past the
         * last row the cursor is closed and the following call requeries. A new cursor whose first
         * row has null in column 0 yields null.
         */
        private Event getOneEvent() {
            Event event = null;
            if ((cursorEvent != null) && (!cursorEvent.isClosed())) {
                event = new Event(Integer.parseInt(cursorEvent.getString(0)),
                        cursorEvent.getString(1),
                        cursorEvent.getString(2),
                        cursorEvent.getString(3),
                        Integer.parseInt(cursorEvent.getString(4)));
            } else {
                cursorEvent = DatabaseHandler.getInstance(SendCarEventsService.this).getCursorEvent();
                if ((cursorEvent != null) && (cursorEvent.moveToFirst()) && (!cursorEvent.isNull(0))) {
                    event = new Event(Integer.parseInt(cursorEvent.getString(0)),
                            cursorEvent.getString(1),
                            cursorEvent.getString(2),
                            cursorEvent.getString(3),
                            Integer.parseInt(cursorEvent.getString(4)));
                }
            }
            if (!cursorEvent.moveToNext()) {
                cursorEvent.close();
            }

            return event;
        }

        /**
         * Same row walk as getOneEvent, over the ECU cursor that getEcuEventMultiPackageArchive
         * also advances.
         */
        private Event getOneEcuData() {
            Event event = null;
            if ((cursorEcuEvent != null) && (!cursorEcuEvent.isClosed())) {
                event = new Event(Integer.parseInt(cursorEcuEvent.getString(0)),
                        cursorEcuEvent.getString(1),
                        cursorEcuEvent.getString(2),
                        cursorEcuEvent.getString(3),
                        Integer.parseInt(cursorEcuEvent.getString(4)));
            } else {
                cursorEcuEvent = DatabaseHandler.getInstance(SendCarEventsService.this).getCursorEcuEvent();
                if ((cursorEcuEvent != null) && (cursorEcuEvent.moveToFirst()) && (!cursorEcuEvent.isNull(0))) {
                    event = new Event(Integer.parseInt(cursorEcuEvent.getString(0)),
                            cursorEcuEvent.getString(1),
                            cursorEcuEvent.getString(2),
                            cursorEcuEvent.getString(3),
                            Integer.parseInt(cursorEcuEvent.getString(4)));
                }
            }
            if (!cursorEcuEvent.moveToNext()) {
                cursorEcuEvent.close();
            }

            return event;
        }

        /**
         * Collects up to size archived location rows into one multi-package. The first row that
         * parses as a location package fixes the user and track; later rows with another user or
         * track are passed over and not counted. For rows on tracks A, A, B, A, the package gets
         * three A points, and the cursor is already past B. Returns null when no row qualifies.
         */
        private LocationEventMultiPackage getLocationEventMultiPackageArchive(int size) {
            if (size <= 0) {
                size = sizeDataPacket;
            }
            LocationEventMultiPackage locationMultiPackage = null;
            GpsLocationEventPackage locationEventPackage;
            LocationPackage locationPackage;
            String eventPackage;
            String user = null;
            String track = null;

            if ((cursorLocationEvent == null) || (cursorLocationEvent.isClosed())) {
                cursorLocationEvent = DatabaseHandler.getInstance(SendCarEventsService.this).getCursorLocationEvent();
            }

            if (cursorLocationEvent != null) {
                // i only advances when a point is added, so skipped or unparseable rows do not use
                // up the batch.
                for (int i = 0; i < size; ) {
                    if (cursorLocationEvent.moveToNext()) {
                        if (!cursorLocationEvent.isNull(0)) {
                            // Column 2 holds the package JSON.
                            eventPackage = cursorLocationEvent.getString(2);
                            try {
                                locationEventPackage = JsonParser.parseGpsLocationEventPackage(eventPackage);
                                if ((locationEventPackage != null) && ("location".equals(locationEventPackage.getCmd()))) {
                                    if (user == null) {
                                        user = locationEventPackage.getUser();
                                    }
                                    if (track == null) {
                                        track = locationEventPackage.getTrackId();
                                    }
                                    if ((locationEventPackage.getUser() != null)
                                            && (locationEventPackage.getUser().equals(user))
                                            && (locationEventPackage.getTrackId() != null)
                                            && (locationEventPackage.getTrackId().equals(track))) {
                                        locationPackage = new LocationPackage(
                                                locationEventPackage.getNum(), locationEventPackage.getTimestamp(), locationEventPackage.getProvider(),
                                                locationEventPackage.getLatitude(), locationEventPackage.getLongitude(), locationEventPackage.getSpeed(), locationEventPackage.getAccuracy(),
                                                locationEventPackage.getBearing(), locationEventPackage.getAltitude(), locationEventPackage.getGpsTime());
                                        if (locationPackage != null) {
                                            if (locationMultiPackage == null) {
                                                locationMultiPackage = new LocationEventMultiPackage(locationEventPackage.getToken(), locationEventPackage.getTrackId());
                                            }
                                            // The stored token is replaced by the current one only
                                            // when the package's user is the logged-in user; a
                                            // getToken failure is caught below and that row is
                                            // skipped.
                                            if (user != null && user.equals(NULECProvider.getUserController().getLogin())) {
                                                locationMultiPackage.setToken(getToken());
                                            } else {
                                                Logger.instance().e("Package token update: " + "User does not have or is different from the current one!");
                                            }
                                            // The user field is cleared before sending, as
                                            // deleteUser does for single events.
                                            locationMultiPackage.setUser(null);
                                            locationMultiPackage.add(locationPackage);
                                            i++;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.instance().e("Package token update: " + e);
                            }
                        }
                    } else {
                        cursorLocationEvent.close();
                        break;
                    }
                }
            }

            return locationMultiPackage;
        }

        /**
         * Builds a multi-package from the in-memory location queue without removing anything from
         * it. As in the archive builder, the first location package fixes user and track and
         * non-matching entries are passed over. The loop ends after size packages are taken, at
         * the end of the array, or at the first null entry. The queued token is kept as is.
         */
        private LocationEventMultiPackage getLocationEventMultiPackage(int size) {
            if (size <= 0) {
                size = sizeDataPacket;
            }
            LocationEventMultiPackage locationMultiPackage = null;
            GpsLocationEventPackage locationEventPackage;
            LocationPackage locationPackage;
            String user = null;
            String track = null;

            if ((locationSendPull != null) && (!locationSendPull.isEmpty())) {
                // i walks the pull, count holds the number of packages taken
                for (int i = 0, count = 0; (count < size) && (i < locationSendPull.getArray().size())
                        && (locationSendPull.getArray().get(i) != null); i++) {
                    // Queue entries are EventPackageWrapper objects; the wrapped package is
                    // round-tripped through JSON so it can be read as a GpsLocationEventPackage.
                    EventPackageWrapper packageWrapper = (EventPackageWrapper) locationSendPull.getArray().get(i);
                    try {
                        locationEventPackage = JsonParser.parseGpsLocationEventPackage(JsonParser.toJson(packageWrapper.getPackage()));
                        if ((locationEventPackage != null) && ("location".equals(locationEventPackage.getCmd()))) {
                            if (user == null) {
                                user = locationEventPackage.getUser();
                            }
                            if (track == null) {
                                track = locationEventPackage.getTrackId();
                            }
                            if ((locationEventPackage.getUser() != null)
                                    && (locationEventPackage.getUser().equals(user))
                                    && (locationEventPackage.getTrackId() != null)
                                    && (locationEventPackage.getTrackId().equals(track))) {
                                locationPackage = new LocationPackage(
                                        locationEventPackage.getNum(), locationEventPackage.getTimestamp(), locationEventPackage.getProvider(),
                                        locationEventPackage.getLatitude(), locationEventPackage.getLongitude(), locationEventPackage.getSpeed(), locationEventPackage.getAccuracy(),
                                        locationEventPackage.getBearing(), locationEventPackage.getAltitude(), locationEventPackage.getGpsTime());
                                if (locationPackage != null) {
                                    if (locationMultiPackage == null) {
                                        locationMultiPackage = new LocationEventMultiPackage(locationEventPackage.getToken(), locationEventPackage.getTrackId());
                                    }
                                    locationMultiPackage.setUser(null);
                                    locationMultiPackage.add(locationPackage);
                                    count++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.instance().e("Package token update: " + e);
                    }
                }
            }

            return locationMultiPackage;
        }

        /**
         * ECU counterpart of getLocationEventMultiPackageArchive, with the same batching, user and
         * track filtering and token replacement. Because it walks the cursor shared with
         * getOneEcuData, each resumes where the other left off.
         */
        private EcuEventMultiPackage getEcuEventMultiPackageArchive(int size) {
            if (size <= 0) {
                size = sizeDataPacket;
            }
            EcuEventMultiPackage ecuMultiPackage = null;
            EcuEventPackage ecuEventPackage;
            EcuPackage ecuPackage;
            String eventPackage;
            String user = null;
            String track = null;

            if ((cursorEcuEvent == null) || (cursorEcuEvent.isClosed())) {
                cursorEcuEvent = DatabaseHandler.getInstance(SendCarEventsService.this).getCursorEcuEvent();
            }

            if (cursorEcuEvent != null) {
                for (int i = 0; i < size; ) {
                    if (cursorEcuEvent.moveToNext()) {
                        if (!cursorEcuEvent.isNull(0)) {
                            eventPackage = cursorEcuEvent.getString(2);
                            try {
                                ecuEventPackage = JsonParser.parseEcuEventPackage(eventPackage);
                                if ((ecuEventPackage != null) && ("ecu".equals(ecuEventPackage.getCmd()))) {
                                    if (user == null) {
                                        user = ecuEventPackage.getUser();
                                    }
                                    if (track == null) {
                                        track = ecuEventPackage.getTrackId();
                                    }
                                    if ((ecuEventPackage.getUser() != null)
                                            && (ecuEventPackage.getUser().equals(user))
                                            && (ecuEventPackage.getTrackId() != null)
                                            && (ecuEventPackage.getTrackId().equals(track))) {
                                        ecuPackage = new EcuPackage(
                                                ecuEventPackage.getNum(), ecuEventPackage.getTimestamp(), ecuEventPackage.getCommand(), ecuEventPackage.getValue());
                                        if (ecuPackage != null) {
                                            if (ecuMultiPackage == null) {
                                                ecuMultiPackage = new EcuEventMultiPackage(ecuEventPackage.getToken(), ecuEventPackage.getTrackId());
                                            }
                                            if (user != null && user.equals(NULECProvider.getUserController().getLogin())) {
                                                ecuMultiPackage.setToken(getToken());
                                            } else {
                                                Logger.instance().e("Package token update: " + "User does not have or is different from the current one!");
                                            }
                                            ecuMultiPackage.setUser(null);
                                            ecuMultiPackage.add(ecuPackage);
                                            i++;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.instance().e("Package token update: " + e);
                            }
                        }
                    } else {
                        cursorEcuEvent.close();
                        break;
                    }
                }
            }

            return ecuMultiPackage;
        }

        /**
         * ECU counterpart of getLocationEventMultiPackage. The wrapped package is cast directly to
         * EcuEventPackage rather than round-tripped through JSON, so a queued package of another
         * type throws ClassCastException, which is logged and skipped.
         */
        private EcuEventMultiPackage getEcuEventMultiPackage(int size) {
            if (size <= 0) {
                size = sizeDataPacket;
            }
            EcuEventMultiPackage ecuMultiPackage = null;
            EcuEventPackage ecuEventPackage;
            EcuPackage ecuPackage;
            String user = null;
            String track = null;

            if ((ecuSendPull != null) && (!ecuSendPull.isEmpty())) {
                // i walks the pull, count holds the number of packages taken
                for (int i = 0, count = 0; (count < size) && (i < ecuSendPull.getArray().size())
                        && (ecuSendPull.getArray().get(i) != null); i++) {
                    EventPackageWrapper packageWrapper = (EventPackageWrapper) ecuSendPull.getArray().get(i);
                    try {
                        ecuEventPackage = (EcuEventPackage) packageWrapper.getPackage();
                        if ((ecuEventPackage != null) && ("ecu".equals(ecuEventPackage.getCmd()))) {
                            if (user == null) {
                                user = ecuEventPackage.getUser();
                            }
                            if (track == null) {
                                track = ecuEventPackage.getTrackId();
                            }
                            if ((ecuEventPackage.getUser() != null)
                                    && (ecuEventPackage.getUser().equals(user))
                                    && (ecuEventPackage.getTrackId() != null)
                                    && (ecuEventPackage.getTrackId().equals(track))) {
                                ecuPackage = new EcuPackage(ecuEventPackage.getNum(), ecuEventPackage.getTimestamp(), ecuEventPackage.getCommand(), ecuEventPackage.getValue());
                                if (ecuPackage != null) {
                                    if (ecuMultiPackage == null) {
                                        ecuMultiPackage = new EcuEventMultiPackage(ecuEventPackage.getToken(), ecuEventPackage.getTrackId());
                                    }
                                    ecuMultiPackage.setUser(null);
                                    ecuMultiPackage.add(ecuPackage);
                                    count++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.instance().e("Package token update: " + e);
                    }
                }
            }

            return ecuMultiPackage;
        }

        /**
         * Closes and clears all three cursors after a failed pass, so every archive read starts
         * again from a fresh query. A NullPointerException while closing is swallowed, and the
         * field is still cleared.
         */
        private void resetCursors() {
            if (cursorEvent != null) {
                synchronized (cursorEventLock) {
                    try {
                        if (!cursorEvent.isClosed()) {
                            cursorEvent.close();
                        }
                    } catch (NullPointerException npe) {}
                    cursorEvent = null;
                }
            }
            if (cursorLocationEvent != null) {
                synchronized (cursorLocationEventLock) {
                    try {
                        if (!cursorLocationEvent.isClosed()) {
                            cursorLocationEvent.close();
                        }
                    } catch (NullPointerException npe) {}
                    cursorLocationEvent = null;
                }
            }
            if (cursorEcuEvent != null) {
                synchronized (cursorEcuEvent) {
                    try {
                        if (!cursorEcuEvent.isClosed()) {
                            cursorEcuEvent.close();
                        }
                    } catch (NullPointerException npe) {}
                    cursorEcuEvent = null;
                }
            }
        }

        /**
         * Sends one stored event as raw JSON text. Its token is refreshed only when the package's
         * user is the logged-in user; a parse failure is logged and the text is sent with its
         * original token. The user field, when present, is stripped first, and network exceptions
         * from Api propagate to run.
         */
        private void sendSingleEvent(Event ev) throws NoInternetException, SocketConnectionException, TokenException {
            if ((ev != null) && (ev.getData() != null)) {
                BaseEventPackage tmp;
                String eventPackage = ev.getData();
                try {
                    tmp = JsonParser.parseBaseEventPackage(eventPackage);
                    if (tmp != null && tmp.getUser() != null && tmp.getUser().equals(NULECProvider.getUserController().getLogin())) {
                        eventPackage = resetToken(eventPackage);
                    } else {
                        Logger.instance().e("Package token update: " + "User does not have or is different from the current one!");
                    }
                } catch (Exception e) {
                    Logger.instance().e("Package token update: " + e);
                }
                eventPackage = deleteUser(eventPackage);
                Api.instance(SendCarEventsService.this, null).sendBaseEventPackage(SendCarEventsService.this, eventPackage);
            }

        }

        private void tryToSleep(long tt) {
            try {
                Thread.sleep(tt);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the user controller's token and records it in cashedToken; throws EventSendException
     * while there is none, leaving the cached value unchanged.
     */
    private String getToken() throws EventSendException {
        String token = NULECProvider.getUserController().getToken();
        if (token == null) {
            throw new EventSendException("Not authenticated yet, sorry.");
        }
        if (token != null) {
            cashedToken = token;
        }
        return token;
    }

    /**
     * Must run before bindService in onCreate. onServiceDisconnected clears only the flag, so the
     * old binder reference stays but is no longer used by checkDataEndsForTracks.
     */
    private void prepareScanVideoServiceBinding() {
        scanAndSendVideoServiceIntent = new Intent(this, ScanAndSendVideoService.class);
        scanAndSendVideoServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                scanAndSendVideoServiceBinder = (ScanAndSendVideoService.ScanAndSendVideoServiceBinder) service;
                boundToScanAndSendVideoService = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                boundToScanAndSendVideoService = false;
            }
        };
    }

    /**
     * Swaps the token value in raw JSON text for the current token without parsing. For
     * {"token":"abc",...}, start points just after the opening quote of abc and end at its closing
     * quote, so sub is abc and is replaced by the current token. Without a closing quote, end
     * falls back to the last index. The text comes back unchanged when it has no token field, the
     * old value is blank, or getToken fails.
     */
    private String resetToken(String eventPackage) {
        String token = "\"token\":\"";
        int i = eventPackage.indexOf(token);
        String sub;
        if (i > -1) {
            int start = i + token.length();
            int end = eventPackage.indexOf('\"', start);
            if (end == -1) {
                end = eventPackage.length() - 1;
            }
            sub = eventPackage.substring(start, end);

            String s = "";
            if ((sub != null) && (sub.trim().length() > 0)) {
                try {
                    s = getToken();
                } catch (EventSendException e) {
                    e.printStackTrace();
                }
            }
            if ((s != null) && (s.trim().length() > 0)) {
                eventPackage = eventPackage.replace(sub, s);
            }
        }
        return eventPackage;
    }

    /**
     * Removes the user field from raw JSON text. For {"user":"bob","cmd":"x"}, i is 1, the closing
     * quote after bob is at 12 and end becomes 14, so the removed text is "user":"bob", with its
     * trailing comma, and the result is {"cmd":"x"}. An end past the text length is pulled back to
     * the last index. Text without a user field is returned as is.
     */
    private String deleteUser(String eventPackage) {
        String token = "\"user\":\"";
        int i = eventPackage.indexOf(token);
        int end;
        if (i > -1) {
            end = eventPackage.indexOf('\"', i + token.length());
            if (end == -1) {
                end = eventPackage.length() - 1;
            } else {
                end = end + 2;
            }
            if (end > eventPackage.length()) {
                end = eventPackage.length() - 1;
            }
            String sub = eventPackage.substring(i, end);
            if ((sub != null) && (sub.trim().length() > 0)) {
                eventPackage = eventPackage.replace(sub, "");
            }
        }
        return eventPackage;
    }

    /**
     * Binder returned to every client: it queues packages for sending, forces an archive, and
     * carries the status counters that updateStatus fills.
     */
    public class SendCarEventsServiceBinder extends StatusBinder {

        /**
         * Appends the packages to the location queue, and archives the whole queue to the database
         * when addAll returns true.
         */
        public void addLocationEventsToSend(ArrayList<LocationEventPackage> events) {
            if (locationSendPull.addAll(events)) {
                archiveLocationPull();
            }
            Logger.instance().i("Location events to send: " +  String.valueOf(locationSendPull.size()));
        }

        /**
         * Same as addLocationEventsToSend, for the ECU queue.
         */
        public void addEcuEventsToSend(ArrayList<EcuEventPackage> events) {
            if (ecuSendPull.addAll(events)) {
                archiveEcuPull();
            }
            Logger.instance().i("Ecu events to send: " +  String.valueOf(ecuSendPull.size()));
        }

        /**
         * Lets a client move both queues to the database and refresh the counters on demand.
         */
        public void archive() {
            archivePulls();
        }

        @Override
        public void resetCurrentPackageState() {}
    }
}
