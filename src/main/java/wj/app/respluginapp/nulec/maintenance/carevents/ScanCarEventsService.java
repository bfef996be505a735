/*
 * Gathers location fixes from GPS and network, pit events from the accelerometer and decoded ECU
 * readings into three in-memory lists, and hands those lists to two bound sender services. A start
 * command with PAUSE false starts the listeners and a GiveEventsThread that empties every
 * non-empty list into the senders every five seconds. A start command with PAUSE true or absent
 * stops the listeners, flushes the lists, asks both senders to archive and pauses shake detection.
 * Listener callbacks, the ECU receiver and the giver thread share the lists, and every add or
 * drain synchronizes on the list itself. A pit recorded by the shake callback becomes a package
 * only when a later GPS fix comes within five seconds of it at more than 15 km/h.
 */
package wj.app.respluginapp.nulec.maintenance.carevents;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import ru.pelnorex.netlib.exceptions.EventSendException;
import ru.pelnorex.netlib.model.outgoing.BasePinPackage;
import ru.pelnorex.netlib.model.outgoing.EcuEventPackage;
import ru.pelnorex.netlib.model.outgoing.GpsLocationEventPackage;
import ru.pelnorex.netlib.model.outgoing.LocationEventPackage;
import ru.pelnorex.netlib.model.outgoing.PinPackage;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.maintenance.navigator.SendNavigatorEventsService;

public class ScanCarEventsService extends Service {

    /**
     * Extra key read in onStartCommand; a missing extra defaults to true, so an intent without it
     * pauses scanning.
     */
    public static final String PAUSE = "PAUSE";
    /**
     * Bounds in milliseconds on the gap between network fix times, used by the network listener to
     * decide whether a fix is sent.
     */
    private static final int MIN_NET_FIX_INTERVAL_MS = 10 * 1000;
    private static final int MAX_NET_FIX_INTERVAL_MS = 30 * 1000;

    /**
     * Filled on callback threads and drained by the giver thread or performStop; each add and each
     * hand-off locks the list object itself.
     */
    private ArrayList<LocationEventPackage> locationPull = new ArrayList<LocationEventPackage>();
    private ArrayList<BasePinPackage> pitPull = new ArrayList<BasePinPackage>();
    private ArrayList<EcuEventPackage> ecuPull = new ArrayList<EcuEventPackage>();

    private LocationManager locManager;
    private LocationListener locListenerGps;
    private LocationListener locListenerNet;
    /**
     * Baseline fix for network throttling, seeded from the last known GPS or network fix and
     * updated by every GPS fix and every network fix that is sent.
     */
    private Location oldLocation;
    /**
     * Wall-clock time of the latest GPS callback, used both as the event time and for matching
     * against pitTimeStamp.
     */
    private long mobileLocationTimestamp;

    // Receives decoded ECU data broadcasts
    private EcuBroadcastReceiver ecuBroadcastReceiver;

    private GiveEventsThread giver;

    /**
     * Set only by the connection callbacks; binding completes asynchronously, so every binder call
     * is gated on this flag.
     */
    private boolean boundToSendCarEventsService;
    private SendCarEventsService.SendCarEventsServiceBinder sendCarEventsServiceBinder;
    private Intent sendCarEventServiceIntent;
    private ServiceConnection sendCarEventServiceConnection;

    private boolean boundToSendNavigatorEventsService;
    private SendNavigatorEventsService.SendNavigatorEventsServiceBinder sendNavigatorEventsServiceBinder;
    private Intent sendNavigatorEventServiceIntent;
    private ServiceConnection sendNavigatorEventServiceConnection;

