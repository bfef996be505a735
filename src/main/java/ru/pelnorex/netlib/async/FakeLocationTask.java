/*
 * Builds fake location points in the background and sends them in batches over the shared socket,
 * with itself as the listener, which only logs answers and errors. doInBackground reads the five
 * execute arguments in a fixed order, and onPostExecute enables the button again.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.NetUtils;
import ru.pelnorex.netlib.SocketListener;
import ru.pelnorex.netlib.model.outgoing.LocationEventMultiPackage;
import ru.pelnorex.netlib.model.outgoing.LocationPackage;

import wj.app.lib.logger.Logger;

/**
 * Debug tool: sends a made-up drive as "location" events of the current track, one point a second
 * ending now, moving by delta degrees in latitude and longitude per point.
 * execute(View button, int count, double startLatitude, double startLongitude, double delta); -1
 * takes the default: the last known location (else 0, 0) and 0.0001 degrees. The button is
 * disabled while the task runs.
 */
public class FakeLocationTask extends AsyncTask<Object, Void, Void> implements SocketListener {
	/**
	 * A batch goes out when add reports 50 points, and the remainder goes at the last point: count
	 * 120 sends 50, 50 and then 20.
	 */
	private static final int PACKAGE_SIZE = 50;
	private static final double DEFAULT_DELTA = 0.0001;

	private final Context context;
	private View view;

	public FakeLocationTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Object... params) {
		view = (View) params[0];
		int count = (Integer) params[1];
		double latitude = (Double) params[2];
		double longitude = (Double) params[3];
		double delta = (Double) params[4];
		// Posted to the view, because doInBackground runs off the main thread.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(false);
			}
		});

		// The default position needs both coordinates at -1; a single -1 is used as a real
		// coordinate.
		if (latitude == -1 && longitude == -1) {
			Location last = getLastLocation();
			latitude = last != null ? last.getLatitude() : 0;
			longitude = last != null ? last.getLongitude() : 0;
		}
		if (delta == -1)
			delta = DEFAULT_DELTA;

		String token = Api.getUserProvider().getToken();
		String trackId = Api.getUserProvider().getTrackId();
		// Points are one second apart and end one second before now: count 3 gives now-3000,
		// now-2000 and now-1000 ms.
		long start = System.currentTimeMillis() - count * 1000L;
		LocationEventMultiPackage lemp = new LocationEventMultiPackage(token, trackId);
		lemp.setUser(null);
		try {
			for (int i = 0; i < count; i++) {
				long time = start + i * 1000L;
				// Point i is shifted by i times delta in both axes; with delta 0.0001, the point
				// with i = 10 lies 0.001 degrees from the start.
				int size = lemp.add(new LocationPackage(NetUtils.getNextCommandNum(), time, "fake", latitude + i * delta,
						longitude + i * delta, 0, 5, null, null, time));
				if (size == PACKAGE_SIZE || i == count - 1) {
					Api.instance(context, null).sendBaseEventMultiPackage(this, lemp);
					lemp = new LocationEventMultiPackage(token, trackId);
					lemp.setUser(null);
				}
			}
		} catch (Exception e) {
			// The first failure ends the loop, and batches already sent stay sent.
			Logger.instance().e("Fake locations: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Tries GPS first, then the network provider; any exception, such as a SecurityException when
	 * location permission is missing, gives null.
	 */
	private Location getLastLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		view.setEnabled(true);
	}

	@Override
	public void onMessage(String message) {
		Logger.instance().d("Fake locations answer: " + message);
	}

	@Override
	public void onError(Exception e) {
		Logger.instance().e("Fake locations: " + e.getMessage());
	}
}
