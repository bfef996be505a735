package ru.pelnorex.netlib.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import ru.pelnorex.netlib.NetState;

/**
 * Watches the active network (type and quality, as a NetState) and tells the listener when it
 * changes. Started once by Api.
 */
public class ConnectionManager {
	private static ConnectionChangeListener connectionChangeListener;
	private static Context context;
	private static NetState lastState;

	public static void setConnectionChangeListener(ConnectionChangeListener listener) {
		connectionChangeListener = listener;
	}

	/**
	 * Registers for connectivity and Wi-Fi signal changes; calls after the first do nothing. The
	 * current state is reported once from the main thread, so a listener set right after start
	 * also gets it.
	 */
	public static synchronized void start(Context ctx) {
		if (context != null)
			return;
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				update();
			}
		}, filter);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
	}

	private static void update() {
		NetState state = getNetState(context);
		if (state != lastState) {
			lastState = state;
			if (connectionChangeListener != null)
				connectionChangeListener.onConnectionChange(state);
		}
	}

	/**
	 * Wi-Fi quality comes from the signal level (3 steps). Mobile type is 4G for LTE/NR, else
	 * 3G; its quality comes from the signal level (0..4) when the system reports one.
	 */
	public static NetState getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NetState.OFF;

		// Wi-Fi and any other non-mobile link (e.g. Ethernet, counted as full Wi-Fi).
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			int level = 2;
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				level = WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 3);
			}
			return level <= 0 ? NetState.LOW_WIFI : (level == 1 ? NetState.MIDDLE_WIFI : NetState.FULL_WIFI);
		}

		boolean is4g;
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_NR:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				is4g = true;
				break;
			default:
				is4g = false;
		}

		int level = 2;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SignalStrength signal = tm != null ? tm.getSignalStrength() : null;
		if (signal != null)
			level = signal.getLevel();

		if (level <= 1)
			return is4g ? NetState.LOW_4G : NetState.LOW_3G;
		if (level == 2)
			return is4g ? NetState.MIDDLE_4G : NetState.MIDDLE_3G;
		return is4g ? NetState.FULL_4G : NetState.FULL_3G;
	}
}
