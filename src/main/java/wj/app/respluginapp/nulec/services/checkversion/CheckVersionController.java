package wj.app.respluginapp.nulec.services.checkversion;

import android.app.Activity;
import android.content.Intent;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.nulec.services.synchronization.CheckAudioService;

public class CheckVersionController {

    private static CheckVersionController self;
    private Activity activity;
    private Intent intent;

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
        intent = new Intent(activity, CheckVersionService.class);
        activity.startService(intent);
        intent = new Intent(activity, CheckAudioService.class);
        activity.startService(intent);
    }

    public void stopService() {
        if (activity != null && intent != null) {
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
