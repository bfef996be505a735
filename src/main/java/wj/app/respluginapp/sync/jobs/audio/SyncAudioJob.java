/*
 * Runs one audio sync pass on background threads and reports progress through SyncState and to
 * this Observable's observers. The constructor starts two threads. A polling thread pushes the
 * byte counters every 2.75 seconds. A sync thread fetches the audio catalogue, downloads covers
 * and missing songs (resuming partial songs with HTTP Range requests), then deletes files that
 * this pass did not record. The counters, the downloads list and the kill and stopUpdates flags
 * are shared by both threads and by Stop, which ends both loops, marks the audio state complete or
 * stopped, refreshes the sync screen and broadcasts a content-change intent.
 */
package wj.app.respluginapp.sync.jobs.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONObject;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.HttpsConnection;
import ru.pelnorex.netlib.model.incoming.audio.Album;
import ru.pelnorex.netlib.model.incoming.audio.Artist;
import ru.pelnorex.netlib.model.incoming.audio.AudioAnswer;
import ru.pelnorex.netlib.model.incoming.audio.Song;
import ru.pelnorex.netlib.tools.DownloadTask;
import ru.pelnorex.netlib.tools.NameConverter;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.ui.SyncFragment;

/**
 * Observers are notified from updateUI, which is called on the polling thread and the sync thread,
 * not on the UI thread.
 */
public class SyncAudioJob extends Observable {
    private FragmentActivity ui;
    /**
     * Expected bytes for the whole pass: either the sum of every song's declared size or the fake
     * size given to the second constructor.
     */
    private long totalSize = 0;
    /**
     * Bytes counted so far. It includes existing complete files (unless overrideTotal is set),
     * resumed offsets and every chunk read from the network.
     */
    private long currentSize = 0;
    /**
     * Filled only while totalSize is being summed, so it stays 0 when a fake size is given and the
     * download log then reads "n of 0".
     */
    private int songsCount = 0;
    /**
     * Counts every song reached that has a URL and a resolved directory, whether it already
     * existed or was downloaded.
     */
    private int currentSong = 0;
    /**
     * The .tmp file of the song currently being written; it is reopened for each song.
     */
    private RandomAccessFile output;
    /**
     * Set by Stop. The sync thread checks it before each song and after each written chunk, and
     * returns at once when it is set.
     */
    private boolean kill = false;
    /**
     * When true, the summing loop is skipped and complete files already on disk add nothing to
     * currentSize.
     */
    private boolean overrideTotal = false;
    /**
     * Set by Stop; ends the polling loop after its current sleep.
     */
    private boolean stopUpdates = false;
    /**
     * Paths of covers and tracks seen in this pass. cleanOutdated keeps these files and deletes
     * other files under the user audio dirs.
     */
    private ArrayList<String> downloads;

    /**
     * Work starts inside the constructor, so creating the object begins the sync; there is no
     * separate start call.
     */
    public SyncAudioJob(Activity activity) {
        this.ui = (FragmentActivity) activity;
        downloads = new ArrayList<>();

        startTask();
    }

    /**
     * The fake size replaces the computed total, so progress is measured against this number
     * instead of the songs' declared sizes.
     */
    public SyncAudioJob(Activity activity, long fakeSize) {
        this.ui = (FragmentActivity) activity;
        downloads = new ArrayList<>();
        this.totalSize = fakeSize;
        this.overrideTotal = true;

        startTask();
    }

