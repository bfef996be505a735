/*
 * Polls the server hourly, once the user is authenticated, for the list of road files. It compares
 * each file's server version with the version stored for its local path in the preference
 * controller. Road files are looked up in the same RU-gh map directory as the maps. The poll
 * thread resets upToDate and downloadSize and sends the request with this service as listener.
 * onMessage compares on a new thread, marks SyncState roads as outdated on any mismatch, and
 * broadcasts CHECK_FINISHED with content type roads and the summed size.
 */
package wj.app.respluginapp.nulec.services.synchronization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.Road;
import ru.pelnorex.netlib.model.incoming.RoadsAnswer;

import wj.app.lib.logger.Logger;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.sync.SyncState;

public class CheckRoadsService extends Service implements HttpsListener<RoadsAnswer>
{
    private static CheckRoadsService self;
    private static boolean isConnected = true;

    private CheckRoadsThread giver;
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
    public void onMessage(final RoadsAnswer answer)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A null answer from onError, a non-200 code or a null file list reports roads as
                // fine with size 0.
                if(answer != null && answer.getCode() == 200 && answer.getFiles() != null)
                {
                    ArrayList<Road> roads = answer.getFiles();
                    // A 200 answer with a null file list is skipped by the check above.
                    for(Road road : roads)
                    {
                        try
                        {
                            String name = road.getFile_name();
                            String fDir = StorageService.getDirectoryToAddMapFile("RU-gh", name);
                            File f = new File(fDir, name);
                            // Whether the file exists is not tested here; only the stored version
                            // for its path matters, and a road without a URL never counts.
                            // Example: server version 3, stored 2, URL given, so its size is
                            // added.
                            if(road.getVersion() != NULECProvider.getUserController().getPreferenceController().getFileVersion(f.getAbsolutePath()) && road.getUrl() != null)
                            {
                                upToDate = false;
                                downloadSize = downloadSize + road.getSize();
                            }
                        }
                        catch(RemoteException e){ e.printStackTrace(); }
                    }
                }
                if( !upToDate )
                {
                    SyncState.getRoadsState().outdated();
                    Logger.instance().d("UPDATER: roads are outdated");
                }
                else
                {
                    Logger.instance().d("UPDATER: roads are ok");
                }
                Intent intent = new Intent("wj.app.main.CHECK_FINISHED");
                intent.putExtra("DOWNLOAD_SIZE", downloadSize);
                intent.putExtra("CONTENT_TYPE", "roads");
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


    /**
     * Starts the poll thread unless one is already alive, so a repeated onCreate keeps one loop.
     */
    private void checkRoads()
    {
        if(isConnected())
        {
            if(giver==null || !giver.isAlive())
            {
                giver = new CheckRoadsThread();
                giver.start();
            }
        }
    }

    private class CheckRoadsThread extends Thread
    {
        /**
         * 3,600,000 ms, one hour between requests.
         */
        private static final int TICK = 3600000;
        private boolean running = true;

        private CheckRoadsThread(){ super("CheckRoadsThread"); }

        public void safeStop(){ this.running = false; }

        @Override
        public void run()
        {
            // While the user is unauthenticated the loop looks again every second.
            while(running)
            {
                if(NULECProvider.getUserController().isAuthenticated())
                {
                    Logger.instance().i("UPDATER: Start check roads");
                    // Reset before the request so the previous hour's total does not carry over.
                    downloadSize = 0;
                    upToDate = true;
                    NULECProvider.requestRoads(CheckRoadsService.this, CheckRoadsService.this);
                    try
                    {
                        Thread.sleep(TICK);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
