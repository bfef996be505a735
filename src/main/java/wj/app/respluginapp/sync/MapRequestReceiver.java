/*
 * Handles five navigator broadcasts. REQUEST fetches the map list, broadcasts it as JSON and
 * downloads each region's polygon file. DOWNLOAD sends one bind request per selected map and, once
 * every request has been answered, restarts the maps sync job and refreshes the task bar button on
 * the UI thread. UNBIND sends one unbind request. LAST_PIN takes per-region timestamps, asks the
 * server for a pin database URL for each map given through setMaps, and queues the downloads on a
 * worker thread. DOWNLOADS_COMPLETED is passed on as a pins NEW_CONTENT broadcast. The instance
 * holds the pending count, the pin list and the map list across broadcasts.
 */
package wj.app.respluginapp.sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.exceptions.HttpConnectionException;
import ru.pelnorex.netlib.exceptions.NoInternetException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.Map;
import ru.pelnorex.netlib.model.incoming.MapsAnswer;
import ru.pelnorex.netlib.model.incoming.PinDBAnswer;
import ru.pelnorex.netlib.model.outgoing.BindMapPackage;
import ru.pelnorex.netlib.model.outgoing.GetPinsDBPackage;
import ru.pelnorex.netlib.tools.DownloadTask;
import ru.pelnorex.netlib.tools.Downloader;

import wj.app.lib.logger.Logger;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;

public class MapRequestReceiver extends BroadcastReceiver
{
    /**
     * Counts bind requests still waiting for an answer.
     */
    private int count = 0;
    /**
     * Written and read only inside synchronized(pins) on the LAST_PIN worker, and cleared at the
     * start of each run.
     */
    private ArrayList<pinDB> pins               = new ArrayList<pinDB>();
    /**
     * Null until setMaps is called; while it is null, a LAST_PIN broadcast queues nothing.
     */
    private ArrayList<Map>   maps;
    /**
     * Used for runOnUiThread after binding and as the context for Api.instance on the worker
     * thread.
     */
    private Activity activity;

