/*
 * Polls the server hourly for pin types and pin groups and checks each expected icon PNG in
 * storage against the size the server lists. The poll thread has no authentication check, so
 * requests begin as soon as the service is created. onMessage scans pins and groups on a new
 * thread and marks SyncState pins as outdated when any icon is missing or has the wrong size. It
 * then broadcasts CHECK_FINISHED with content type pins and the summed bytes, which
 * CheckContentReceiver shows in kilobytes.
 */
package wj.app.respluginapp.nulec.services.synchronization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.Group;
import ru.pelnorex.netlib.model.incoming.PinType;
import ru.pelnorex.netlib.model.incoming.PinTypesAnswer;

import wj.app.lib.logger.Logger;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.sync.SyncState;

public class CheckPinTypesService extends Service implements HttpsListener<PinTypesAnswer>
{
    private static CheckPinTypesService self;
    /**
     * Nothing in this class changes it, so checkRoads starts the poll thread on every create.
     */
    private static boolean isConnected = true;

    private CheckPinTypesThread giver;
    private boolean upToDate = true;
    private long downloadSize = 0;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        self = this;
        checkRoads();
    }

    /**
     * Clearing running and interrupting the sleep lets the loop end without waiting out the rest
     * of the hour.
     */
    @Override
    public void onDestroy()
    {
        if(giver != null)
        {
            giver.safeStop();
            giver.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onMessage(final PinTypesAnswer answer)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A null answer from onError or a non-200 code skips both scans, reporting pins as
                // fine with size 0.
                if(answer != null && answer.getCode() == 200)
                {
                    ArrayList<PinType> pins = answer.getPins();
                    ArrayList<Group> groups = answer.getGroups();
                    if(pins !=null){
                        for(PinType pin : pins)
                        {
                            try
                            {
                                // Named as SyncPinTypesJob saves it: "type-subtype.png", or "type.png"
                                // without a subtype.
                                String name = pin.getType() + (pin.getSubtype() != null && !pin.getSubtype().equals("") ? "-" + pin.getSubtype() : "") + ".png";
                                String fDir = StorageService.getDirectoryToAddPinFile(name);
                                File f = new File(fDir, name);
                                // A missing file always counts, even with no icon URL; a size
                                // mismatch counts only when the pin has an icon.
                                if( !f.exists() || ((pin.getSize() != f.length()) && (pin.getIcon() != null)) )
                                {
                                    upToDate = false;
                                    downloadSize = downloadSize + pin.getSize();
                                }
                            }
                            catch(RemoteException e){ e.printStackTrace(); }
                        }
                    }
                    if(groups !=null){
                        for(Group group : groups)
                        {
                            try
                            {
                                // The group's icon size arrives as text; if parsing fails the size
                                // stays 0, so this group can still mark pins outdated but adds 0
                                // bytes.
                                long size = 0;
                                try{
                                    size = Long.valueOf(group.getGroup_icon_size());
                                }
                                catch(Exception e){Logger.instance().e(e.getMessage());}

                                // Group icons are named by group uid, so uid 12 gives 12.png.
                                String name = group.getGroup_uid() + ".png";
                                String fDir = StorageService.getDirectoryToAddGroupFile(name);
                                File f = new File(fDir, name);
                                // Same rule as for pins: missing always counts, a size mismatch
                                // only with an icon.
                                if( !f.exists()|| ( ( size != f.length() ) && (group.getGroup_icon() != null) ))
                                {
                                    upToDate = false;
                                    downloadSize = downloadSize + size;
                                }
                            }
                            catch(RemoteException e){ e.printStackTrace(); }
                        }
                    }
                }
                if( !upToDate )
                {
                    SyncState.getPinsState().outdated();
                    Logger.instance().d("UPDATER: pins are outdated");
                }
                else
                {
                    Logger.instance().d("UPDATER: pins are ok");
                }
                Intent intent = new Intent("wj.app.main.CHECK_FINISHED");
                intent.putExtra("DOWNLOAD_SIZE", downloadSize);
                intent.putExtra("CONTENT_TYPE", "pins");
                sendBroadcast(intent);
            }
        }).start();
    }

    @Override
    public void onError(Exception e)
    {
        onMessage(null);
    }

    public static boolean isConnected(){ return isConnected; }


    private void checkRoads()
    {
        if(isConnected())
        {
            if(giver==null || !giver.isAlive())
            {
                giver = new CheckPinTypesThread();
                giver.start();
            }
        }
    }

    private class CheckPinTypesThread extends Thread
    {
        /**
         * 3,600,000 ms, one hour between requests.
         */
        private static final int TICK = 3600000;
        private boolean running = true;

        private CheckPinTypesThread(){ super("CheckPinTypesThread"); }

        public void safeStop(){ this.running = false; }

        @Override
        public void run()
        {
            while(running)
            {
                Logger.instance().i("UPDATER: Start check roads");
                // Reset before the request so the previous hour's total does not carry over.
                downloadSize = 0;
                upToDate = true;
                NULECProvider.requestPinTypes(CheckPinTypesService.this, CheckPinTypesService.this);
                try
                {
                    Thread.sleep(TICK);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
