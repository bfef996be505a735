/*
 * Polls the server hourly, once the user is authenticated, for the list of map regions. For each
 * region it checks a .map file and a .poly file in the RU-gh storage directory against the
 * versions saved in the preference controller. The poll thread resets the shared upToDate and
 * downloadSize fields and sends the request with this service as listener. onMessage runs the
 * comparison on a new thread and marks SyncState maps as outdated when any file is missing or
 * stale. It then broadcasts CHECK_FINISHED with content type maps and the summed size.
 */
package wj.app.respluginapp.nulec.services.synchronization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.Map;
import ru.pelnorex.netlib.model.incoming.MapsAnswer;

import wj.app.lib.logger.Logger;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.sync.SyncState;

public class CheckMapsService extends Service implements HttpsListener<MapsAnswer>
{
    private static CheckMapsService self;
    /**
     * Nothing in this class changes it, so checkRoads starts the poll thread on every create.
     */
    private static boolean isConnected = true;

    private CheckMapsThread giver;
    private boolean upToDate = true;
    /**
     * Written by the answer thread and reset by the poll thread before each request.
     */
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

    /**
     * onError also lands here with null, which skips the scan and reports maps as fine with size
     * 0, so the receiver still sees maps as checked.
     */
    @Override
    public void onMessage(final MapsAnswer answer)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if(answer != null && answer.getCode() == 200 && answer.getMaps() != null)
                {
                    ArrayList<Map> maps = answer.getMaps();
                    // A 200 answer with a null map list is skipped by the check above.
                    for(Map map : maps)
                    {
                        // Each flag becomes true only when the local file exists, its stored
                        // version equals the server version and the server gives a URL; any other
                        // case counts that file as needed.
                        boolean mapFound = false;
                        boolean polyFound = false;
                        try
                        {
                            // For a region r the files looked up are r.map and r.poly, both under
                            // the RU-gh directory.
                            String fDir = StorageService.getDirectoryToAddMapFile("RU-gh", map.getRegion() + ".map");
                            File f = new File(fDir, map.getRegion() + ".map");
                            Logger.instance().d("mapsmaps " + f.getAbsolutePath());
                            if(f.exists())
                            {
                                boolean m = map.getMap_version() == NULECProvider.getUserController().getPreferenceController().getFileVersion(f.getAbsolutePath());
                                if(m && map.getMap_url() != null)
                                {
                                    mapFound = true;
                                    Logger.instance().d("mapsmaps " + mapFound);
                                }
                            }
                        }
                        catch(RemoteException e){ e.printStackTrace(); }
                        // A RemoteException from the storage lookup leaves the flag false, so that
                        // file is counted as needed.
                        try
                        {
                            String pDir = StorageService.getDirectoryToAddPolygonFile("RU-gh", map.getRegion() + ".poly");
                            File p = new File(pDir, map.getRegion() + ".poly");
                            Logger.instance().d("mapsmaps " + p.getAbsolutePath());
                            if(p.exists())
                            {
                                boolean m = map.getPoly_version() == NULECProvider.getUserController().getPreferenceController().getFileVersion(p.getAbsolutePath());
                                if(m && map.getPoly_url() != null)
                                {
                                    polyFound = true;
                                    Logger.instance().d("mapsmaps " + polyFound);
                                }
                            }
                        }
                        catch(RemoteException e){ e.printStackTrace(); }
                        // Example: map file current, poly file missing, so only poly_size is
                        // added; if both are stale, both sizes are added.
                        if( !mapFound ){ upToDate = false; downloadSize = downloadSize + map.getMap_size(); }
                        if( !polyFound ){ upToDate = false; downloadSize = downloadSize + map.getPoly_size(); }
                    }
                }
                if( !upToDate )
                {
                    SyncState.getMapsState().outdated();
                    Logger.instance().d("UPDATER: maps are outdated");
                }
                else
                {
                    Logger.instance().d("UPDATER: maps are ok");
                }
                Intent intent = new Intent("wj.app.main.CHECK_FINISHED");
                intent.putExtra("DOWNLOAD_SIZE", downloadSize);
                intent.putExtra("CONTENT_TYPE", "maps");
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
                // Started only when no poll thread is alive, so a repeated onCreate keeps one
                // loop.
                giver = new CheckMapsThread();
                giver.start();
            }
        }
    }

    private class CheckMapsThread extends Thread
    {
        /**
         * 3,600,000 ms, one hour between region list requests.
         */
        private static final int TICK = 3600000;
        private boolean running = true;

        private CheckMapsThread(){ super("CheckMapsThread"); }

        public void safeStop(){ this.running = false; }

        @Override
        public void run()
        {
            // While the user is unauthenticated the loop looks again every second.
            while(running)
            {
                if(NULECProvider.getUserController().isAuthenticated())
                {
                    Logger.instance().i("UPDATER: Start check maps");
                    // Reset before the request so the previous hour's total does not carry over.
                    downloadSize = 0;
                    upToDate = true;
                    NULECProvider.syncMaps(CheckMapsService.this, CheckMapsService.this);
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
