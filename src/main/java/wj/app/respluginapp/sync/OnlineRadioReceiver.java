/*
 * Handles ONLINE_RADIO_REQUEST by fetching the station list from the server. Each station whose id
 * is a plain file name gets a directory named after its id, an asynchronous download of its cover
 * icon and a "desc" properties file with its name, link, normalized genre, id and favorite flag.
 * When a station fails, only that station is logged and skipped. After the loop a NEW_CONTENT
 * broadcast is sent, even when the list is null or empty. A failed request is only logged and
 * sends no broadcast.
 */
package wj.app.respluginapp.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import ru.og.libog.Fl;
import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.audio.OnlineRadioAnswer;
import ru.pelnorex.netlib.model.incoming.audio.OnlineRadioStation;
import ru.pelnorex.netlib.tools.DownloadTask;

import wj.app.lib.logger.Logger;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;

public class OnlineRadioReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("wj.app.main.ONLINE_RADIO_REQUEST".equals(action))
        {
            NULECProvider.syncOnlineRadio(context, new HttpsListener<OnlineRadioAnswer>()
            {
                @Override
                public void onMessage(OnlineRadioAnswer message)
                {
                    Intent broadcastIntent = new Intent("wj.app.audio.online_radio.NEW_CONTENT");

                    ArrayList<OnlineRadioStation> stations = message.getStations();
                    // A null list skips straight to the broadcast.
                    if(stations != null)
                    {
                        for(OnlineRadioStation station: stations)
                        {
                            try
                            {
                                // The id becomes a directory name, so an id that is empty, is "."
                                // or "..", or has a directory part is skipped.
                                if(!isPlainFileName(station.getId()))
                                {
                                    Logger.instance().e("invalid station id " + station.getId());
                                    continue;
                                }
                                File dir = new File(StorageService.getOnlineRadioDirectory(station.getId()));
                                // The boolean result is ignored; when the directory already
                                // exists, the files below are simply written into it.
                                dir.mkdirs();

                                // The download is asynchronous, so the desc file is written
                                // without waiting for the cover.
                                new DownloadTask().execute(station.getIconUrl(), dir + "/cover.jpg");

                                Properties p = new Properties();
                                p.setProperty("name", station.getName());
                                p.setProperty("link", station.getUrl());
                                // Upper-cases the genre and turns spaces, &, - and / into
                                // underscores, e.g. "Hip-Hop/R&B" becomes "HIP_HOP_R_B". A null
                                // genre makes toUpperCase throw, and the catch below skips the
                                // rest of that station.
                                p.setProperty("genre", station.getGenre().toUpperCase().replace(" ", "_").replace("&", "_").replace("-", "_").replace("/", "_"));
                                p.setProperty("id", station.getId());
                                // Every station written here starts with favorite set to "false".
                                p.setProperty("favorite", "false");

                                Fl.saveProperties(dir + "/desc", p);

                            }
                            catch(Exception e)
                            {
                                // The station's directory and cover download may already exist
                                // when a later step fails.
                                Logger.instance().e(e.getMessage());
                            }
                        }
                    }

                    // Sent once, after all stations, so listeners rescan a finished batch.
                    context.sendBroadcast(broadcastIntent);
                }

                @Override
                public void onError(Exception error) {
                    Logger.instance().d("error");
                }
            });
        }
    }

    /**
     * Same check as in MapRequestReceiver: false for null, empty, ".", ".." or any name whose last
     * path part differs from the name.
     */
    private static boolean isPlainFileName(String name)
    {
        return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }
}
