/*
 * Turns platform GPS status events into a GpsState pushed to TaskBarStatus, through one shared
 * instance. The constructor checks whether the GPS provider is enabled and publishes the matching
 * state. It then registers a GpsStatus.Listener that routes every later event into changeStatus.
 * Start and stop events set the on/off flag. Satellite-status events are throttled and only switch
 * between SPUTNIK and ON, based on how many satellites are used in the fix.
 */
package wj.app.respluginapp.nulec.maintenance.receivers;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.TaskBarStatus;

public class GpsStatusListener
{

    private LocationManager locationManager;
    
    /**
     * Time in milliseconds of the last satellite-status check that found enough satellites in the
     * fix. It is 0 until then, so the first check always passes the time test.
     */
    private long lastKnowLocationtime = 0;
    
    /**
     * Set by start and stop events; a weak-fix check may fall back to ON only while this is true.
     */
    private boolean GpsTurnedOn = false;

    private static GpsStatusListener self;

    private GpsStatusListener(Context context)
    {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            changeStatus(GpsStatus.GPS_EVENT_STARTED);
            Logger.instance().d("GPS Status Updater on");
        }
        else
        {
            changeStatus(GpsStatus.GPS_EVENT_STOPPED);
            Logger.instance().d("GPS Status Updater off");
        }
        locationManager.addGpsStatusListener(new GpsStatus.Listener()
        {
            @Override
            public void onGpsStatusChanged(int event)
            {
            	changeStatus(event);
            }
        });
    }

    /**
     * Builds the instance on the first call only; later calls return it and ignore their context.
     */
    public static GpsStatusListener instance(Context context)
    {
        if (self == null)
            self = new GpsStatusListener(context);
        return self;
    }

    private void changeStatus(int event)
    {
    	// SPUTNIK is the fallback, so a first-fix event or any unlisted event code publishes
    	// SPUTNIK through the final check.
    	GpsState state = GpsState.SPUTNIK;
        switch (event)
        {
            case GpsStatus.GPS_EVENT_STARTED:
                state = GpsState.ON;
                GpsTurnedOn = true;
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                state = GpsState.OFF;
                GpsTurnedOn = false;
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                state = GpsState.SPUTNIK;
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            	long currentTime = System.currentTimeMillis();
                // Checks run only when more than 2900 ms have passed since the last good fix. For
                // example, after a good fix at t=10000, satellite events are ignored until after
                // t=12900.
                if (currentTime - lastKnowLocationtime > 2900)
                {
                    int gps = 0;
                    int glonas = 0;
                    GpsStatus status = locationManager.getGpsStatus(null);
                    Iterable<GpsSatellite> satellites = status.getSatellites();
                    for (GpsSatellite satellite : satellites)
                    {
                        if (satellite.usedInFix())
                        {
                            // PRNs 65..88 belong to GLONASS satellites
                            if (satellite.getPrn() >= 65 && satellite.getPrn() <= 88)
                            	glonas++;
                            else
                            	gps++;
                        }
                            	
                    }
                    // Each system is counted on its own: 4 GPS satellites give SPUTNIK, but 2 GPS
                    // plus 2 GLONASS do not. Without enough satellites, the state falls back to ON
                    // only after 3000 ms and only while GPS is on, so between 2900 and 3000 ms
                    // nothing changes.
                    if (gps > 3 || glonas > 3)
                    {
                    	lastKnowLocationtime = currentTime;
                    	TaskBarStatus.instance().setGpsState(GpsState.SPUTNIK);
                    }
                    else if (currentTime - lastKnowLocationtime > 3000 && GpsTurnedOn)
                    	TaskBarStatus.instance().setGpsState(GpsState.ON);
                }
                break;
            default:
                break;
        }

        // Satellite-status events publish from inside their branch or not at all; all other events
        // publish the state chosen above.
        if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS)
            TaskBarStatus.instance().setGpsState(state);
    }

}
