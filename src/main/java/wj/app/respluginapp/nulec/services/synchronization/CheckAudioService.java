/*
 * Polls the server for the audio catalogue about once an hour and compares each listed song with
 * the local track file to decide whether audio needs downloading. A background thread, started
 * from onCreate, resets the shared upToDate flag and downloadSize total, then requests the
 * catalogue with this service as listener. The answer, or an error, reaches onMessage. onMessage
 * walks artists and playlists on a fresh thread and marks SyncState audio as outdated when any
 * song is missing or has the wrong size. It then broadcasts CHECK_FINISHED with the byte total for
 * CheckContentReceiver.
 */
package wj.app.respluginapp.nulec.services.synchronization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.audio.Album;
import ru.pelnorex.netlib.model.incoming.audio.Artist;
import ru.pelnorex.netlib.model.incoming.audio.AudioAnswer;
import ru.pelnorex.netlib.model.incoming.audio.Song;
import ru.pelnorex.netlib.tools.NameConverter;

import wj.app.lib.logger.Logger;
import wj.app.main.remoteservices.StorageService;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.sync.SyncState;

public class CheckAudioService extends Service implements HttpsListener<AudioAnswer>
{
    /**
     * Set in onCreate to the running instance; nothing in this class reads it.
     */
    private static CheckAudioService self;
    /**
     * Nothing in this class changes it, so checkRoads starts the poll thread on every create.
     */
    private static boolean isConnected = true;

    private CheckAudioThread giver;
    /**
     * upToDate and downloadSize are reset by the poll thread before each request and written by
     * the answer thread, so one round's total covers only songs found in that round.
     */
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

    /**
     * Reached with a real answer or, through onError, with null; either way a CHECK_FINISHED
     * broadcast goes out, so the receiver hears that audio was checked even when the request
     * failed.
     */
    @Override
    public void onMessage(final AudioAnswer answer)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if(answer != null && answer.getCode() == 200)
                {
                    // Artists and playlists share the Artist type, so both lists are gathered and
                    // scanned by the same nested loop; a null list is left out.
                    ArrayList<ArrayList<Artist>> audio = new ArrayList<>();
                    if(answer.getArtists()!=null){audio.add(answer.getArtists());}
                    if(answer.getPlaylists()!=null){audio.add(answer.getPlaylists());}
                    for(ArrayList<Artist> artists : audio)
                    {
                        for(Artist artist : artists)
                        {
                            ArrayList<Album> albums = artist.getAlbums();
                            if(albums!=null){
                                for(Album album : albums)
                                {
                                    ArrayList<Song> songs = album.getAudio();
                                    if(songs!=null){
                                        for(Song song : songs)
                                        {
                                            try
                                            {
                                                // The file name carries the expected size: a song of
                                                // 4096 bytes becomes the converted name plus
                                                // ".4096.mp3", so a new size on the server also
                                                // means a different file name.
                                                String name = NameConverter.convert(song.getName()) +"." + song.getSize() + ".mp3";
                                                String fDir = StorageService.getDirectoryToAddTrackFile(artist.getName(), album.getName(), name);
                                                File f = new File(fDir, name);
                                                // A song counts only when it has a download URL;
                                                // then a missing file or a length different from the
                                                // listed size adds its size to the total.
                                                if( (!f.exists() || song.getSize() != f.length()) && song.getUrl() != null )
                                                {
                                                    upToDate = false;
                                                    downloadSize = downloadSize + song.getSize();
                                                }
                                            }
                                            catch(RemoteException e){ e.printStackTrace(); }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // With a null or non-200 answer no song is looked at, so the flags keep their
                // reset values and audio is reported as fine with size 0.
                if( !upToDate )
                {
                    SyncState.getAudioState().outdated();
                    Logger.instance().d("UPDATER: audio is outdated");
                }
                else
                {
                    Logger.instance().d("UPDATER: audio is ok");
                }
                Intent intent = new Intent("wj.app.main.CHECK_FINISHED");
                intent.putExtra("DOWNLOAD_SIZE", downloadSize);
                intent.putExtra("CONTENT_TYPE", "audio");
                sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Treats a failed request like an empty answer so the round still ends with a broadcast.
     */
    @Override
    public void onError(Exception e)
    {
        onMessage(null);
    }

    public static boolean isConnected(){ return isConnected; }


    /**
     * Starts the poll thread unless one is already alive, so a second onCreate does not add a
     * second loop.
     */
    private void checkRoads()
    {
        if(isConnected())
        {
            if(giver==null || !giver.isAlive())
            {
                giver = new CheckAudioThread();
                giver.start();
            }
        }
    }

    private class CheckAudioThread extends Thread
    {
        /**
         * 3,600,000 ms, one hour between catalogue requests.
         */
        private static final int TICK = 3600000;
        private boolean running = true;

        private CheckAudioThread(){ super("CheckAudioThread"); }

        public void safeStop(){ this.running = false; }

        @Override
        public void run()
        {
            // running is set only by safeStop and is not volatile. While the user is not
            // authenticated, the loop looks again every second.
            while(running)
            {
                if(NULECProvider.getUserController().isAuthenticated())
                {
                    Logger.instance().i("UPDATER: Start check audio");
                    downloadSize = 0;
                    upToDate = true;
                    NULECProvider.requestAudio(CheckAudioService.this, CheckAudioService.this);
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
