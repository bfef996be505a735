/*
 * Downloads the group icons and pin-type icons listed in a remote pin-types answer into local
 * storage, writes two JSON dictionaries next to them, and reports byte progress to observers and
 * the shared sync state. Construction starts two threads at once. One republishes totalSize and
 * currentSize every 2570 ms until stopUpdates is set. The other fetches the answer, downloads each
 * group icon and then each pin icon through a ".tmp" file that is renamed into place, and finishes
 * by calling Stop. Stop sets kill and stopUpdates, which end the refresh loop and make the
 * download thread return at its next check.
 */
package wj.app.respluginapp.sync.jobs.navigator;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.exceptions.HttpConnectionException;
import ru.pelnorex.netlib.exceptions.NoInternetException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.Group;
import ru.pelnorex.netlib.model.incoming.PinType;
import ru.pelnorex.netlib.model.incoming.PinTypesAnswer;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.sync.SyncState;
import wj.app.respluginapp.ui.SyncFragment;

/**
 * Observers are notified on whichever thread calls updateUI, which is usually one of the two
 * background threads and not the UI thread.
 */
public class SyncPinTypesJob extends Observable {
    private ArrayList<String> downloads;
    /**
     * The cast fails with ClassCastException when the given Activity is not a FragmentActivity.
     * The activity is used for the Api call, for the completion broadcast and for showing errors
     * on its UI thread.
     */
    private final FragmentActivity ui;
    /**
     * Only Stop sets this flag. The download thread checks it before each group, before each pin
     * and after each chunk it reads.
     */
    private boolean kill;
    /**
     * Expected bytes. The second constructor supplies this value; otherwise it is the sum of the
     * pin sizes plus the group icon sizes that parse.
     */
    private long totalSize = 0;
    /**
     * Bytes counted as done. Each downloaded chunk adds its length. An already cached file adds
     * its advertised size only when the total was computed here.
     */
    private long currentSize = 0;
    /**
     * True only when the caller supplied the total. In that case cached files add nothing to
     * currentSize, but downloaded bytes are still counted.
     */
    private boolean overrideTotal = false;
    private boolean stopUpdates = false;
    /**
     * Work begins inside the constructor, so the job is already running when the caller gets the
     * object.
     */
    public SyncPinTypesJob(Activity context) {
        this.ui = (FragmentActivity) context;
        this.downloads = new ArrayList<>();
        startTask();
    }

    /**
     * Fixes the total at the caller's value and skips summing sizes from the answer.
     */
    public SyncPinTypesJob(Activity context, long totalSize) {
        this.ui = (FragmentActivity) context;
        this.totalSize = totalSize;
        this.overrideTotal = true;
        this.downloads = new ArrayList<>();
        startTask();
    }

