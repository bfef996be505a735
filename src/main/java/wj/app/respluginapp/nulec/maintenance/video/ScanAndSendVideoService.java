/*
 * Runs a background Android service that repeatedly picks a local video file and uploads it to a
 * server over a socket, using a handshake followed by a transfer. It also keeps totals on a binder
 * that clients can read. A worker thread drives a state machine held in one shared volatile field.
 * After each send the thread sets WAIT_CALLBACK, and the listener callback onMessage moves it to
 * the next state based on the server's command and status code. Marker files beside each video
 * (".send", ".fileToSend", ".sending_anyway", ".sended") record how far its upload got.
 * onStartCommand starts the thread once, later calls set its pause flag, and onDestroy asks it to
 * stop.
 */
package wj.app.respluginapp.nulec.maintenance.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.java_websocket.exceptions.NotSendableException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;

import ru.pelnorex.netlib.NetUtils;
import ru.pelnorex.netlib.SocketListener;
import ru.pelnorex.netlib.StatusBinder;
import ru.pelnorex.netlib.exceptions.FileSendException;
import ru.pelnorex.netlib.exceptions.SocketConnectionException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.VideoFileAnswer;
import ru.pelnorex.netlib.model.outgoing.VideoPackage;

import wj.app.lib.logger.Logger;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.Constants;
import wj.app.respluginapp.nulec.NULECProvider;

/**
 * scan video files and send oldest of them.
 */
public class ScanAndSendVideoService extends Service implements SocketListener {
    /**
     * Intent extra key read by onStartCommand only once the worker exists. A missing extra counts
     * as true, so a repeated start without it pauses the worker.
     */
    public static final String PAUSE = "PAUSE";

    /**
     * Keyed by group 1 of Constants.UUID_REGEXP matched against a file name. Cleared and rebuilt
     * on every updateStatistics call, then handed to the binder.
     */
    private volatile Map<String, Integer> videosCountPerTrackId = new HashMap<>();
    private volatile Map<String, Long> videosSizePerTrackId = new HashMap<>();

    /**
     * Totals over the listed files that exist. A path returned by more than one StorageService
     * list is added once per list.
     */
    private volatile long videosSize;
    private volatile int videosCount;

    /**
     * Created on the first onStartCommand and null until then, which is why onStartCommand and
     * onDestroy test it.
     */
    private ScanAndSendVideoThread scanner;

    /**
     * Returned from onBind. Besides statistics it receives progress updates from the send calls
     * and speed/percent resets after each finished file.
     */
    private StatusBinder statusBinder = new ScanAndSendVideoServiceBinder();

    /**
     * Written only by onMessage: reset to -1 on every answer, then filled from a 206 handshake
     * answer. The worker passes them to sendVideoFile in SEND_PART_FILE.
     */
    private volatile int position, size;

    /**
     * Files the server refused (424, 428). They stay on disk but are not chosen again while the
     * service runs. Only the worker thread uses it.
     */
    private final Set<File> refusedFiles = new HashSet<>();

    /**
     * Written by the worker, by onMessage on the network side and by resetCurrentPackageState, so
     * every writer replaces it whole. It starts in the handshake state so the worker's first pass
     * selects a file.
     */
    private volatile ScanAndSendVideoThreadState scanAndSendVideoThreadState =
            ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;

    /**
     * Gives clients two controls: rebuild the statistics now, and put the worker back into the
     * handshake state, abandoning whatever answer it was waiting for.
     */
    public class ScanAndSendVideoServiceBinder extends StatusBinder {
        public void forceUpdateStats() {
            ScanAndSendVideoService.this.updateStatistics();
        }

        @Override
        public void resetCurrentPackageState() {
            scanAndSendVideoThreadState =
                    ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
        }
    }

    /**
     * A null token makes package building throw before any marker is written or any send happens.
     * The worker's catch logs it, sleeps SLEEP_IF_EXCEPTION and retries from the handshake state.
     */
    private String getToken() throws FileSendException {
        String token = NULECProvider.getUserController().getToken();
        if (null == token) {
            throw new FileSendException("Not authenticated yet, sorry.");
        }
        return token;
    }

