/*
 * Fetches the server's list of road files and downloads each one that is missing or whose stored
 * version differs into a storage directory, resuming partial downloads, unpacking .xz files and
 * recording each file's version. Construction starts two threads at once: one pushes totalSize and
 * currentSize to SyncState and the observers every three seconds, and a worker runs the whole
 * sync. Both threads share the counters and the kill and stopUpdates flags. Stop sets those flags,
 * which ends the progress loop and any read loop in progress, marks the roads state complete or
 * stopped, and broadcasts a new-content intent. Decompression reports back through the
 * DecompressListener callbacks, which set decompressFailed for the worker to read.
 */
package wj.app.respluginapp.sync.jobs.navigator;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONObject;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.HttpsConnection;
import ru.pelnorex.netlib.model.incoming.Road;
import ru.pelnorex.netlib.model.incoming.RoadsAnswer;
import ru.pelnorex.netlib.tools.DownloadTask;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.Utils;
import wj.app.respluginapp.sync.ArchivesState;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.ui.SyncFragment;

public class SyncRoadsJob extends Observable implements Utils.DecompressListener {

    /**
     * The file being written for the current road; it is reopened for each download and closed
     * before the next one or on kill.
     */
    private RandomAccessFile output;
    /**
     * Bytes expected for the whole sync: the sum of all road sizes, or the value given to the
     * second constructor.
     */
    private long totalSize;
    /**
     * Bytes counted so far, including resumed bytes and the sizes of up-to-date files when the
     * total was summed here.
     */
    private long currentSize;
    /**
     * Set by Stop and checked after every chunk written, so a stop ends the current download at
     * the next read.
     */
    private boolean kill;
    /**
     * When true, totalSize came from the caller, and the summing, the up-to-date reduction and the
     * up-to-date increments below are all skipped.
     */
    private boolean overrideTotal;
    private boolean stopUpdates;
    /**
     * Reset before each unpack and set by onDecompressError; the worker reads it once decompressXz
     * returns.
     */
    private boolean decompressFailed;
    private FragmentActivity ui;


    /**
     * Starts both threads before returning, so the caller gets a job that is already running.
     */
    public SyncRoadsJob(Activity activity) {
        totalSize = 0;
        currentSize = 0;
        kill = false;
        overrideTotal = false;
        stopUpdates = false;
        ui = (FragmentActivity) activity;
        startTask();
    }

    /**
     * Uses the given total as is. For example, with 500 MB passed in, the space check requires the
     * full 500 MB even if every road is already up to date.
     */
    public SyncRoadsJob(Activity activity, long _totalSize) {
        totalSize = 0;
        currentSize = 0;
        kill = false;
        overrideTotal = false;
        stopUpdates = false;
        ui = (FragmentActivity) activity;
        totalSize = _totalSize;
        overrideTotal = true;
        startTask();
    }

