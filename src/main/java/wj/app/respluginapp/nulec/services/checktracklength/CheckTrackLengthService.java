/*
 * Runs a background thread for as long as the service lives. Every ten minutes the thread checks
 * whether the current track, read from the NULECProvider user controller, has been open for 23
 * hours or more. If it has, the thread resets the track id and generates a new one. The thread
 * starts from onCreate and is asked to stop from onDestroy, and onStartCommand starts no work of
 * its own.
 */
package wj.app.respluginapp.nulec.services.checktracklength;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.nulec.NULECProvider;

public class CheckTrackLengthService extends Service {

    /**
     * Worker that runs the periodic check; it stays null until onCreate and is replaced only when
     * it is no longer alive.
     */
    private CheckTrackLengthThread giver;

    @Override
    public IBinder onBind(Intent intent) {
       return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startCheckTrackLengthThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service and redeliver the last intent if the process is
        // killed; the check loop itself is started from onCreate, not here.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        performStop();
        super.onDestroy();
    }

    private void performStop() {
        if (giver != null) {
            // safeStop only clears the loop flag, so the thread leaves the loop after its current
            // sleep ends, which can be up to ten minutes later.
            giver.safeStop();
        }
    }

    private void startCheckTrackLengthThread() {
        // Prevents a second check loop from starting while the first one is still running.
        if (giver == null || !giver.isAlive()) {
            Logger.instance().i("Start check track length.");
            giver = new CheckTrackLengthThread();
            giver.start();
        }
    }

    private class CheckTrackLengthThread extends Thread{
        private boolean running = true;
        private static final int TICK = 600 * 1000; // 10 min
        private static final int MAX_TRACK_LENGTH = 23 * 60 * 60 * 1000; // 23 h

        private CheckTrackLengthThread() {
            super("CheckTrackLengthThread");
        }

        public void safeStop(){
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                Logger.instance().i("UPDATER: Start check track length.");
                // A null start time means no track is open, so nothing is checked on this tick.
                if (NULECProvider.getUserController().getTimeTrackStart() != null) { // Track Started
                    long curTime = System.currentTimeMillis();
                    // Start time is compared in milliseconds with the 23 h limit of 82,800,000 ms;
                    // since the check runs only every 10 minutes, a track can be rolled over up to
                    // ten minutes past that limit.
                    if (curTime - NULECProvider.getUserController().getTimeTrackStart() >= MAX_TRACK_LENGTH) {
                        Logger.instance().i("UPDATER: Auto finish/start track ...");
                        // The old track id is reset before a new one is generated, so one track is
                        // finished before the next begins.
                        NULECProvider.getUserController().resetTrackId(CheckTrackLengthService.this);
                        NULECProvider.getUserController().generateTrackId(CheckTrackLengthService.this);
                    }
                }

                try {
                    Thread.sleep(TICK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