    /**
     * Select file to send - first marked files, then protected files, then all files.
     * @return File or null.
     */
    private File getFileToSend() {
        File fileToSend = null;
        // Statistics are rebuilt before every selection, so the binder reflects the disk at each
        // handshake.
        updateStatistics();

        // Firstly - send all files with send - rule.
        try {
            // The first tier that yields a usable file wins, even when a later tier holds an older
            // one. For example, a file from today in the "send" list is returned ahead of a
            // week-old file that is only in the all-files list. A RemoteException in one tier is
            // printed and the next tier is tried.
            fileToSend = getOldestFile(StorageService.listMarkedVideoFiles("send"));
            if (null != fileToSend) {
                return fileToSend;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Then - all files with send anyway.
        try {
            fileToSend = getOldestFile(StorageService.listMarkedVideoFiles("sending_anyway"));
            if (null != fileToSend) {
                return fileToSend;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Then - all files with fileToSend.
        try {
            fileToSend = getOldestFile(StorageService.listMarkedVideoFiles("fileToSend"));
            if (null != fileToSend) {
                return fileToSend;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Then - all files with protection.
        try {
            fileToSend = getOldestFile(StorageService.listProtectedVideoFiles());
            if (null != fileToSend) {
                return fileToSend;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Then - all files.
        try {
            fileToSend = getOldestFile(StorageService.listVideoFiles(false));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return fileToSend;
    }

    /**
     * Synchronized because it runs both on the worker and on binder calls through
     * forceUpdateStats. This keeps one rebuild from interleaving its clear and add steps with
     * another.
     */
    private synchronized void updateStatistics() {
        // Zeroing first means a list that fails with RemoteException is simply missing from the
        // new totals rather than keeping its old numbers.
        cleanBinder();

        try {
            addFilesToStatistics(StorageService.listMarkedVideoFiles("sending_anyway"));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            addFilesToStatistics(StorageService.listMarkedVideoFiles("fileToSend"));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            addFilesToStatistics(StorageService.listMarkedVideoFiles("send"));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            addFilesToStatistics(StorageService.listProtectedVideoFiles());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            addFilesToStatistics(StorageService.listVideoFiles(false));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        updateBinder();
    }

    /**
     * Returns the file with the smallest lastModified, or null if none qualifies. Zero-length
     * files are deleted during the scan and never returned. Files with a sibling ".lock" are
     * skipped, and directories, missing paths and refused files are ignored. On equal timestamps
     * the first in list order is kept.
     */
    private File getOldestFile(List<String> filesPaths) {
        File oldestFile = null;
        // Starting at Long.MAX_VALUE lets the first qualifying file always replace the null
        // result.
        long lastModified = Long.MAX_VALUE;
        for (String s: filesPaths) {
            File file = new File(s);
            if (file.isDirectory() || !file.exists() || refusedFiles.contains(file)) {
                continue;
            }

            // A zero-length file that has a ".lock" sibling is left on disk and is then excluded
            // by the lock check below.
            if (file.length() == 0 && !new File(s + ".lock").exists()) {
                if (!file.delete()) {
                    Logger.instance().e("Error deleting file!");
                }
                continue;
            }

            File lock = new File(s + ".lock");
            if (!lock.exists() && file.lastModified() < lastModified) {
                oldestFile = file;
                lastModified = file.lastModified();
            }
        }
        return oldestFile;
    }


    /**
     * Called only at the start of updateStatistics, under the same monitor.
     */
    private synchronized void cleanBinder() {
        videosCount = 0;
        videosSize = 0;
        videosCountPerTrackId.clear();
        videosSizePerTrackId.clear();
    }

    /**
     * Skips paths that no longer exist, and a null list adds nothing. For example, two existing
     * files of one track, 10 and 20 bytes, add 2 to videosCount and 30 to videosSize, and leave
     * that track at count 2 and size 30. A name without a UUID match still counts in the totals
     * but gets no per-track entry.
     */
    private synchronized void addFilesToStatistics(List<String> filePaths) {
        if (null != filePaths) {
            for (String fs: filePaths) {
                File file = new File(fs);
                if (file.exists()) {
                    videosSize += file.length();
                    videosCount++;
                    Matcher matcher = Constants.UUID_REGEXP.matcher(file.getName());
                    if (matcher.find()) {
                        String trackIdFormFile = matcher.group(1);
                        if (videosCountPerTrackId.containsKey(trackIdFormFile)) {
                            videosCountPerTrackId.put(trackIdFormFile,
                                    videosCountPerTrackId.get(trackIdFormFile) + 1);
                        } else {
                            videosCountPerTrackId.put(trackIdFormFile, 1);
                        }

                        if (videosSizePerTrackId.containsKey(trackIdFormFile)) {
                            videosSizePerTrackId.put(trackIdFormFile,
                                    videosSizePerTrackId.get(trackIdFormFile) + file.length());
                        } else {
                            videosSizePerTrackId.put(trackIdFormFile, file.length());
                        }
                    } else {
                        Logger.instance().e("Can not extract trackId form file name.");
                    }
                }
            }
        }
    }

    /**
     * Hands the binder the map objects themselves, not new maps.
     */
    private synchronized void updateBinder() {
        statusBinder.setTotalVideosCount(videosCount);
        statusBinder.setTotalVideosSize(videosSize);
        statusBinder.setVideosCountPerTrackId(videosCountPerTrackId);
        statusBinder.setVideosSizePerTrackId(videosSizePerTrackId);
    }

    /**
     * START_REDELIVER_INTENT asks the system to recreate the service and redeliver the last intent
     * if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == scanner) {
            scanner = new ScanAndSendVideoThread();
            scanner.start();
        } else {
            scanner.pause(intent.getBooleanExtra(PAUSE, true));
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // safeStop only clears the running flag. The thread exits at its next loop check, which
        // can come after a sleep of up to WAITING_FILE plus TICK.
        super.onDestroy();
        if (null != scanner) {
            scanner.safeStop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return statusBinder;
    }

    @Override
    public void onMessage(String message) {
        // Called by the network layer with each raw server reply. Only the "video_file_handshake"
        // and "video_file_transfer" commands change state; any other command only resets position
        // and size.
        VideoFileAnswer answer = JsonParser.parseVideoFileAnswer(message);
        Logger.instance().d("Returned answer: " + answer);

        position = -1;
        size = -1;

        if ("video_file_handshake".equals(answer.getCmd())) {
            switch (answer.getCode()) {
                case 206:
                    //206 - next part. Get position and size.
                    position = answer.getPosition();
                    size = answer.getSize();
                    // For example, a 206 with size 0 leads to a whole-file transfer (SEND_FILE),
                    // while size 1024 leads to a part send from the given position.
                    if (size > 0) {
                        scanAndSendVideoThreadState = ScanAndSendVideoThreadState.SEND_PART_FILE;
                    } else {
                        scanAndSendVideoThreadState = ScanAndSendVideoThreadState.SEND_FILE;
                    }
                    break;
                case 302:
                    //302 - skip. File is already on server.
                    scanAndSendVideoThreadState = ScanAndSendVideoThreadState.DELETE_FILE;
                    break;

                case 424:
                    //424 - Invalid values for video (file name or payload_size) - cancellation
                    scanAndSendVideoThreadState = ScanAndSendVideoThreadState.SKIP_FILE;
                    break;
                case 428:
                    //428 - video for track is finished
                    scanAndSendVideoThreadState = ScanAndSendVideoThreadState.SKIP_FILE;
                    break;

                case 500:
                    //500 - server error, start over.
                    scanAndSendVideoThreadState = ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                    break;
                default:
                    //Some statuses are impossible here, but than - we'll wait next state.
                    scanAndSendVideoThreadState = ScanAndSendVideoThreadState.WAIT_CALLBACK;
                    break;
            }
        }

        // 202 and 302 break out of the switch and reach the DELETE_FILE assignment below. 500 sets
        // the handshake state and continues into default, which logs and returns, so the file is
        // kept. Any other code also returns, leaving the worker in WAIT_CALLBACK until its counter
        // runs out.
        if ("video_file_transfer".equals(answer.getCmd())) {
            switch (answer.getCode()) {
                case 202:
                    //202 - uploaded, delete local file.
                    scanAndSendVideoThreadState = ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                    break;
                case 302:
                    //302 - skip. File is already on server.
                    break;
                case 500:
                    //500 - start over without deleting the file.
                    scanAndSendVideoThreadState = ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                default:
                    Logger.instance().e("Error " + String.valueOf(answer.getCode()) + " "
                    + "received from server, during file is sending.");
                    return;
            }
            // Replaces the handshake state that 202 set just above.
            scanAndSendVideoThreadState = ScanAndSendVideoThreadState.DELETE_FILE;
        }
    }

    @Override
    public void onError(Exception ex) {
        Logger.instance().w(ex.getMessage());
    }

    private class ScanAndSendVideoThread extends Thread {
        private static final int TICK = 100;
        private static final int WAITING_FILE = 30000;
        private static final int SLEEP_IF_EXCEPTION = 5000;
        /**
         * 10 * 60 * 1000 / 100 = 6000 passes. Each pass ends with a TICK sleep, so the limit is
         * about ten minutes plus processing time.
         */
        private static final int WAITING_MAX_COUNTER = 10 * 60 * 1000 / TICK; //10 minutes of ticks.
        /**
         * Set from other threads through safeStop and pause, which is why both flags are volatile.
         */
        private volatile boolean running = true;
        private volatile boolean pause = false;

        private ScanAndSendVideoThread() {
            super("ScanAndSendVideoThread");
        }

        public void safeStop() {
            running = false;
        }

        public void pause(boolean newPause) {
            pause = newPause;
        }

        @Override
        public void run() {
            // Fills the binder before the first selection, which may be followed by a long
            // WAITING_FILE sleep.
            updateStatistics();

            File fileToSend = null;
            VideoPackage videoPackage = null;
            int waitingCounter = 0;
            while (true) {
                if (!running) {
                    break;
                }

                // While paused the loop neither sleeps nor touches the state, so the pending step
                // resumes unchanged when the flag clears. The running check above still lets a
                // paused thread stop.
                if (pause) {
                    continue;
                }

                try {
                    if (scanAndSendVideoThreadState != ScanAndSendVideoThreadState.WAIT_CALLBACK) {
                        waitingCounter = 0;
                    }
                    switch(scanAndSendVideoThreadState) {
                        case SCAN_AND_SEND_VIDEO_HANDSHAKE:
                            fileToSend = getFileToSend();
                            if (null == fileToSend) {
                                Logger.instance().d("No file to send, sleeping...");
                                tryToSleep(WAITING_FILE);
                                break;
                            }

                            Logger.instance().d("File to send: " + fileToSend.getAbsolutePath()
                                    + " (size " + fileToSend.length() + ")");
                            // The file name must yield a track id from UUID_REGEXP and a creation
                            // time from DATE_REGEXP parsed with FILENAME_DATE_FORMAT. Otherwise an
                            // exception is thrown before any marker is written, and the state
                            // stays at handshake.
                            Matcher matcher = Constants.UUID_REGEXP.matcher(fileToSend.getName());
                            if (matcher.find()) {
                                String trackId = matcher.group(1);

                                matcher = Constants.DATE_REGEXP.matcher(fileToSend.getName());
                                if (matcher.find()) {
                                    long createTs = Constants.FILENAME_DATE_FORMAT
                                            .parse(matcher.group(1)).getTime();

                                    // The package carries the token, track id, name, byte length,
                                    // creation time parsed from the name, and NetUtils' default
                                    // algorithm with the hash it computes for the file.
                                    videoPackage = new VideoPackage(getToken(),
                                            trackId,
                                            fileToSend.getName(),
                                            fileToSend.length(),
                                            createTs,
                                            NetUtils.getDefaultAlgorithm(),
                                            NetUtils.getDefaultHash(fileToSend)
                                    );

                                    // A file that already has ".fileToSend" or ".sending_anyway"
                                    // ends up with only ".sending_anyway". Any other file gets
                                    // ".send". createNewFile leaves an existing marker in place.
                                    if (new File(fileToSend + ".fileToSend").exists()
                                            || new File(fileToSend + ".sending_anyway").exists()) {
                                        new File(fileToSend + ".fileToSend").delete();
                                        new File(fileToSend + ".sending_anyway").createNewFile();
                                    } else {
                                        new File(fileToSend + ".send").createNewFile();
                                    }

                                    // The answer arrives later through onMessage. Until then the
                                    // thread waits in WAIT_CALLBACK, set before the send so an early
                                    // answer is not overwritten.
                                    scanAndSendVideoThreadState = ScanAndSendVideoThreadState.WAIT_CALLBACK;
                                    NULECProvider.sendVideoPackage(
                                            ScanAndSendVideoService.this,
                                            videoPackage, fileToSend);
                                } else {
                                    throw new FileSendException("Can't parse date from file "
                                            + "name: " + fileToSend.getName());
                                }
                            } else {
                                throw new FileSendException("Can't parse UUID from file "
                                + "name: " + fileToSend.getName());
                            }

                            break;

                        case SEND_PART_FILE:
                            // fileToSend and videoPackage are locals of run() that are set only in
                            // the handshake case. A 206 that arrives before any handshake in this
                            // thread therefore lands here with nulls and restarts.
                            if (null == fileToSend || null == videoPackage) {
                                //FIXME handle error.
                                scanAndSendVideoThreadState =
                                        ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                                break;
                            }

                            scanAndSendVideoThreadState = ScanAndSendVideoThreadState.WAIT_CALLBACK;

                            // Sends the range from the last 206 answer and passes the binder for
                            // progress updates.
                            NULECProvider.sendVideoFile(ScanAndSendVideoService.this,
                                    fileToSend,
                                    position,
                                    size,
                                    statusBinder);

                            break;

                        case SEND_FILE:
                            if (null == fileToSend || null == videoPackage) {
                                //FIXME handle error.
                                scanAndSendVideoThreadState =
                                        ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                                break;
                            }

                            // Reuses the handshake package for the whole-file transfer, switching
                            // its command and regenerating its num.
                            videoPackage.setCmd("video_file_transfer");
                            videoPackage.regenerateNum();

                            // Set before the send, as for SEND_PART_FILE.
                            scanAndSendVideoThreadState = ScanAndSendVideoThreadState.WAIT_CALLBACK;
                            NULECProvider.sendVideoFile(ScanAndSendVideoService.this,
                                    videoPackage,
                                    fileToSend,
                                    statusBinder);
                            break;

                        case DELETE_FILE:
                            // Reached after a handshake 302 or a transfer 202/302. A file marked
                            // ".sending_anyway" stays on disk and gets ".sended" in place of that
                            // marker. Any other file is deleted along with its ".send" marker.
                            if (null != fileToSend) {
                                //If successfully - delete actual file and it's accounts.
                                if (new File(fileToSend + ".sending_anyway").exists()) {
                                    new File(fileToSend + ".sending_anyway").delete();
                                    new File(fileToSend + ".sended").createNewFile();
                                } else {
                                    boolean deleted = fileToSend.delete();
                                    new File(fileToSend + ".send").delete();
                                    if (!deleted) {
                                        Logger.instance().e("Error deleting file!");
                                    }
                                }
                            }

                            // Clears speed and percent so the next file's progress starts from
                            // zero.
                            if (ScanAndSendVideoService.this.statusBinder != null) {
                                ScanAndSendVideoService.this.statusBinder.setConnectionSpeed(0L);
                                ScanAndSendVideoService.this.statusBinder.setFilePercent(0);
                            }

                            scanAndSendVideoThreadState =
                                    ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                            break;

                        // Runs on a 424 or 428 handshake answer: the server will never take this
                        // file, so it keeps no ".send" marker and selection passes it over.
                        case SKIP_FILE:
                            // refusedFiles lives only in memory, so a refused file becomes a
                            // candidate again after the service is recreated.
                            if (null != fileToSend) {
                                refusedFiles.add(fileToSend);
                                new File(fileToSend + ".send").delete();
                            }
                            scanAndSendVideoThreadState =
                                    ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                            break;

                        case WAIT_CALLBACK:
                            // The counter is reset on any pass in another state, so it counts
                            // only consecutive WAIT_CALLBACK passes for the current answer.
                            if (waitingCounter >= WAITING_MAX_COUNTER) {
                                Logger.instance().e("Waiting too long. Returned to Scan&Send"
                                        + " state.");
                                waitingCounter = 0;
                                scanAndSendVideoThreadState = ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                            } else {
                                waitingCounter++;
                            }
                            break;
                        default: break;
                    }
                } catch (Exception ex) {
                    Logger.instance().e(ex.getMessage());

                    // Only connection-type failures force a new handshake. Other exceptions leave
                    // the state as it was. That includes WAIT_CALLBACK when a send call itself
                    // threw after the state was set, so the worker then waits for an answer or the
                    // timeout.
                    if (ex instanceof SocketConnectionException
                            || ex instanceof WebsocketNotConnectedException
                            || ex instanceof NotSendableException) {
                        scanAndSendVideoThreadState =
                                ScanAndSendVideoThreadState.SCAN_AND_SEND_VIDEO_HANDSHAKE;
                    }
                    // Drops the ".send" marker of the current file on any exception, so the "send"
                    // tier does not pick it first on the next selection.
                    new File(fileToSend + ".send").delete();
                    tryToSleep(SLEEP_IF_EXCEPTION);
                }
                // Every pass ends with this sleep, which limits the loop rate and paces the
                // WAIT_CALLBACK counter.
                tryToSleep(TICK);
            }
        }

        /**
         * An interrupt only cuts the sleep short and is printed. It does not end the loop; only
         * the running flag does.
         */
        private void tryToSleep(long millis) {
            try {
                sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * State machine states.
     */
    private enum ScanAndSendVideoThreadState {
        /**
         * SCAN_AND_SEND_VIDEO_HANDSHAKE selects and announces a file, the two send states upload
         * it, and DELETE_FILE or SKIP_FILE finish it. WAIT_CALLBACK idles until onMessage or the
         * timeout picks the next state.
         */
        SCAN_AND_SEND_VIDEO_HANDSHAKE, SEND_PART_FILE,
        SEND_FILE, DELETE_FILE, SKIP_FILE, WAIT_CALLBACK
    }
}