    public MapRequestReceiver( Activity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        Logger.instance().d("MapRequestReceiver: onReceive");
        // Each action is tested in its own if; the strings differ, so one intent runs at most one
        // branch.
        final String action = intent.getAction();

        if ("wj.app.navigator.maps.REQUEST".equals(action))
        {
            NULECProvider.requestMaps(context, new HttpsListener<MapsAnswer>()
            {
                @Override
                public void onMessage(MapsAnswer message)
                {
                    Logger.instance().d("MapRequestReceiver: got maps answer");
                    Intent broadcastIntent = new Intent("wj.app.navigator.maps.AVAILABLE_MAPS");
                    // The whole map list is sent as one JSON string under the MAPS extra.
                    broadcastIntent.putExtra("MAPS", JsonParser.toJson(message.getMaps()));
                    context.sendBroadcast(broadcastIntent);

                    // ======= скачиваем полигоны ======

                    for( Map map: message.getMaps() )
                    {
                        try{
                            // The region becomes part of a file name, so a region such as "../x"
                            // is skipped, because "../x.poly" has the file name "x.poly", which
                            // does not match.
                            if( !isPlainFileName(map.getRegion() + ".poly") )
                            {
                                Logger.instance().d("MapRequestReceiver: invalid region name " + map.getRegion());
                                continue;
                            }
                            // The download runs asynchronously to <polygon
                            // directory>/<region>.poly, so the loop does not wait for it.
                            new DownloadTask().execute(map.getPoly_url(),
                                                       StorageService.getDirectoryToAddPolygonFile("RU-gh",map.getRegion()+".poly") +
                                                                                    "/"+map.getRegion() + ".poly");
                        }catch( RemoteException e )
                        {
                            // A RemoteException from the storage lookup skips only this map; the
                            // rest are still handled.
                            Logger.instance().d("ololo some error " + e.getMessage());
                        }
                    }

                }

                @Override
                public void onError(Exception error)
                {
                    Logger.instance().d("MapRequestReceiver: error get maps");
                }
            });
        }

        if ("wj.app.navigator.maps.DOWNLOAD".equals(action))
        {
            Logger.instance().d("MapRequestReceiver: download");
            // Expects the MAPS extra to hold a string list; each entry is a region sent to the
            // server.
            ArrayList<String> selectedMaps = intent.getStringArrayListExtra("MAPS");
            for (String map : selectedMaps)
            {
                // Raised once per request sent; each answer or error lowers it again.
                count ++;
                Logger.instance().d("MapRequestReceiver: " + map);
                NULECProvider.bindMap(context,new HttpsListener<BaseAnswer>() {
                            @Override
                            public void onError(Exception error) {
                                Logger.instance().d("MapRequestReceiver: bind error");
                                // A failed bind counts down like an answer.
                                onMessage(null);
                            }
                            @Override
                            public void onMessage(BaseAnswer message) {
                                Logger.instance().d("MapRequestReceiver: bind");
                                count --;

                                // Example: three selected maps raise count to 3; the third reply,
                                // success or error, brings it to 0, and the maps job is restarted
                                // once.
                                if( count <= 0 )
                                {
                                    // The current maps job, if any, is stopped as unsuccessful
                                    // before a new one replaces it.
                                    SyncState.instance().stopMapsJob(false);
                                    SyncState.instance().startMapsJob(activity);
                                    // событие из другой нити
                                    SyncState.getMapsState().start();
                                    // updateButton changes the task bar, so it is posted to the UI
                                    // thread; it runs after start() so that it sees the maps state
                                    // as running.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SyncState.instance().updateButton();
                                        }
                                    });
                                }
                            }
                        },
                        new BindMapPackage("bind_map",
                                           NULECProvider.getUserController().getTrackId(),
                                           map));


            }

        }

        if ("wj.app.navigator.maps.UNBIND".equals(action))
        {
            Logger.instance().d("MapRequestReceiver: unbind");
            // UNBIND carries a single region as a plain string under the same MAPS key that
            // DOWNLOAD uses for a list.
            String region_name = intent.getStringExtra("MAPS");
            NULECProvider.unbindMap(context,new HttpsListener<BaseAnswer>() {
                @Override
                public void onError(Exception error) {
                    Logger.instance().d("MapRequestReceiver: unbind error");
                }
                @Override
                public void onMessage(BaseAnswer message) {
                    Logger.instance().d("MapRequestReceiver: unbind " + message.getCode());
                }
            } , new BindMapPackage("unbind_map",
                                   NULECProvider.getUserController().getTrackId(),
                                   region_name ));

        }

        // =========================================================
        // запустился приемник запроса последних пинов для закачки
        //=========================================================
        if( "wj.app.main.LAST_PIN".equals(action))
        {
            Logger.instance().d("SyncMaps: intent");
            String s = intent.getStringExtra("data");
            try {
                // Missing data is turned into a JSONException, so the same catch logs it and no
                // worker thread is started.
                if (s == null) throw new JSONException("MapRequestReceiver: no data");
                final JSONObject jsonObject = new JSONObject(s);

                // getPinsDB is called synchronously once per map, so this work is kept off the
                // receiver's thread.
                Thread newPin = new Thread(new Runnable() {
                    @Override
                    public void run() { synchronized (pins) {
                        pins.clear();
                        if (maps != null ) {
                            for (Map map : maps) {
                                try {
                                    // A region missing from the data makes getLong throw
                                    // JSONException, so only that map is logged and skipped.
                                    long tstamp = jsonObject.getLong(map.getRegion());
                                    Logger.instance().d("SyncMaps: " + map.getRegion() + ":" + tstamp);
                                    PinDBAnswer answer = Api.instance(activity, null).getPinsDB(
                                            new GetPinsDBPackage(NULECProvider.getUserController()
                                                    .getTrackId(),
                                                    map.getRegion(),
                                                    tstamp));
                                    // A null answer adds no entry, so that region gets no
                                    // download.
                                    if (answer != null)
                                        pins.add(new pinDB(map.getRegion(), answer.getUrl()));
                                } catch (NoInternetException e) {
                                    Logger.instance().e(e.getMessage());
                                } catch (HttpConnectionException e) {
                                    Logger.instance().e(e.getMessage());
                                } catch (JSONException e) {
                                    Logger.instance().e(e.getMessage());
                                }
                            }
                            try {
                                java.lang.Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            for (pinDB pin : pins) {
                                try
                                {
                                    String filename = pin.getRegion()+".json";
                                    // The region name is used as a file name here too, so a name
                                    // with a directory part is skipped before any file is touched.
                                    if (!isPlainFileName(filename)) {
                                        Logger.instance().e("SyncMaps: invalid region name " + pin.getRegion());
                                        continue;
                                    }
                                    File pinsDB = new File(StorageService.getDirectoryToAddMapFile("RU-gh",filename),filename);
                                    // Any existing copy is deleted before the new download is
                                    // queued to the same path.
                                    if(pinsDB.exists()) {
                                        pinsDB.delete();
                                    }
                                    Downloader.instance().enqueue(
                                            pin.getUrl(),
                                            pinsDB.getAbsolutePath());
                                }
                                catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    }
                });

                newPin.start();
            } catch (JSONException e) {
                Logger.instance().e(e.getMessage());
            }

        }
        // сообщение приходит из приемника загрузки. Можно уведомить

        if("wj.app.main.DOWNLOADS_COMPLETED".equals(action)) {
            // Sent with no extras.
            context.sendBroadcast(new Intent( "wj.app.navigator.pins.NEW_CONTENT"));
        }

    }

    /**
     * Stores the list reference; the LAST_PIN worker reads whatever list is stored when it runs.
     */
    public void setMaps(ArrayList<Map> maps)
    {
        this.maps = maps;
    }

    /**
     * True only for a non-empty name with no directory part that is not "." or "..": "a.json"
     * passes, but "a/b.json" fails because getName gives "b.json".
     */
    private static boolean isPlainFileName(String name)
    {
        return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }


    /**
     * Pairs a region with the pin database URL the server returned for it.
     */
    private class pinDB
    {
        private String region;
        private String url;
        public pinDB(String region, String url)
        {
            this.region = region;
            this.url = url;
        }
        public String getRegion(){
            return region;
        }
        public String getUrl(){
            return url;
        }
    }
}