    private void startTask() {
        //обновить UI
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until Stop sets stopUpdates; a stop can take up to one three-second sleep
                // to end this loop.
                while (!stopUpdates) {
                    updateUI();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        //основной поток
        new Thread(new Runnable() {
            @Override
            public void run() {

                RoadsAnswer roadsAnswer = null;
                try {
                    // Any exception from the request ends the job with an error message before
                    // anything is written.
                    roadsAnswer = Api.instance(ui, null).getRoads();
                } catch (Exception e) {
                    showError(R.string.sync_roads_error_message);
                    Stop(false);
                    return;
                }

                if (roadsAnswer != null) {
                    if (roadsAnswer.getCode() == 200) {

                        // When the answer is 200 but holds no file list, the job stops with an
                        // error.
                        if (roadsAnswer.getFiles() != null) {

                            ArrayList<Road> mRoads = roadsAnswer.getFiles();
                            File downloadCacheDir = null;

                            try {
                                // If the storage service throws, downloadCacheDir stays null and
                                // the job later stops without a message. If only createNewFile
                                // fails, the directory is still used.
                                downloadCacheDir = new File(StorageService.getDirectoryToAddMapFile("RU-gh", "roads.flag"));
                                // Writes a roads.flag marker in the directory; createNewFile just
                                // returns false when it already exists.
                                new File(downloadCacheDir, "roads.flag").createNewFile();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            //посчитать общий размер
                            if (!overrideTotal) {
                                // For example, roads of 10, 20 and 30 MB give totalSize 60 MB.
                                for (Road road : mRoads) {
                                    totalSize += road.getSize();
                                }
                            }

                            if ((downloadCacheDir != null) && (downloadCacheDir.canWrite())) {
                                // The check is against what is still to come: a road already at
                                // the server's version takes no more room.
                                long missingSize = totalSize;
                                if (!overrideTotal) {
                                    for (Road road : mRoads) {
                                        // Continuing the example, if the 20 MB road already has
                                        // the server's version stored, missingSize drops to 40 MB.
                                        if (NULECProvider.getUserController().getPreferenceController().getFileVersion(new File(downloadCacheDir, road.getFile_name()).getAbsolutePath()) == road.getVersion()) {
                                            missingSize -= road.getSize();
                                        }
                                    }
                                }
                                if (downloadCacheDir.getUsableSpace() < missingSize) {
                                    Stop(false);
                                    showError(R.string.no_space);
                                    return;
                                }
                                updateUI();
                                for (Road road : mRoads) {
                                    // Set for every road, because unpacking the previous road may
                                    // have switched the phase to decompression.
                                    SyncState.getRoadsState().setPhase(ArchivesState.Phase.download);

                                    String fileID = road.getFile_name();
                                    String fileURL = road.getUrl();

                                    File currentFile = new File(downloadCacheDir, fileID);
                                    Logger.instance().d("SyncRoads: " + fileID);

                                    // All three names derived from the server's file name must
                                    // resolve under the cache directory; otherwise the road is
                                    // skipped. Its size stays in totalSize but is never added to
                                    // currentSize.
                                    if (!isInsideDirectory(downloadCacheDir, currentFile)
                                            || !isInsideDirectory(downloadCacheDir, new File(downloadCacheDir, fileID + ".tmp"))
                                            || !isInsideDirectory(downloadCacheDir, new File(downloadCacheDir, fileID + ".zdl"))) {
                                        Logger.instance().d("SyncRoads: invalid file name " + fileID);
                                        continue;
                                    }

                                    if (fileURL == null || fileURL.isEmpty()) {
                                        Logger.instance().d("SyncRoads: no URL for " + fileID);
                                        continue;
                                    }

                                    int expectedFileVersion;
                                    // The stored version is keyed by the file's absolute path, the
                                    // same key setFileVersion uses after a successful download.
                                    expectedFileVersion = (int) NULECProvider.getUserController().getPreferenceController().getFileVersion(currentFile.getAbsolutePath());

                                    boolean downloadSuccess = true;

                                    // Any difference triggers a download, whether the stored
                                    // version is older, newer or absent.
                                    if (expectedFileVersion != road.getVersion()) {
                                        Logger.instance().d("SyncRoads: downloading " + fileID);
                                        // The .tmp file collects the data until it is complete;
                                        // the .zdl file holds resume state as a JSON line with an
                                        // If-Range value.
                                        String tmpFileName = downloadCacheDir + "/" + fileID + ".tmp";
                                        String statusFileName = downloadCacheDir + "/" + fileID + ".zdl";

                                        File fileToWrite = new File(tmpFileName);
                                        File fileState = new File(statusFileName);

                                        long downloadedBytes = 0;
                                        String eTag = "";

                                        try {
                                            // A resume happens only when both files exist; the
                                            // resume offset is then the current length of the .tmp
                                            // file.
                                            if (fileState.exists() && fileToWrite.exists()) {
                                                BufferedReader br = new BufferedReader(new FileReader(fileState));
                                                JSONObject metaObject = new JSONObject(br.readLine());

                                                eTag = metaObject.getString("If-Range");
                                                downloadedBytes = fileToWrite.length();
                                                br.close();
                                            }

                                            java.net.URL filedownloadUrl = new java.net.URL(fileURL);
                                            HttpURLConnection connection = (HttpURLConnection) filedownloadUrl.openConnection();
                                            // For example, 4096 bytes already on disk sends
                                            // "Range: bytes=4096-". With nothing on disk, no Range
                                            // is sent and the whole file is requested.
                                            if (downloadedBytes > 0)
                                                connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                                            // If-Range carries the ETag or Last-Modified value
                                            // saved last time, so the server sends a partial body
                                            // only if the file has not changed.
                                            connection.setRequestProperty("If-Range", eTag);
                                            connection.setRequestProperty("User-Agent", HttpsConnection.getUserAgent());
                                            connection.connect();

                                            // The value the server now reports is kept, so any
                                            // status saved later refers to this response.
                                            eTag = connection.getHeaderField("ETag");
                                            if (eTag == null || eTag.equals("")) {
                                                eTag = connection.getHeaderField("Last-Modified");
                                            }

                                            // Any 2xx code is accepted; everything else fails this
                                            // road without writing.
                                            if (connection.getResponseCode() / 100 == 2) {
                                                // might be -1: server did not report the length
                                                int lenghtOfFile = connection.getContentLength();
                                                Logger.instance().d("SyncRoads: actual file size: " + lenghtOfFile);

                                                // download the file
                                                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                                                output = new RandomAccessFile(tmpFileName, "rw");

                                                // The old bytes are kept only on 206. On a 200 the
                                                // file is truncated and the write starts at 0.
                                                if (downloadedBytes > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                                                    currentSize += downloadedBytes;
                                                    output.seek(downloadedBytes);
                                                } else {
                                                    output.setLength(0);
                                                }

                                                byte data[] = new byte[8192];
                                                int count;

                                                // Each chunk is added to currentSize and SyncState
                                                // before it is written, so progress moves while the
                                                // file grows.
                                                while ((count = input.read(data)) != -1) {
                                                    currentSize += count;
                                                    SyncState.getRoadsState().setCurrentSize(currentSize);
                                                    output.write(data, 0, count);
                                                    // On kill, the resume state is saved and the thread
                                                    // returns at once, leaving the .tmp and .zdl files
                                                    // for a later run.
                                                    if (kill) {
                                                        output.close();
                                                        DownloadTask.saveStatus(fileState, eTag);
                                                        Logger.instance().d("SyncRoads killed");
                                                        return;
                                                    }
                                                }

                                                updateUI();

                                                output.close();
                                                input.close();

                                                //убрать временное расширение
                                                File tmpFile = new File(downloadCacheDir, fileID + ".tmp");
                                                File currFile = new File(downloadCacheDir, fileID);

                                                // renameTo returns false on failure instead of
                                                // throwing, so its result decides whether the road
                                                // counts as downloaded.
                                                if (tmpFile.renameTo(currFile)) {

                                                    // unpack xz archives
                                                    if (currFile.getName().endsWith(".xz")) {
                                                        Logger.instance().d("SyncRoads (Unpack): Start");
                                                        SyncState.getRoadsState().setPhase(ArchivesState.Phase.decompression);
                                                        // Decompression runs here, on this thread. A failure,
                                                        // reported through onDecompressError, fails the
                                                        // download, so the version is not stored and the
                                                        // road is fetched again.
                                                        decompressFailed = false;
                                                        Utils.decompressXz(currFile, SyncRoadsJob.this);
                                                        downloadSuccess = !decompressFailed;
                                                    }


                                                } else {
                                                    // the temporary file could not be renamed to its final name
                                                    downloadSuccess = false;
                                                }
                                            } else {
                                                downloadSuccess = false;
                                            }
                                            connection.disconnect();
                                        } catch (Exception e) {
                                            // Saving the status here lets a later run resume from
                                            // whatever reached the .tmp file.
                                            DownloadTask.saveStatus(fileState, eTag);
                                            SyncState.instance().setErrorMessage(e.getMessage());
                                            Logger.instance().e(e.getMessage());
                                            downloadSuccess = false;
                                        }

                                        // Only on success is the .zdl removed and the version
                                        // stored; a failed road keeps its old version and is
                                        // fetched again on the next sync.
                                        if (downloadSuccess) {
                                            Logger.instance().d("SyncRoads: " + downloadCacheDir + "/" + fileID + " downloaded");
                                            fileState.delete(); //удалить файл статуса
                                            NULECProvider.getUserController().getPreferenceController().setFileVersion(currentFile.getAbsolutePath(), road.getVersion());
                                        }
                                        else {
                                            // Marks the roads state as errored but continues with
                                            // the next road.
                                            SyncState.getRoadsState().error();
                                            Logger.instance().d("SyncRoads: error downloading " + downloadCacheDir + "/" + fileID);

                                        }

                                    } else {
                                        Logger.instance().d("SyncRoads: file " + fileID + " is up to date");
                                        //просто суммируем размер
                                        if (!overrideTotal) {
                                            // Counts a skipped file as done so the progress still
                                            // approaches totalSize; with a caller-given total,
                                            // nothing is added.
                                            currentSize += road.getSize();
                                        }
                                    }
                                }

                                updateUI();

                                // Reached whether or not some roads failed; individual failures
                                // were already recorded through error().
                                Stop(true);

                            } else {
                                // Directory missing or not writable: the job stops without showing
                                // a message.
                                Stop(false);
                            }
                        } else {
                            showError(R.string.sync_roads_error_message);
                            Stop(false);
                        }
                    } else {
                        Logger.instance().d("SyncRoads: error " + roadsAnswer.getCode());
                        showError(R.string.sync_roads_error_message);
                        Stop(false);
                    }
                } else {
                    // With no parsed answer, the last HTTP status kept by Api is logged.
                    int code = Api.instance(ui, null).getHttpStatus();
                    Logger.instance().d("SyncRoads: error " + code);
                    showError(R.string.sync_roads_error_message);
                    Stop(false);
                }
            }
        }).start();
    }


    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The separator is
     * appended so a sibling does not match: with base "/data/roads", "/data/roads2/x" is rejected
     * while "/data/roads/x" passes. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called from both the progress thread and the worker; it copies the counters into SyncState,
     * refreshes the button and notifies the observers.
     */
    private void updateUI() {
        SyncState.getRoadsState().setTotalSize(totalSize);
        SyncState.getRoadsState().setCurrentSize(currentSize);
        SyncState.instance().updateButton();
        setChanged();
        notifyObservers();
    }

    /**
     * Both threads call this path: the worker calls it at the end of a sync or on an error, and
     * outside code can call it to abort. The broadcast is sent for both outcomes.
     */
    public void Stop(boolean complete) {
        kill = true;
        stopUpdates = true;
        if (complete) {
            SyncState.getRoadsState().complete();
        } else {
            SyncState.getRoadsState().stop();
        }
        SyncState.instance().updateButton();
        updateUI();

        /////отправить сообщение о новых данных/////
        Intent intent = new Intent("wj.app.navigator.roads.NEW_CONTENT");
        ui.sendBroadcast(intent);
    }

    /**
     * Posts to the UI thread; if no fragment is attached under the tag "syncFragment", no message
     * is shown.
     */
    private void showError(final int message) {
        ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SyncFragment syncFragment = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");
                if (syncFragment != null) {
                    syncFragment.showError(R.string.error, message, 1);
                }
            }
        });
    }


    /**
     * This callback is called when the decompression is completed.
     */
    @Override
    public void onDecompressComplete(Utils.DecompressState ds) {
        Logger.instance().d("SyncRoads (Unpack): Complete");
        // Sets the unpack progress to its total so it reads as finished.
        SyncState.getRoadsState().setCurrentUnpack(SyncState.getRoadsState().getTotalUnpack());
    }

    /**
     * This callback is called during each iteration of the decompression task
     * and is used to publish all required progress updates.
     */
    @Override
    public void onDecompressProgressUpdate(Utils.DecompressState ds) {
        // Copies both the total and the current count from the decompressor on each update, so
        // unpack percentages follow the current archive.
        SyncState.getRoadsState().setTotalUnpack(ds.getTotal());
        SyncState.getRoadsState().setCurrentUnpack(ds.getCurrent());
        Logger.instance().d("SyncRoads (Unpack): Total-" + SyncState.getRoadsState().getTotalUnpack() + "; Current-" + SyncState.getRoadsState().getCurrentUnpack() + "; Percentage-" + SyncState.getRoadsState().getPercentageUnpack());
    }

    /**
     * This callback is called in case of error during decompression.
     */
    @Override
    public void onDecompressError(Utils.DecompressState ds) {
        Logger.instance().d("SyncRoads (Unpack): Error");
        decompressFailed = true;
    }
}
