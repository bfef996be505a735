/*
 * Replaces LocationManager's GPS status registration under Robolectric so MainActivity can start.
 */
package wj.app.testing;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric refuses the GpsStatus API at SDK 35 whatever the target; Android lets an app that
 * targets SDK 22 use it (MainActivity's GpsStatusListener).
 */
@Implements(LocationManager.class)
public class Gps extends ShadowLocationManager {
	/**
	 * Reports success without keeping the listener, so it never receives GPS status events.
	 */
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}
}