    private void startTask() {
        // updating UI
        Thread uiUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopUpdates) {
                    updateUI();
                    try {
                        Thread.sleep(2750);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        uiUpdateThread.start();

        // main sync task
        Thread syncTask = new Thread(new Runnable() {
            @Override
            public void run() {
                if (NULECProvider.getUserController().isAuthenticated()) {
                    Logger.instance().d("SyncAudio started");
                    AudioAnswer answer = null;
                    try {
                        // Any exception from the request shows the audio error through the sync
                        // fragment, if present, and then ends the job.
                        answer = Api.instance(ui, null).syncAudio();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ui.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SyncFragment syncFragment = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");
                                if (syncFragment != null) {
                                    syncFragment.showError(R.string.error, R.string.sync_audio_error_message, 0);
                                }
                            }
                        });
                        Stop(false);
                        return;
                    }
                    // A null answer is handled by the outer else branch as a login without
                    // authorization, which shows a dialog.
                    if (answer != null) {
                        // Any code other than 200 shows the audio error message and stops the job
                        // without downloading.
                        if (answer.getCode() == 200) {
                            // Playlists are typed as Artist lists and go through exactly the same
                            // album and song handling as artists.
                            ArrayList<ArrayList<Artist>> artistsLists = new ArrayList<ArrayList<Artist>>();
                            if (answer.getArtists() != null) {
                                artistsLists.add(answer.getArtists());
                            } else {
                                Logger.instance().d("SyncAudio: no artists");
                            }
                            if (answer.getPlaylists() != null) {
                                artistsLists.add(answer.getPlaylists());
                            } else {
                                Logger.instance().d("SyncAudio: no playlists");
                            }

                            //получить общий размер контента для UI
                            if (!SyncAudioJob.this.overrideTotal) {
                                // For example, two songs of 3,000,000 and 5,000,000 bytes give
                                // totalSize 8,000,000 and songsCount 2. This loop assumes non-null
                                // albums and song lists, unlike the download loop below.
                                for (ArrayList<Artist> artists : artistsLists) {
                                    for (Artist artist : artists) {
                                        ArrayList<Album> albums = artist.getAlbums();
                                        for (Album album : albums) {
                                            ArrayList<Song> songs = album.getAudio();
                                            for (Song song : songs) {
                                                totalSize = totalSize + song.getSize();
                                                songsCount++;
                                            }
                                        }
                                    }
                                }
                            }

                            //остановить аудио, если места не хватит
                            if (Environment.getExternalStorageDirectory().getFreeSpace() < totalSize) {
                                // Stop sets kill, so the download loop returns at its first song
                                // check. The out-of-space error is still shown afterwards.
                                Stop(false);
                                showError(R.string.no_space);
                            }
                            //синхроним
                            SyncAudioJob.this.updateUI();
                            for (ArrayList<Artist> artists : artistsLists) {
                                for (Artist artist : artists) {
                                    if (artist != null) {
                                        // An artist is processed only if its first album has at
                                        // least one song and that first song has a non-empty URL.
                                        if (artist.getAlbums().size() > 0 && artist.getAlbums().get(0).getAudio().size() > 0 &&
                                                artist.getAlbums().get(0).getAudio().get(0).getUrl() != null &&
                                                !artist.getAlbums().get(0).getAudio().get(0).getUrl().isEmpty()) {
                                            String directoryToAddTrackFile = null;
                                            try {
                                                // The directory is resolved from the artist name and
                                                // the first album's name; the result decides whether
                                                // any of this artist's albums are handled.
                                                directoryToAddTrackFile = StorageService.getDirectoryToAddTrackFile(artist.getName(), artist.getAlbums().get(0).getName(), "\\\\");
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                            if (directoryToAddTrackFile != null && new File(directoryToAddTrackFile).exists() && new File(directoryToAddTrackFile).isDirectory()) {
                                                if (artist.getCover_url() != null && !artist.getCover_url().isEmpty()) {
                                                    DownloadTask dt = new DownloadTask();
                                                    // The artist cover is written as cover.jpg in the
                                                    // parent of the first album's directory. It is
                                                    // requested every time, without an existence check,
                                                    // unlike the album covers below.
                                                    dt.execute(artist.getCover_url(), new File(directoryToAddTrackFile).getParentFile().getAbsolutePath() + "/cover.jpg");
                                                    // Recording the cover path keeps it from being
                                                    // deleted by cleanOutdated.
                                                    downloads.add(new File(directoryToAddTrackFile).getParentFile().getAbsolutePath() + "/cover.jpg");
                                                }
                                                for (Album album : artist.getAlbums()) {
                                                    if (album.getCover() != null && !album.getCover().isEmpty()) {
                                                        String coverName = null;
                                                        String fname = "cover.jpg";
                                                        try {
                                                            // The cover goes into the album's own directory,
                                                            // resolved with the file name cover.jpg.
                                                            coverName = StorageService.getDirectoryToAddTrackFile(artist.getName(), album.getName(), fname);
                                                        } catch (RemoteException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (coverName != null && !coverName.isEmpty()) {
                                                            File file = new File(coverName + "/" + fname);
                                                            // The album cover is recorded before the existence
                                                            // check, so an existing cover is kept as well as a
                                                            // new one.
                                                            downloads.add(coverName + "/" + fname);
                                                            if (file.exists()) {
                                                                Logger.instance().d("SyncAudio: file " + coverName + "/" + fname + " exists");
                                                            } else {
                                                                DownloadTask dt = new DownloadTask();
                                                                dt.execute(album.getCover(), coverName + "/" + fname);
                                                            }
                                                        } else {
                                                            // If the cover directory cannot be resolved, the
                                                            // whole album is skipped, songs included. An album
                                                            // with no cover URL still has its songs synced.
                                                            continue;
                                                        }
                                                    } else {
                                                        Logger.instance().d("SyncAudio: no cover url");
                                                    }
                                                    if (album.getAudio() != null) {
                                                        for (Song song : album.getAudio()) {
                                                            // A kill here returns without deleting outdated
                                                            // files and without calling Stop again.
                                                            if (kill) {
                                                                Logger.instance().d("SyncAudio killed");
                                                                return;
                                                            }
                                                            String fname;
                                                            fname = NameConverter.convert(song.getName());
                                                            String streamUrl = song.getUrl();
                                                            if (streamUrl != null && !streamUrl.isEmpty()) {
                                                                // The declared size is part of the file name. For
                                                                // example, a converted name "intro" with size 4096
                                                                // becomes "intro.4096.mp3", so a song whose size
                                                                // changes gets a new file, and the old one becomes
                                                                // outdated.
                                                                fname = fname + "." + song.getSize();
                                                                fname = fname + ".mp3";
                                                                String trackFile = null;
                                                                try {
                                                                    trackFile = StorageService.getDirectoryToAddTrackFile(artist.getName(), album.getName(), fname);
                                                                } catch (RemoteException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                if (trackFile != null && !trackFile.isEmpty()) {
                                                                    File file = new File(trackFile + "/" + fname);
                                                                    // A file at least as long as the declared size
                                                                    // counts as complete. Its size is added to progress,
                                                                    // and it is not downloaded again.
                                                                    if (file.exists() && (file.length() >= song.getSize())) {
                                                                        Logger.instance().d("SyncAudio: file " + trackFile + "/" + fname + " exists");
                                                                        downloads.add(trackFile + "/" + fname);

                                                                        if (!SyncAudioJob.this.overrideTotal)
                                                                            currentSize = currentSize + song.getSize();
                                                                        currentSong++;
                                                                    } else {
                                                                        // The path is recorded before downloading, so
                                                                        // cleanup keeps the finished file under this name
                                                                        // even when the download fails.
                                                                        downloads.add(trackFile + "/" + fname);
                                                                        currentSong++;
                                                                        Logger.instance().d("SyncAudio: downloading " + fname + " (" + currentSong + " of " + songsCount + ")");
                                                                        boolean error = false;
                                                                        // The .tmp file holds partial data and the .zdl file
                                                                        // holds the validator needed to resume it. Both stay
                                                                        // next to the track until the download succeeds.
                                                                        String downloadFileName = trackFile + "/" + fname + ".tmp";
                                                                        String statusFileName = trackFile + "/" + fname + ".zdl";
                                                                        File downloadFile = new File(downloadFileName);
                                                                        File statusFile = new File(statusFileName);
                                                                        long alreadyDownloaded = 0;
                                                                        String etag = "";
                                                                        try {
                                                                            // Resume data is used only when both files exist.
                                                                            // The first line of the .zdl file must be JSON with
                                                                            // an "If-Range" key, or the exception path below
                                                                            // runs.
                                                                            if (statusFile.exists() && downloadFile.exists()) {
                                                                                BufferedReader reader = new BufferedReader(new FileReader(statusFile));
                                                                                JSONObject status = new JSONObject(reader.readLine());
                                                                                etag = status.getString("If-Range");
                                                                                // The resume offset comes from the actual length of
                                                                                // the .tmp file, not from the status file.
                                                                                alreadyDownloaded = downloadFile.length();
                                                                                reader.close();
                                                                            }
                                                                            URL url = new URL(streamUrl);
                                                                            HttpURLConnection c = (HttpURLConnection) url.openConnection();
                                                                            if (alreadyDownloaded > 0) {
                                                                                // For example, 1,000,000 bytes already in .tmp gives
                                                                                // "Range: bytes=1000000-".
                                                                                c.setRequestProperty("Range", "bytes=" + alreadyDownloaded + "-");
                                                                            }
                                                                            // If-Range is sent even with no saved validator, in
                                                                            // which case its value is the empty string.
                                                                            c.setRequestProperty("If-Range", etag);
                                                                            c.setRequestProperty("User-Agent", HttpsConnection.getUserAgent());

                                                                            c.connect();
                                                                            // The validator is read from this response (ETag,
                                                                            // otherwise Last-Modified) and saved if the download
                                                                            // is killed or fails. The next run then resumes
                                                                            // against it.
                                                                            etag = c.getHeaderField("ETag");
                                                                            if (etag == null || etag.equals("")) {
                                                                                etag = c.getHeaderField("Last-Modified");
                                                                            }
                                                                            // Any 2xx code is accepted. Other codes mark an
                                                                            // error and leave the .tmp and .zdl files untouched.
                                                                            if (c.getResponseCode() / 100 == 2) {
                                                                                int lenghtOfFile = c.getContentLength();
                                                                                Logger.instance().d("SyncAudio: actual file size: " + lenghtOfFile);
                                                                                InputStream input1 = new BufferedInputStream(c.getInputStream(), 8192);
                                                                                output = new RandomAccessFile(downloadFileName, "rw");
                                                                                // Seeking happens only on 206. On a full 200
                                                                                // response the old .tmp is truncated and the file
                                                                                // is written from offset 0.
                                                                                if (alreadyDownloaded > 0 && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                                                                                    // With 1,000,000 bytes already in .tmp and a 206
                                                                                    // reply, progress jumps by 1,000,000 and writing
                                                                                    // continues at that offset.
                                                                                    currentSize = currentSize + alreadyDownloaded;
                                                                                    output.seek(alreadyDownloaded);
                                                                                } else {
                                                                                    // Truncating matters on a 200 reply: without it, a
                                                                                    // shorter new body would leave stale bytes at the
                                                                                    // end of the old .tmp.
                                                                                    output.setLength(0);
                                                                                }
                                                                                byte data[] = new byte[8192];
                                                                                while (true) {
                                                                                    int count = input1.read(data);
                                                                                    if (count == -1)
                                                                                        break;
                                                                                    // Progress grows by each chunk read, up to 8192
                                                                                    // bytes at a time, and the polling thread publishes
                                                                                    // it.
                                                                                    currentSize = currentSize + count;
                                                                                    output.write(data, 0, count);
                                                                                    // A kill during the transfer saves the validator, so
                                                                                    // the next run can resume from the current .tmp
                                                                                    // length.
                                                                                    if (kill) {
                                                                                        output.close();
                                                                                        DownloadTask.saveStatus(statusFile, etag);
                                                                                        Logger.instance().d("SyncAudio killed");
                                                                                        return;
                                                                                    }
                                                                                }
                                                                                // Publishes progress right after the last chunk,
                                                                                // without waiting for the polling thread's next
                                                                                // tick.
                                                                                updateUI();
                                                                                output.close();
                                                                                input1.close();
                                                                                File to = new File(trackFile + "/" + fname + ".tmp"),
                                                                                        from = new File(trackFile + "/" + fname);

                                                                                // The .tmp file is renamed to the final track name.
                                                                                // If the rename fails, an error is marked, and the
                                                                                // .zdl file is kept because error stays true.
                                                                                boolean res = to.renameTo(from);
                                                                                if (!res) error = true;
                                                                            } else {
                                                                                error = true;
                                                                            }
                                                                            c.disconnect();
                                                                        } catch (Exception e) {
                                                                            // On any exception the validator is saved. The .tmp
                                                                            // file is kept so that a later run resumes it.
                                                                            DownloadTask.saveStatus(statusFile, etag);
                                                                            SyncState.instance().setErrorMessage(e.getMessage());
                                                                            Logger.instance().e(e.getMessage());
                                                                            error = true;
                                                                        }
                                                                        // Only a successful download removes the status
                                                                        // file, so a later run will not try to resume a
                                                                        // finished track.
                                                                        if (!error) {
                                                                            statusFile.delete();
                                                                            Logger.instance().d("SyncAudio: " + trackFile + "/" + fname + " downloaded");
                                                                        } else {
                                                                            // A failure marks the audio state as errored, but
                                                                            // the loop goes on with the next song.
                                                                            SyncState.getAudioState().error();
                                                                            Logger.instance().d("SyncAudio: error downloading " + trackFile + "/" + fname);
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                Logger.instance().d("SyncAudio: no URL for " + fname);
                                                            }
                                                        }
                                                    } else {
                                                        Logger.instance().d("SyncAudio: no songs for album " + album.getName());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Logger.instance().d("SyncAudio: deleting outdated files");
                            try {
                                // Runs only after the whole catalogue has been walked without a
                                // kill, so the downloads list is complete by this point.
                                for (File dir : StorageService.listUserAudioDirs())
                                    cleanOutdated(dir);
                            } catch (NullPointerException e) {
                                // A NullPointerException raised while listing or cleaning is
                                // logged, and the rest of the cleanup is skipped.
                                Logger.instance().d("SyncAudio: " + e.getMessage());
                            }
                            SyncAudioJob.this.updateUI();
                            try {
                                // The final progress stays visible for 3 seconds before Stop(true)
                                // ends the polling loop and marks the sync complete.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Stop(true);
                        } else {
                            showError(R.string.sync_audio_error_message);
                            Stop(false);
                        }
                    } else {
                        // Reached when the answer is null, even though the user passed the
                        // authentication check above.
                        Logger.instance().d("SyncAudio: Login without authorization. Operation is not possible ...");
                        ui.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SyncFragment syncFragment = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");

                                // The dialog is shown only if the sync fragment is found. It uses
                                // the framework fragment manager, not the support one.
                                CustomDialogFragment cdf = new CustomDialogFragment();
                                if (syncFragment != null) {
                                    cdf.setMode(Modes.MODE_TEXT);
                                    cdf.setMessage(ui.getResources().getString(R.string.sync_audio_authorization));
                                    cdf.show(ui.getFragmentManager(), null);
                                }
                            }
                        });

                        Stop(false);
                    }
                } else {
                    Stop(false);
                }
            }
        });
        syncTask.start();
    }

    /**
     * Called from the sync thread, and through SyncState by SyncController's stop methods with
     * complete set to false. It only raises flags; any download in progress ends at its next chunk
     * or song check.
     */
    public void Stop(boolean complete) {
        stopUpdates = true;
        kill = true;
        if (complete)
            SyncState.getAudioState().complete();
        else
            SyncState.getAudioState().stop();
        // Refreshes the sync button from the new state before the fragment is redrawn.
        SyncState.instance().updateButton();

        // notify about audio content changes
        ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SyncFragment syncFragment = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");
                if (syncFragment != null) {
                    syncFragment.onStateChanged();
                }
            }
        });

        // Broadcast on every stop, complete or not, so listeners rescan the audio content even
        // after a partial sync.
        Intent intent = new Intent("wj.app.audio.audio.NEW_CONTENT");
        ui.sendBroadcast(intent);
        Logger.instance().d("SyncAudio " + intent.getAction());
    }

    /**
     * Copies the two counters into the shared audio state, then refreshes the button and notifies
     * the Observable's observers; setChanged is needed first, or notifyObservers does nothing.
     */
    private void updateUI() {
        // set audio state
        SyncState.getAudioState().setTotalSize(totalSize);
        SyncState.getAudioState().setCurrentSize(currentSize);
        // update sync button
        SyncState.instance().updateButton();
        // update fragments
        setChanged();
        notifyObservers();
    }

    /**
     * Besides showing the dialog, it sends the same content-change broadcast as Stop.
     */
    private void showError(int error) {
        ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SyncFragment syncFragment = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");
                if (syncFragment != null) {
                    syncFragment.showError(R.string.error, error, 0);
                }
            }
        });

        Intent intent = new Intent("wj.app.audio.audio.NEW_CONTENT");
        ui.sendBroadcast(intent);
        Logger.instance().d("SyncAudio " + intent.getAction());
    }

    /**
     * Walks the directory tree depth first, deleting every file that is not recorded in downloads,
     * except .zdl and tmp files.
     */
    private void cleanOutdated(File dir) {
        // listFiles returns null for a non-directory or on an I/O error. The loop below then
        // throws a NullPointerException, which the caller catches.
        File[] listDir = dir.listFiles();
        for (String down : downloads) {
            Logger.instance().d("SyncAudio: downloads " + down);
        }
        for (File file : listDir) {
            boolean skip = false;
            if (file.isDirectory()) {
                SyncAudioJob.this.cleanOutdated(file);
                // Subdirectories are cleaned first. File.delete only removes a directory that is
                // empty by then, so directories that still hold kept files stay.
                file.delete();
            } else {
                for (String download : downloads) {
                    // A file is kept as soon as one entry matches its path or its name contains
                    // ".zdl" or "tmp". If downloads is empty, the inner loop never runs, and every
                    // file is deleted, .tmp and .zdl files included.
                    if (!file.getPath().equals(download) && !file.getName().contains(".zdl") && !file.getName().contains("tmp"))
                        continue;
                    skip = true;
                }
                // For example, with downloads ["/m/a/x.100.mp3"], the file "/m/a/old.50.mp3" is
                // deleted, but "/m/a/x.100.mp3.tmp" is kept because its name contains "tmp".
                if (!skip) {
                    Logger.instance().d("SyncAudio: deleting file " + file.getAbsolutePath());
                    file.delete();
                }
            }
        }
    }
}