    /**
     * Both constructors call this method. Each call starts a new pair of threads that work on the
     * same fields.
     */
    public void startTask(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Republishes progress until Stop sets stopUpdates, so the UI moves even while a
                // single large file is downloading.
                while (!stopUpdates) {
                    updateUI();
                    try {
                        Thread.sleep(2570);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The root object is written to pin_type_dictionary.txt with the collected pin
                // entries under "table".
                JSONObject local = new JSONObject();
                JSONArray localPins = new JSONArray();
                PinTypesAnswer pinTypesAnswer = null;
                // Any failure here is logged and leaves pinTypesAnswer null, which leads to the
                // error branch at the end: the error is shown and the job is stopped as not
                // complete.
                try{
                    pinTypesAnswer = Api.instance(ui,null).getPinTypes();
                } catch (NoInternetException e1){
                    Logger.instance().d("SyncPinTypes: 1"+e1.getMessage());
                } catch (HttpConnectionException e2) {
                    Logger.instance().d("SyncPinTypes: 2"+e2.getMessage());
                } catch (Exception e3) {
                    Logger.instance().d("SyncPinTypes: 3"+e3.getMessage());
                }
                if (pinTypesAnswer!=null) {
                    // Only code 200 goes on to download. Any other code shows the sync error and
                    // stops the job.
                    if (pinTypesAnswer.getCode() == 200) {
                        ArrayList<Group> groups = null;
                        // When the answer has no pins, nothing is downloaded, no error is shown
                        // and the sync is stopped as complete.
                        if (pinTypesAnswer.getPins()!=null) {
                            ArrayList<PinType> pins = pinTypesAnswer.getPins();
                            groups = pinTypesAnswer.getGroups();
                            //Compute total from incoming data unless it was given
                            if (!overrideTotal) {
                                // Example: pin sizes 300 and 500 with group icon sizes "200" and
                                // "abc" give a total of 1000. "abc" fails to parse, so it is
                                // logged and skipped.
                                for (PinType pin : pins) {
                                    totalSize += pin.getSize();
                                }
                                if (pinTypesAnswer.getGroups()!=null) {
                                    groups = pinTypesAnswer.getGroups();
                                    for (Group group : groups) {
                                        try {
                                            totalSize += Long.valueOf(group.getGroup_icon_size());
                                        } catch (Exception e) {
                                            Logger.instance().e(e.getMessage());
                                        }
                                    }
                                }
                            }
                            //No space? - show error
                            if (Environment.getExternalStorageDirectory().getFreeSpace() < totalSize){
                                // Stop sets kill, so the group and pin loops below return at their
                                // first check. The groups dictionary write placed before those
                                // loops still runs.
                                Stop(false);
                                showError(R.string.no_space);
                            }
                            // Publishes the final total once before any download starts.
                            updateUI();
                            if (groups != null) {
                                try {
                                    File jsonfile;
                                    // The groups list is serialized with JsonParser and written
                                    // before any icon is fetched. If the directory lookup or the
                                    // write fails, the stack trace is printed and the icon loop
                                    // still runs.
                                    jsonfile = new File(StorageService.getDirectoryToAddGroupFile("groups_dictionary.txt"), "groups_dictionary.txt");
                                    FileWriter j = null;
                                    j = new FileWriter(jsonfile);
                                    j.write(JsonParser.toJson(groups));
                                    j.close();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                for (Group group : groups) {
                                    // Returning here skips the pin loop, the pin dictionary and
                                    // the final Stop(true).
                                    if (kill){
                                        Logger.instance().d("SyncPinTypes killed");
                                        return;
                                    }
                                    //Get image only if group has icon
                                    if (group.getGroup_icon() != null && !group.getGroup_icon().isEmpty()) {
                                        try {
                                            // Group icons are named after the group uid, so each
                                            // group owns exactly one file name.
                                            String filename = group.getGroup_uid() + ".png";
                                            // Rejects names that could leave the target directory.
                                            // For example, a uid of "../x" gives "../x.png", which
                                            // contains '/', so the group is marked as an error and
                                            // skipped.
                                            if (!isPlainFileName(filename)) {
                                                SyncState.getPinsState().error();
                                                Logger.instance().d("SyncPinTypes: invalid file name " + filename);
                                                continue;
                                            }
                                            String directory = StorageService.getDirectoryToAddGroupFile(filename);
                                            File f = new File(directory, filename);
                                            // A file counts as cached only when its length equals
                                            // the advertised size. If the size string does not
                                            // parse, the file is not treated as cached.
                                            if (f.exists() && f.length() == parseSize(group.getGroup_icon_size())) {
                                                //Already downloaded: count it as done
                                                if (!overrideTotal) {
                                                    try {
                                                        // Counts the cached icon by its advertised size so
                                                        // progress can still reach the total that was summed
                                                        // from the same values.
                                                        currentSize += Long.valueOf(group.getGroup_icon_size());
                                                    } catch (Exception e) {
                                                        Logger.instance().e(e.getMessage());
                                                    }
                                                }
                                            } else {
                                                boolean errorfound = false;
                                                try {
                                                    URL url = new URL(group.getGroup_icon());
                                                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                                    urlConnection.connect();
                                                    // Only HTTP 200 leads to a download. Any other
                                                    // status marks an error and writes no file.
                                                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                                        // The body is read through url.openStream(), which
                                                        // opens its own connection. urlConnection is used
                                                        // only to check the status code.
                                                        InputStream input = new BufferedInputStream(url.openStream(), 1024);
                                                        // Writing to the ".tmp" name keeps a partial
                                                        // download from ever carrying the final name, and
                                                        // the cached-file check looks only at the final
                                                        // name.
                                                        OutputStream output = new FileOutputStream(directory + File.separator + filename + ".tmp");
                                                        byte data[] = new byte[1024];
                                                        int count;
                                                        while ((count = input.read(data)) != -1) {
                                                            // Counting each chunk as it arrives lets the refresh
                                                            // thread show progress in the middle of a file.
                                                            currentSize += count;
                                                            // When the job is killed mid-file, the partial
                                                            // ".tmp" is closed and deleted, and the whole
                                                            // download thread returns.
                                                            if (kill){
                                                                output.flush();
                                                                output.close();
                                                                try {
                                                                    File deleteFile = new File(directory + "/" + filename + ".tmp");
                                                                    deleteFile.delete();
                                                                } catch (Exception e3){
                                                                    Logger.instance().d("SyncPinTypes: 4"+e3.getMessage());
                                                                }
                                                                Logger.instance().d("SyncPinTypes killed");
                                                                return;
                                                            }
                                                            output.write(data, 0, count);
                                                        }
                                                        output.flush();
                                                        output.close();
                                                        input.close();

                                                        File tempFile = new File(directory + "/" + filename + ".tmp");
                                                        File tmpFile = new File(directory + "/" + filename);
                                                        // The finished file only gets the name that the
                                                        // cache check looks for when this rename succeeds. A
                                                        // failed rename is reported as a download error.
                                                        boolean success = tempFile.renameTo(tmpFile);
                                                        if (!success) {
                                                            errorfound = true;
                                                        }
                                                    } else {
                                                        errorfound = true;
                                                    }
                                                    urlConnection.disconnect();
                                                } catch (Exception e) {
                                                    Logger.instance().e(e.getMessage());
                                                    errorfound = true;
                                                }
                                                if (!errorfound) {
                                                    Logger.instance().d("SyncPinTypes: file " + filename + " downloaded");
                                                } else {
                                                    // A failed icon marks the pins state as errored but
                                                    // does not stop the job.
                                                    SyncState.getPinsState().error();
                                                    Logger.instance().d("SyncPinTypes: error downloading " + filename);
                                                }
                                            }
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }//for
                            }
                            for (PinType pin : pins) {
                                if (kill){
                                    Logger.instance().d("SyncPinTypes killed");
                                    return;
                                }
                                // Example: type "cafe" with subtype "wifi" gives "cafe-wifi.png".
                                // A null or empty subtype gives "cafe.png".
                                String typeSubtype = pin.getType();
                                if (pin.getSubtype()!=null && !pin.getSubtype().equals("")) {
                                    typeSubtype += "-" + pin.getSubtype();
                                }
                                String urlFile = pin.getIcon();
                                String filename = typeSubtype + ".png";
                                // The same name check as for groups. A type or subtype that
                                // contains a path separator is skipped and marked as an error.
                                if (!isPlainFileName(filename)) {
                                    SyncState.getPinsState().error();
                                    Logger.instance().d("SyncPinTypes: invalid file name " + filename);
                                    continue;
                                }
                                String directory = "";
                                try{
                                    // If this lookup fails, the pin is skipped completely and gets
                                    // no dictionary entry.
                                    directory = StorageService.getDirectoryToAddPinFile(filename);
                                } catch (RemoteException e){
                                    e.printStackTrace();
                                    continue;
                                }
                                // A pin without an icon URL gets no download, but it still gets a
                                // dictionary entry that names its expected file.
                                if (urlFile!=null && !urlFile.isEmpty()) {
                                    File f = new File(directory + "/" + filename);
                                    // A file counts as cached only when its length equals the size
                                    // given for the pin in the answer. Any other length causes a
                                    // fresh download over it.
                                    if (f.exists() && f.length() == pin.getSize()) {
                                        if (!overrideTotal) {
                                            currentSize += pin.getSize();
                                        }
                                    } else {
                                        boolean errorfound = false;
                                        try {
                                            URL url = new URL(urlFile);
                                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                            urlConnection.connect();
                                            if (urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                                                InputStream input = new BufferedInputStream(url.openStream(), 1024);
                                                OutputStream output = new FileOutputStream(directory + "/" + filename + ".tmp");
                                                byte data[] = new byte[1024];
                                                int count;
                                                while ((count = input.read(data)) != -1) {
                                                    currentSize += count;
                                                    if (kill){
                                                        output.flush();
                                                        output.close();
                                                        try {
                                                            File deleteFile = new File(directory+"/" + filename + ".tmp");
                                                            deleteFile.delete();
                                                        } catch (Exception e5){
                                                            Logger.instance().d("SyncPinTypes: 4"+e5.getMessage());
                                                        }
                                                        Logger.instance().d("SyncPinTypes killed");
                                                        return;
                                                    }
                                                    output.write(data, 0, count);
                                                }
                                                output.flush();
                                                output.close();
                                                input.close();
                                                File tempFile = new File(directory+"/" + filename + ".tmp");
                                                File tmpFile = new File(directory+"/" + filename);
                                                boolean success = tempFile.renameTo(tmpFile);
                                                if (!success) {
                                                    errorfound = true;
                                                }
                                            }else{
                                                errorfound = true;
                                            }
                                            urlConnection.disconnect();
                                        } catch (Exception e) {
                                            // Unlike the group loop, a failed pin download also
                                            // records the exception message as the sync error
                                            // message.
                                            SyncState.instance().setErrorMessage(e.getMessage());
                                            Logger.instance().e(e.getMessage());
                                            errorfound = true;
                                        }
                                        if (!errorfound) {
                                            Logger.instance().d("SyncPinTypes: file " + filename + " downloaded");
                                        } else {
                                            SyncState.getPinsState().error();
                                            Logger.instance().d("SyncPinTypes: error downloading " + filename);
                                        }
                                    }
                                } else {
                                    Logger.instance().d("SyncPinTypes: no icon URL for " + typeSubtype);
                                }

                                // An entry is added for every pin that passed the name check and
                                // the directory lookup, whether or not its icon downloaded.
                                JSONObject localObj = new JSONObject();
                                try {
                                    localObj.put("type", pin.getType());
                                    localObj.put("subtype", pin.getSubtype());
                                    localObj.put("description", pin.getDescription());
                                    localObj.put("object_group_uid", pin.getObject_group_uid());
                                    localObj.put("icon", filename);
                                    localPins.put(localObj);
                                } catch (Exception e4){
                                    Logger.instance().d("SyncPinTypes: 5"+e4.getMessage());
                                }
                            }
                            // Produces {"table":[...]} holding the pin entries in the answer's
                            // order.
                            try {
                                local.put("table", localPins);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            File jsonfile = null;
                            try {
                                // The dictionary is written even when some icons failed, so it can
                                // name files that are not on disk.
                                jsonfile = new File(StorageService.getDirectoryToAddPinFile("pin_type_dictionary.txt"), "pin_type_dictionary.txt");
                                FileWriter j = null;
                                j = new FileWriter(jsonfile);
                                j.write(local.toString());
                                j.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            updateUI();
                            // The job is marked complete after the dictionary write, even if
                            // single icons failed.
                            Stop(true);
                            return;
                        } else {
                            // An answer without pins is treated as success with nothing to do.
                            Stop(true);
                        }// if pins !=null
                    }else{
                        showError(R.string.sync_pins_error_message);
                        Stop(false);
                        Logger.instance().d("SyncPinTypes: error "+pinTypesAnswer.getCode());
                    }// if code == 200
                } else{
                    showError(R.string.sync_pins_error_message);
                    Stop(false);
                    // The HTTP status reported here comes from the Api instance, because no answer
                    // object exists to read it from.
                    Logger.instance().d("SyncPinTypes: error "+ Api.instance(ui,null).getHttpStatus());
                }// if pinTypesAnswer != null
            }
        }).start();
    }

    /**
     * true marks the pins state complete and false marks it stopped. Both cases send the
     * NEW_CONTENT broadcast and publish progress one last time. This can run on the download
     * thread or on the caller's thread.
     */
    public void Stop(boolean status) {
        // Setting kill first makes the download thread return at its next check and delete any
        // partial ".tmp" file.
        kill = true;
        stopUpdates = true;
                if (status)
                SyncState.getPinsState().complete();
                else
                    SyncState.getPinsState().stop();
                Logger.instance().d("SyncPinTypes: got some icons");
                Intent intent = new Intent("wj.app.navigator.catalog_pins.NEW_CONTENT");
                // The broadcast is sent whether the job succeeded or not, so receivers reload
                // whatever icons are on disk.
                ui.sendBroadcast(intent);
                updateUI();
    }

    /**
     * Called from the refresh thread, from the download thread and from Stop. It copies both
     * counters into the shared pins state and then notifies observers on the calling thread.
     */
    private void updateUI(){
        SyncState.getPinsState().setTotalSize(totalSize);
        SyncState.getPinsState().setCurrentSize(currentSize);
        SyncState.instance().updateButton();
        // Without setChanged, notifyObservers would not notify any observer.
        setChanged();
        notifyObservers();
    }

    /**
     * Accepts only a single non-empty name component. It rejects ".", "..", both separator forms,
     * and any name that File would reduce to a different last component.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Returns -1 for text that does not parse, including null, because Long.valueOf(null) throws
     * NumberFormatException. A file length is never negative, so -1 never matches and such a file
     * is always downloaded again.
     */
    private static long parseSize(String size) {
        try {
            return Long.valueOf(size);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Posts to the activity's UI thread, because it is called from the download thread. If no
     * fragment with the tag "syncFragment" is attached, nothing is shown.
     */
    private void showError(final int text){
        ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SyncFragment syncFragment = (SyncFragment) ui.getSupportFragmentManager().findFragmentByTag("syncFragment");
                if (syncFragment != null){
                    syncFragment.showError(R.string.error, text, 3);
                }
            }
        });
    }
}
