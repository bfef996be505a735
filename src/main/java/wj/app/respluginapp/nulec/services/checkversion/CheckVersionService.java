/*
 * Runs in the background: it lists the installed launcher apps whose package name contains a fixed
 * prefix, then starts a worker thread that asks a remote server for updates every hour. Until a
 * non-empty app list is received, each pass also asks for the list of available apps. Answers
 * become broadcasts that describe updates, or apps marked for auto-install that are not yet
 * installed. Static methods let other code download either set into an external-storage folder,
 * cancel the downloads or force a recheck, and progress summed over all files is broadcast. Almost
 * all state is static and reached through the last created instance, so the static calls depend on
 * the service having been created.
 */
package wj.app.respluginapp.nulec.services.checkversion;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.CheckVersionAnswer;
import ru.pelnorex.netlib.model.incoming.GetAppsAnswer;
import ru.pelnorex.netlib.model.incoming.Url;
import ru.pelnorex.netlib.model.outgoing.Application;
import ru.pelnorex.netlib.model.outgoing.CheckVersionPackage;
import ru.pelnorex.netlib.tools.DownloadTask;
import ru.pelnorex.netlib.tools.DownloadTask.DownloadTaskState;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;

public class CheckVersionService extends Service implements HttpsListener<BaseAnswer>, DownloadTask.DownloadTaskListener {
    /**
     * Matched with contains(), so any package name holding this text counts, not only those that
     * start with it.
     */
    private static final String OUR_APPS= "wj.app";
    /**
     * Folder under the external storage root where downloads are saved; reset() deletes the files
     * in it.
     */
    public static final String UPDATES_PATH = "/WayJournal/Updates";

    /**
     * URLs from the last successful version answer; download_updates fetches each non-null one.
     */
    private static List<Url> appUpdateList;
    /**
     * Apps from the last successful app-list answer; download_apps reads it.
     */
    private static List<Url> appAvailableList;
    /**
     * Last created instance, used by the static entry points; it is null until onCreate runs.
     */
    private static CheckVersionService self;

    /**
     * Set by reCheckAppsVersion; when true, an empty or unsuccessful version answer still
     * broadcasts NO_UPDATES.
     */
    private static boolean fullInfo = false;
    private static boolean isConnected = true;
    /**
     * Set to true once the background scan finishes; checkAppsVersion waits for it so the version
     * request carries the installed list.
     */
    private static boolean isScanAppsnListComplete = false;
    /**
     * Latched by isAllUpdatesDownloaded so DOWNLOAD_COMPLETE goes out at most once per batch;
     * reset() clears it.
     */
    private static boolean isDownloadComplete = false;
    /**
     * Set by cancelAll and cleared by the next download call; while it is set, no completion
     * broadcast is sent.
     */
    private static boolean isDownloadCancel = false;

    /**
     * Keyed by download URL; a null value means the file is queued but no state has been reported
     * yet. Only URLs registered here receive state from the complete and error callbacks.
     */
    private static Map<String, DownloadTaskState> mapUpdates = new HashMap<String, DownloadTaskState>();
    /**
     * Tasks started by download(), kept so cancelAll can cancel them.
     */
    private static List<DownloadTask> listUpdates = new ArrayList<DownloadTask>();

    /**
     * Parses server timestamps; outputFormat re-renders them with a two-digit year and no seconds.
     */
    private static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    private CheckVersionThread giver;