    private SensorManager sensorManager;
    private ShakeListener mShaker = null;
    /**
     * Written by the shake callback and read by the GPS listener; a timestamp and size of 0 mean
     * that no pit is pending.
     */
    private long pitTimeStamp = 0;
    private float pitSize = 0;
    private float pitAcceleration = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the two bindService calls below use the intents and connections
        // it creates.
        prepareSendCarEventServiceBinding();
        bindService(sendCarEventServiceIntent, sendCarEventServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(sendNavigatorEventServiceIntent, sendNavigatorEventServiceConnection, Context.BIND_AUTO_CREATE);

        // ecu broadcast receiver
        ecuBroadcastReceiver = new EcuBroadcastReceiver();

        // gps/net listeners updating locationPull
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        oldLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (oldLocation == null)
            oldLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Shake detection exists only on devices with an accelerometer, so mShaker stays null
        // elsewhere and every use checks for null; the constructor already registers the sensor
        // listener.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            Logger.instance().d("Success! We've got accelerometer");
            mShaker = new ShakeListener(this);
            mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
                public void onShake(float dX, float dY, float size) {
                    // Only shakes inside both windows count as pits, e.g. dX 3 and dY 4 pass but
                    // dX 6 does not; a newer pit overwrites a pending one.
                    if ((dY > 1 && dY < 10) && (dX > 2 && dX < 5)) {
                        Logger.instance().d("pit: " + String.valueOf(dX) + " " + String.valueOf(dY) + " " + String.valueOf(size));
                        pitTimeStamp = System.currentTimeMillis();
                        pitSize = size;
                        pitAcceleration = dY;

                    }
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults to true, so a redelivered or bare intent without the extra pauses.
        if (intent.getBooleanExtra(PAUSE, true)) {
            Logger.instance().i("Pause scan location.");
            performStop();
        } else {
            Logger.instance().i("Start scan location.");
            // performStop sets giver to null, so a start after a pause always creates a fresh
            // thread, while a repeated start reuses a live one.
            if (giver == null || !giver.isAlive()) {
                giver = new GiveEventsThread();
                giver.start();
            }
            // Each start method first removes its previous listener or receiver, so repeated start
            // commands do not stack registrations.
            startGPS();
            startNet();
            startECU();
            // performStop paused it; a later track feels pits again.
            if (mShaker != null) {
                mShaker.resume();
            }
        }
        // The system restarts the service with the last intent, so after being killed it returns
        // to the same paused or started state.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding clients get no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        // Flushes the lists while the sender flags are still true, because the hand-off methods do
        // nothing once unbound.
        performStop();
        if (boundToSendCarEventsService)
            unbindService(sendCarEventServiceConnection);
        boundToSendCarEventsService = false;
        if (boundToSendNavigatorEventsService) {
            unbindService(sendNavigatorEventServiceConnection);
        }
        boundToSendNavigatorEventsService = false;
        super.onDestroy();
    }

    /**
     * Producers stop first so nothing lands in the lists after the flush, and the giver stops
     * last; if a sender is unbound, its lists are kept for a later hand-off.
     */
    private void performStop() {
        stopGPS();
        stopNET();
        stopECU();
        giveLocationPullToSender(locationPull);
        givePitPullToSender(pitPull);
        giveEcuPullToSender(ecuPull);
        if (boundToSendCarEventsService) {
            sendCarEventsServiceBinder.archive();
        }
        if (boundToSendNavigatorEventsService) {
            sendNavigatorEventsServiceBinder.archive();
        }
        if (mShaker != null) {
            mShaker.pause();
        }
        if (giver != null) {
            giver.safeStop();
            // It may still sleep out its tick; a start right after (a new track) makes its own.
            giver = null;
        }
    }

    private void prepareSendCarEventServiceBinding() {
        sendCarEventServiceIntent = new Intent(this, SendCarEventsService.class);
        sendCarEventServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                sendCarEventsServiceBinder = (SendCarEventsService.SendCarEventsServiceBinder) service;
                boundToSendCarEventsService = true;
            }

            public void onServiceDisconnected(ComponentName componentName) {
                boundToSendCarEventsService = false;
            }
        };
        sendNavigatorEventServiceIntent = new Intent(this, SendNavigatorEventsService.class);
        sendNavigatorEventServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                sendNavigatorEventsServiceBinder = (SendNavigatorEventsService.SendNavigatorEventsServiceBinder) iBinder;
                boundToSendNavigatorEventsService = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                boundToSendNavigatorEventsService = false;
            }
        };
    }

    /**
     * Throws when the user controller has no token; callers catch this and drop the event.
     */
    private String getToken() throws EventSendException {
        String token = NULECProvider.getUserController().getToken();
        if (token == null) {
            throw new EventSendException("Not authenticated yet, sorry.");
        }
        return token;
    }

    /**
     * Throws when the user controller has no track id; callers catch this and drop the event.
     */
    private String getTrackId() throws EventSendException {
        String trackId = NULECProvider.getUserController().getTrackId();
        if (trackId == null) {
            throw new EventSendException("No trackId, sorry.");
        }
        return trackId;
    }

    /**
     * Start listening provider gps
     */
    public void startGPS() {
        // Removes the previous GPS listener so that only the new one keeps receiving fixes.
        stopGPS();
        locListenerGps = new LocationListener() {
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }

            public void onLocationChanged(Location location) {
                // Set before packaging, so the pit match below uses this fix time even when the
                // location event itself is dropped.
                mobileLocationTimestamp = System.currentTimeMillis();
                synchronized (locationPull) {
                // Without a token or track id the fix is silently dropped.
                try {
                    locationPull.add(new GpsLocationEventPackage(
                            getToken(),
                            getTrackId(),
                            ScanCarEventsService.this.mobileLocationTimestamp,
                            location.getProvider(),
                            location.getLatitude(),
                            location.getLongitude(),
                            location.getAccuracy(),
                            (int) location.getSpeed(),
                            location.getBearing(),
                            location.getAltitude(),
                            location.getTime()
                    ));

                } catch (EventSendException e) {
                }
                }

                //check if last pin event occured recently
                if (pitTimeStamp > 0 && pitSize > 0) {
                    // Speed in m/s times 3600/1000 gives km/h, e.g. 5 m/s is 18 km/h and passes,
                    // while 4 m/s is 14.4 km/h and does not; abs lets the pit fall on either side
                    // of the fix.
                    long timeDelta = Math.abs(mobileLocationTimestamp - pitTimeStamp);
                    //if last event occurred 5 sec or more ago, skip it
                    if (timeDelta < 5000 && (location.getSpeed() * 3600) / 1000 > 15) {
                        synchronized (pitPull) {
                        try {
                            pitPull.add(new PinPackage(getToken(),
                                    NULECProvider.getUserController().getTrackId(),
                                    UUID.randomUUID().toString(), location.getLatitude(),
                                    location.getLongitude(),
                                    pitTimeStamp,
                                    location.getSpeed(),
                                    pitAcceleration,
                                    pitSize
                            ));
                        } catch (EventSendException e) {
                            Logger.instance().e(e);
                        }
                        }
                        // Cleared only once consumed; an unmatched pit stays pending until a later
                        // shake overwrites it.
                        pitSize = 0;
                        pitTimeStamp = 0;
                    }
                }
                // Every GPS fix also becomes the network baseline, so network fixes are throttled
                // against GPS ones too.
                oldLocation = location;
            }
        };

        try {
            // Zero time and distance request every fix; an IllegalArgumentException, e.g. no such
            // provider, is swallowed and no GPS events follow.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListenerGps);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Stop listening provider gps
     */
    public void stopGPS() {
        if (locListenerGps != null) {
            locManager.removeUpdates(locListenerGps);
        }
    }

    /**
     * Start listening provider network
     */
    public void startNet() {
        stopNET();
        locListenerNet = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Sends when more than 30 s of fix time has passed, or more than 10 s and the
                // distance exceeds the fix accuracy, e.g. 15 s and 80 m at accuracy 50 sends, 15 s
                // and 30 m does not.
                boolean shouldSend = false;
                if (oldLocation != null) {
                    if (location.getTime() - oldLocation.getTime() > MAX_NET_FIX_INTERVAL_MS) {
                        shouldSend = true;
                    }
                    if (location.getTime() - oldLocation.getTime() > MIN_NET_FIX_INTERVAL_MS) {
                        if (location.distanceTo(oldLocation) > location.getAccuracy()) {
                            shouldSend = true;
                        }
                    }
                    if (shouldSend) {
                        synchronized (locationPull) {
                        try {
                            locationPull.add(new LocationEventPackage(
                                    getToken(),
                                    getTrackId(),
                                    location.getTime(),
                                    location.getProvider(),
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    location.getAccuracy()
                            ));
                        } catch (EventSendException e) {
                            Logger.instance().e("Can not pack GpsEvent cause: " + e.getMessage());
                        }
                        }
                        // The baseline moves only on a send, so gaps are measured from the last
                        // sent or GPS fix.
                        oldLocation = location;
                    }
                } else {
                    // The first fix with no baseline only seeds oldLocation and produces no event.
                    oldLocation = location;
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        try {
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListenerNet);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Stop listening provider network
     */
    public void stopNET() {
        if (locListenerNet != null) {
            locManager.removeUpdates(locListenerNet);
        }
    }

    /**
     * Start receiving ECU events (and filling ecuPull)
     */
    private void startECU() {
        // Unregisters first so the receiver is registered at most once.
        stopECU();
        IntentFilter filter = new IntentFilter("wj.app.ecu.ANSWER_DECODED");
        registerReceiver(ecuBroadcastReceiver, filter);
    }

    private void stopECU() {
        try {
            // unregisterReceiver throws when not registered, as on the first start or after a
            // pause; this is caught and only logged.
            unregisterReceiver(ecuBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Logger.instance().i("EcuBroadcastReceiver already unregistered.");
        }
    }

    /**
     * Does nothing while unbound, leaving the list to grow; the same list object is cleared right
     * after the sender call returns, under its lock.
     */
    private void giveLocationPullToSender(ArrayList<LocationEventPackage> pull) {
        if (boundToSendCarEventsService) {
            Logger.instance().i("Location pull has been given to sender.");
            synchronized (pull) {
                sendCarEventsServiceBinder.addLocationEventsToSend(pull);
                pull.clear();
            }
        }
    }

    private void givePitPullToSender(ArrayList<BasePinPackage> pull) {
        if (boundToSendNavigatorEventsService) {
            Logger.instance().i("Pit pull has been given to sender.");
            synchronized (pull) {
                sendNavigatorEventsServiceBinder.addPitEventsToSend(pull);
                pull.clear();
            }
        }
    }

    private void giveEcuPullToSender(ArrayList<EcuEventPackage> pull) {
        if (boundToSendCarEventsService) {
            Logger.instance().i("Ecu pull has been given to sender.");
            synchronized (pull) {
                sendCarEventsServiceBinder.addEcuEventsToSend(pull);
                pull.clear();
            }
        }
    }

    private class GiveEventsThread extends Thread {
        /**
         * Milliseconds between hand-off rounds.
         */
        private static final int TICK = 5000;

        /**
         * Cleared by safeStop from another thread; the loop ends at its next check, up to one tick
         * later.
         */
        private boolean running = true;

        private GiveEventsThread() {
            super("GiveEventsThread");
        }

        public void safeStop() {
            running = false;
        }

        public void run() {
            while (running) {
                // Unlocked emptiness check only skips needless calls; the hand-off itself locks
                // the list.
                if (!locationPull.isEmpty()) {
                    giveLocationPullToSender(locationPull);
                }
                if (!pitPull.isEmpty()) {
                    givePitPullToSender(pitPull);
                }
                if (!ecuPull.isEmpty()) {
                    giveEcuPullToSender(ecuPull);
                }
                try {
                    // An interrupt is only printed; the loop keeps going while running is true.
                    Thread.sleep(TICK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Receives decoded ECU data
    private class EcuBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("GET_DATA_TYPE");
            String command = intent.getStringExtra("SHORT_DATA");
            String value = intent.getStringExtra("STRING");
            Log.d("Ecu", "Get ecu data intent");
            // Only STRING-typed broadcasts that carry both a command and a value are recorded.
            if (dataType != null && dataType.equals("STRING")) {
                if (command != null && value != null) {
                    try {

                        String track_id = getTrackId();
                        String token = getToken();
                        // Also rejects a blank token or track id, which getToken and getTrackId
                        // let through.
                        if (token != null && token.trim().length() > 0 && track_id != null && track_id.trim().length() > 0) {
                            Logger.instance().i("Get Ecu data. TrackId: " + track_id + "; DataType: " + dataType + "; Command: " + command + "; Value: " + value);
                            synchronized (ecuPull) {
                                // The value is parsed as a float, e.g. "12.5" gives 12.5f, while a
                                // non-number hits the NumberFormatException log; the time is the
                                // moment of receipt.
                                ecuPull.add(new EcuEventPackage(token, track_id, System.currentTimeMillis(), command, Float.valueOf(value)));
                            }
                        }

                    } catch (EventSendException e) {
                        Logger.instance().w("Get Ecu data. TrackId: Can not pack EcuEvent cause - " + e.getMessage());
                    } catch (NumberFormatException e) {
                        Logger.instance().w("Get Ecu data. Can not parse value for command " + command + " - " + e.getMessage());
                    }
                }
            }
        }
    }
}
