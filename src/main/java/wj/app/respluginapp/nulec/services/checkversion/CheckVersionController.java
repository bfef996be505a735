/*
 * Lazily created singleton that starts five checking services together from a given Activity and
 * later stops the same set. It also forwards manual check, install, update and cancel requests to
 * static methods of CheckVersionService. startService must run before stopService, because
 * stopService reuses the stored Activity and intent list.
 */
package wj.app.respluginapp.nulec.services.checkversion;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.nulec.services.synchronization.CheckAudioService;
import wj.app.respluginapp.nulec.services.synchronization.CheckMapsService;
import wj.app.respluginapp.nulec.services.synchronization.CheckPinTypesService;
import wj.app.respluginapp.nulec.services.synchronization.CheckRoadsService;

public class CheckVersionController {

    /**
     * Single shared instance, created on the first call to instance().
     */
    private static CheckVersionController self;
    private Activity activity;
    /**
     * Intents built by the last startService call, kept so that stopService stops exactly the
     * services that were started.
     */
    private ArrayList<Intent> intents = new ArrayList<Intent>();

    private CheckVersionController() {
    }

    public static CheckVersionController instance() {
        if (self == null) {
            self = new CheckVersionController();
        }
        return self;
    }

    public void startService(Activity activity) {
        this.activity = activity;
        // Cleared first so that repeated calls do not add duplicate intents to the list.
        intents.clear();
        intents.add(new Intent(activity, CheckVersionService.class));
        intents.add(new Intent(activity, CheckAudioService.class));
        intents.add(new Intent(activity, CheckMapsService.class));
        intents.add(new Intent(activity, CheckRoadsService.class));
        intents.add(new Intent(activity, CheckPinTypesService.class));
        for (Intent intent : intents)
            activity.startService(intent);
    }

    public void stopService() {
        // Before any startService call the activity is null and the list is empty, so only a
        // warning is logged and nothing is stopped.
        if (activity != null && !intents.isEmpty()) {
            for (Intent intent : intents)
                activity.stopService(intent);
        } else {
            Logger.instance().w("Can't stop service, probably it not started.");
        }
    }

    public void reCheckAppsVersion( boolean fullInfo  ){
        Logger.instance().w("Manual check updates");
        CheckVersionService.reCheckAppsVersion( fullInfo );
    }

    public void install(){
        Logger.instance().w("Start download to install.");
        CheckVersionService.download_apps();
    }

    public void update(){
        Logger.instance().w("Start download to update.");
        CheckVersionService.download_updates();
    }

    public void cancelAll(){
        Logger.instance().w("Cancel download.");
        CheckVersionService.cancelAll();
    }
}