    /**
     * Result of the scan; it is sent with each version check and used to skip apps that are
     * already installed.
     */
    private List<Application> appInstalledList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // self is set before anything else so the static methods work as soon as the service
        // exists.
        self = this;
        // Clears any earlier download state and deletes previously downloaded files.
        reset();
        scanApplicationList();
        // The scan has only just set its flag to false, so this call starts nothing; the thread is
        // started from the scan's onPostExecute.
        checkAppsVersion();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is restarted with the last intent; the intent itself
        // is ignored here.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Only clears the loop flag, so a sleeping thread exits after its current sleep.
        performStop();
        super.onDestroy();
    }

    @Override
    public void onMessage(BaseAnswer result) {

        Intent intent = null;

        if(result instanceof CheckVersionAnswer) {
            CheckVersionAnswer versionAnswer = (CheckVersionAnswer)result;
            // Only code 200 with at least one URL counts as updates found; anything else goes to
            // the else branch.
            if (versionAnswer != null && versionAnswer.getCode() == 200 && versionAnswer.getUrls().size() > 0) {
                appUpdateList = versionAnswer.getUrls();
                String mess = "";
                for (Url url : appUpdateList) {
                    if (url != null) {
                        // Per update the text is: name on its own line, then " (<version label>:
                        // 1.2, <date label>: <date>)" and the description. The date part is left
                        // out when there is none.
                        mess += "\n" + url.getName() + "\n";
                        mess += " (" + getResources().getText(R.string.version) + ": " + url.getVersionName();
                        String date = null;
                        String out = "";
                        if (url.getDateTime() != null) date = url.getDateTime();
                        if (date != null) {
                            try {
                                // A parse failure leaves out empty, so the date part is simply
                                // omitted.
                                Date result_date = inputFormat.parse(date);
                                out = outputFormat.format(result_date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        if (out != null && out.trim().length() > 0) {
                            mess += ", " + getResources().getText(R.string.date_release) + ": " + out;
                            mess += ")";
                        } else {
                            mess += ")";
                        }

                        mess += "\n " + url.getDescription() + "\n";
                    }
                }
                intent = new Intent("wj.app.main.AVAILABLE_UPDATES");
                intent.putExtra("COUNT_UPDATES", versionAnswer.getUrls().size());
                intent.putExtra("DESCRIPTION_UPDATES", mess);
            } else {
                // проверка проходит успешно, но список обновлении пустой
                // данное событие не нуженм ожно уведомить об этом пользователя отдельно
                // если он запустил обновление вручную
                if(fullInfo) intent = new Intent("wj.app.main.NO_UPDATES");
            }
        } else if (result instanceof GetAppsAnswer) {
            GetAppsAnswer appsAnswer = (GetAppsAnswer)result;
            if (appsAnswer != null && appsAnswer.getCode() == 200 && appsAnswer.getApps().size() > 0) {
                int countToInstall = 0;
                appAvailableList = appsAnswer.getApps();
                // A successful, non-empty list stops later ticks from requesting the app list
                // again.
                giver.setFirstRun(false);
                String mess = "";
                for (Url url : appAvailableList) {
                    // This one package name is replaced before the installed check; the Url object
                    // is modified, so download_apps sees the replacement as well.
                    if(url.getApplication().equals("wj.app.navigator")) url.setApplication("net.osmand");

                    // Counts only auto-install apps that are missing from the scanned list.
                    if (url != null && url.autoInstall() && !containInInstallingApps(url.getApplication())) {
                        countToInstall++;
                        mess += "\n" + url.getName() + "\n";
                        mess += " (" + getResources().getText(R.string.version) + ": " + url.getVersionName() + ")";
                    }
                }
                // When every auto-install app is already present, nothing is broadcast.
                if(countToInstall > 0) {
                    intent = new Intent("wj.app.main.APPS");
                    intent.putExtra("COUNT_APPS", countToInstall);
                    intent.putExtra("DESCRIPTION_APPS", mess);
                }
            }
        }
        if(intent != null) sendBroadcast(intent);
    }

    @Override
    public void onError(Exception error) {}

    @Override
    public void onDownloadTaskComplete(DownloadTaskState result) {
        Logger.instance().d("Download update: " + result.getNameFile() + " downloaded");
        // Results whose URL is not in mapUpdates, for example from a batch that reset() cleared,
        // are dropped.
        if(mapUpdates == null || result == null ||! mapUpdates.containsKey(result.getUrl())) return;
        updateState(result);
    }

    @Override
    public void onDownloadTaskCancel(DownloadTaskState result) {
        // Only logs; the map entry keeps its last reported state.
        Logger.instance().d("Download update: " + result.getNameFile()+ " canceled");
    }

    @Override
    public void onDownloadTaskError(DownloadTaskState result) {
        Logger.instance().d("Download update: error downloading " + result.getNameFile());
        if(mapUpdates == null || result == null ||! mapUpdates.containsKey(result.getUrl())) return;
        updateState(result);
    }

    @Override
    public void onProgressUpdate(DownloadTaskState result) {
         // Not filtered here; updateState writes only known URLs but still broadcasts the totals.
         updateState(result);
    }

    /**
     * Exact match against the scanned packages; returns false while the scan is missing or empty.
     */
    private boolean containInInstallingApps(String namePackage) {
        boolean res = false;
        if(appInstalledList != null && appInstalledList.size() > 0) {
            for (Application app : appInstalledList) {
                if(app != null && app.getAppPackageName() != null && app.getAppPackageName().trim().length() > 0 && app.getAppPackageName().equals(namePackage)) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    private void performStop() {
        if(giver != null) giver.safeStop();
    }

    public static boolean isConnected() {
        return isConnected;
    }

    /**
     * Stores the new state, then broadcasts summed totals. Example: files of 100 and 50 bytes, the
     * first done and the second at 20, give total 150 and current 120. Entries that are still null
     * add 0, so the total grows as downloads start reporting.
     */
    private synchronized void updateState(DownloadTaskState result) {

            if(mapUpdates != null && mapUpdates.containsKey(result.getUrl())) {
                mapUpdates.put(result.getUrl(), result);
            }

            long total = getTotalSize();
            long current = getCurrentSize();
            Intent intent = new Intent("wj.app.main.DOWNLOAD_APP");
            intent.putExtra("DOWNLOAD_APP_COUNT", total);
            intent.putExtra("DOWNLOAD_APP_CUR", current);
            sendBroadcast(intent);

            // Sent once per batch because isAllUpdatesDownloaded latches isDownloadComplete, and
            // never after a cancel.
            if (!isDownloadComplete && !isDownloadCancel && isAllUpdatesDownloaded()) {
                intent = new Intent("wj.app.main.DOWNLOAD_COMPLETE");
                sendBroadcast(intent);
            }
    }

    /**
     * Null entries, meaning queued but not yet reported, contribute 0.
     */
    private long getTotalSize() {
        long total = 0;
        for (Map.Entry<String, DownloadTaskState> entry : mapUpdates.entrySet()) {
            if(entry.getValue() != null) total += entry.getValue().getTotal();
        }
        return total;
    }

    private long getCurrentSize() {
        long current = 0;
        for (Map.Entry<String, DownloadTaskState> entry : mapUpdates.entrySet()) {
            if(entry.getValue() != null) current += entry.getValue().getCurrent();
        }
        return current;
    }

    public static boolean isScanAppsnListComplete() {
        return isScanAppsnListComplete;
    }

    /**
     * True when the current download has written a file of this name in full.
     */
    public synchronized static boolean isDownloaded(String nameFile) {
        // Compares file names, not URLs, so a completed file from any URL with that name matches.
        for (DownloadTaskState state : mapUpdates.values()) {
            if (state != null && state.getCode() == DownloadTaskState.COMPLETE && state.getNameFile().equals(nameFile)) return true;
        }
        return false;
    }

    /**
     * Every entry must be non-null with current equal to total and a code other than 1; an empty
     * map counts as not done. Example: total 100, current 100 and code 1 still gives false.
     */
    private synchronized boolean isAllUpdatesDownloaded() {
        boolean result = true;
        if(mapUpdates != null && mapUpdates.size() > 0) {
            for (Map.Entry<String, DownloadTaskState> entry : mapUpdates.entrySet()) {
                if(entry.getValue() == null || (entry.getValue().getTotal() != entry.getValue().getCurrent() || entry.getValue().getCode() == 1)) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }

        if(result) isDownloadComplete = true;

        return result;
    }

    public void checkAppsVersion() {
        // Starts a thread only after the scan is done and when no live thread exists; the scan's
        // onPostExecute takes this path.
        if(isConnected() && isScanAppsnListComplete() && (giver == null || ! giver.isAlive())) {
            startCheckVersionThread();
        }
    }

    /**
     * Does nothing before onCreate. Unlike checkAppsVersion, it does not wait for the scan.
     */
    public static void reCheckAppsVersion(boolean full) {
        fullInfo = full;
        if(self != null) {
            self.performStop();
            if(self.giver != null) {
                // Interrupting wakes the thread from its sleep; with running already false it
                // leaves its loop.
                self.giver.interrupt();
                self.giver = null;
            }

            // The new thread starts with firstRun true, so it requests the app list again and
            // checks immediately.
            self.startCheckVersionThread();
        }
    }

    private void startCheckVersionThread() {
        if(giver == null || !giver.isAlive()) {
            Logger.instance().i("Start check version.");
            giver = new CheckVersionThread();
            giver.start();
        }
    }

    /**
     * Finds ACTION_MAIN activities off the main thread, keeps those whose package contains
     * OUR_APPS and records their versionCode. A package with several such activities is added once
     * per activity.
     */
    private void scanApplicationList() {
        isScanAppsnListComplete = false;
        final CheckVersionService service = this;
        new AsyncTask<Void, Void, List<Application>>() {
            @Override
            protected List<Application> doInBackground(Void... params) {
                List<Application> ai = new ArrayList<Application>();

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

                List<ResolveInfo> list = null;

                if(getPackageManager() != null)
                    list = getPackageManager().queryIntentActivities(mainIntent, 0);

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        ResolveInfo info = list.get(i);
                        ActivityInfo activityInfo = info.activityInfo;

                        if (activityInfo != null && activityInfo.packageName != null && activityInfo.packageName.contains(OUR_APPS)) {
                            Logger.instance().d("ApplicationList: i: " + i + "; activityInfo: " + activityInfo);
                               try {
                                    Application application = new Application(activityInfo.packageName,
                                       getPackageManager().getPackageInfo(activityInfo.packageName, 0).versionCode);
                                    ai.add(application);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                return ai;
            }

            @Override
            protected void onPostExecute(List<Application> result) {
                // Runs on the main thread, so the list and flag are set before checkAppsVersion
                // reads them.
                appInstalledList = result;
                isScanAppsnListComplete = true;
                service.checkAppsVersion();
            }
        }.execute();
    }

    /**
     * Needs self to be non-null. reset() deletes earlier files and clears state before each URL is
     * registered with a null state. The filter matches the one used to count apps in onMessage.
     */
    public synchronized static void download_apps() {
        isDownloadCancel = false;
        List<String> apps = null;
        if(appAvailableList != null && mapUpdates != null && appAvailableList.size() > 0) {
            reset();
            apps = new ArrayList<String>();
            for (Url url : appAvailableList) {
                if(url != null && url.autoInstall() && !self.containInInstallingApps(url.getApplication())) {
                    apps.add(url.getUrl());
                    mapUpdates.put(url.getUrl(), null);
                }
            }
        }
        // Downloads start only when at least one app qualified.
        if(apps != null && apps.size() > 0) self.download(apps);
    }

    public synchronized static void download_updates() {
        isDownloadCancel = false;
        List<String> updates = null;
        if(appUpdateList != null && mapUpdates != null && appUpdateList.size() > 0) {
            // Clears the previous batch before registering every non-null update URL.
            reset();
            updates = new ArrayList<String>();
            for (Url url : appUpdateList) {
                if (url != null) {
                    updates.add(url.getUrl());
                    mapUpdates.put(url.getUrl(), null);
                }
            }
        }
        if(updates != null && updates.size() > 0) self.download(updates);
    }

    public synchronized static void cancelAll() {
        // Set before cancelling, so a late callback cannot trigger DOWNLOAD_COMPLETE.
        isDownloadCancel = true;
        if(listUpdates != null && listUpdates.size() > 0) {
            for (DownloadTask dt : listUpdates) {
                if(dt != null) dt.cancel();
            }
        }
        // Clears the maps and deletes the files already in the updates folder.
        reset();
    }

    /**
     * Creates the folder if needed and starts one task per URL. The file name is the text after
     * the last '/', so "a/b/c.apk" is saved as c.apk.
     */
    private void download(List<String> list) {
        Logger.instance().d("Download update (download): " + list.size());
        if(list != null && list.size() > 0) {
            String path = Environment.getExternalStorageDirectory().getPath() + UPDATES_PATH;
            File file = new File(path);
            file.mkdirs();
            for (String url : list) {
                String file_url = url;

                int start = file_url.lastIndexOf('/');
                int end = file_url.length();

                String fileName = file_url.substring(start + 1, end);

                DownloadTask downloadTask = new DownloadTask(this);
                listUpdates.add(downloadTask);
                downloadTask.execute(file_url, file + "/" + fileName);
            }
        }
    }

    private static void reset() {
        // Must be cleared so the next batch can send its own completion broadcast.
        isDownloadComplete = false;
        mapUpdates.clear();
        listUpdates.clear();
        clearUpdates();
    }

    /**
     * Deletes only the folder's direct entries in the background; File.delete does not remove a
     * non-empty subfolder.
     */
    private static void clearUpdates() {
        (new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                String path = Environment.getExternalStorageDirectory().getPath() + UPDATES_PATH;
                Logger.instance().d("Download update (clear files): Path: " + path);
                File file = new File(path);
                if (file.exists()) {
                    File[] list_files = file.listFiles();
                    if (list_files != null && list_files.length > 0) {
                        Logger.instance().d("Download update (clear files): " + list_files.length);
                        for (File cur_file : list_files) {
                            Logger.instance().d("Download update (clear): " + cur_file.getName());
                            if(cur_file != null) {
                                try {
                                    cur_file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                return null;
            }
        }).execute();
    }

    /**
     * Repeats the requests on its own thread and sleeps TICK between passes; safeStop and
     * interrupt together end it.
     */
    private class CheckVersionThread extends Thread {
        private static final int TICK = 1000 * 60 * 60; // час

        private boolean running = true;
        /**
         * While true, each pass also requests the app list; onMessage clears it after the first
         * non-empty successful answer.
         */
        private boolean firstRun = true;

        private CheckVersionThread() {
            super("CheckVersionThread");
        }

        public void setFirstRun(boolean firstRun) {
            this.firstRun = firstRun;
        }

        public void safeStop() {
            running = false;
        }

        @Override
        public void run() {

            // Each pass sends its requests and then sleeps; a cleared flag is seen only after the
            // sleep ends or is interrupted.
            while (running) {
                if(firstRun) {
                    Logger.instance().i("UPDATER: Start get list apps.");
                    // Passes the service both as context and as the listener whose onMessage
                    // receives the answer.
                    NULECProvider.requestApps(CheckVersionService.this, CheckVersionService.this);
                }
                Logger.instance().i("UPDATER: Start check version.");
                // Sends the user's track id together with the scanned installed list.
                NULECProvider.checkVersion(CheckVersionService.this, CheckVersionService.this, new CheckVersionPackage(NULECProvider.getUserController().getTrackId(), appInstalledList));

                try {
                    Thread.sleep(TICK);
                } catch (InterruptedException e) {
                    // After an interrupt the loop re-checks running; if it is still true, the next
                    // pass runs immediately.
                    e.printStackTrace();
                }
            }
        }
    }
}
