package wj.app.taskbar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import wj.app.lib.taskbar.R;

public class NetworkUtils {

	/**
	 * The Enum WifiSwitched.
	 */
	public enum WifiSwitched {
		
		/** The TURNING_ON. */
		TURNING_ON,
		
		/** The TURNING_OFF. */
		TURNING_OFF,
		
		/** The ERROR. */
		ERROR,
	};
	
	/**
	 *  switch WiFi.
	 *
	 * @param context the context
	 * @return the wifi switched result
	 */
	public static WifiSwitched switchWifi(Context context){
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Toggles to the opposite of the current Wi-Fi state.
		return switchWifi(context, wifiManager, !wifiManager.isWifiEnabled());
	}
	
	/**
	 *  switch WiFi.
	 *
	 * @param context the context
	 * @param turnOn the turn on
	 * @return the wifi switched result
	 */
	public static WifiSwitched switchWifi(Context context, boolean turnOn){
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return switchWifi(context, wifiManager, turnOn);
	}
	
	/**
	 * Swich Wifi.
	 *
	 * @param context the context
	 * @param turnOn the turn on
	 * @return the wifi switched result
	 */
	private static WifiSwitched switchWifi(Context context, WifiManager wifiManager,
			boolean turnOn) {
		// ERROR is returned when setWifiEnabled refuses the change; TURNING_ON
		// or TURNING_OFF only reports the accepted request.
		if (!wifiManager.setWifiEnabled(turnOn)) {
			return WifiSwitched.ERROR;
		}
		WifiSwitched result;
		if (turnOn) {
			Toast.makeText(context, R.string.wifi_on, Toast.LENGTH_SHORT)
					.show();
			result = WifiSwitched.TURNING_ON;
		} else {
			Toast.makeText(context, R.string.wifi_off, Toast.LENGTH_SHORT)
					.show();
			result = WifiSwitched.TURNING_OFF;
		}
		return result;
	}

	/**
	 * The Enum InetSwitched describes turn on/off mobile inet result
	 */
	public static enum InetSwitched {
		
		/** The Turning_on. */
		TURNING_ON,
		
		/** The Turning_off. */
		TURNING_OFF,
		
		/** The sim not ready. */
		SIM_NOT_READY,
		
		/** The radio is off. */
		RADIO_IS_OFF,
	};
	
	/**
	 * switch mobile inet.
	 *
	 * @param context the context
	 * @return the inet switched result
	 * @throws InvocationTargetException the invocation target exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws NoSuchMethodException the no such method exception
	 */
	public static InetSwitched switchMobileInet(final Context context) throws InvocationTargetException,
			IllegalAccessException, NoSuchMethodException {
		ConnectivityManager dataManager;
		dataManager  = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// These methods are hidden ConnectivityManager members reached by reflection; if absent,
		// NoSuchMethodException reaches the caller.
		Method dataMtd = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
		dataMtd.setAccessible(true);
		// Unboxing throws if the hidden method returns null.
		boolean enabled = (Boolean) dataMtd.invoke(dataManager);
				
		return switchMobileInet(context, dataManager, !enabled);
	}
	
	/**
	 *  switch mobile inet.
	 *
	 * @param context the context
	 * @param turnOn the turn on
	 * @return the inet switched result
	 * @throws InvocationTargetException the invocation target exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws NoSuchMethodException the no such method exception
	 */
	public static InetSwitched switchMobileInet(final Context context, boolean turnOn) throws InvocationTargetException,
			IllegalAccessException, NoSuchMethodException {
		ConnectivityManager dataManager;
		dataManager  = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return switchMobileInet(context, dataManager, turnOn);
	}

	
	/**
	 * Switch mobile inet.
	 *
	 * @param context the context
	 * @return the inet switched result
	 * @throws NoSuchMethodException the no such method exception
	 * @throws InvocationTargetException the invocation target exception
	 * @throws IllegalAccessException the illegal access exception
	 */
	private static InetSwitched switchMobileInet(final Context context, ConnectivityManager dataManager,boolean turnOn) throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {		
		InetSwitched result;

		// First checking if a network operator is available
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isReady = false;
		String name;
		name = telMgr.getNetworkOperator();
		// A non-empty operator code is taken to mean the phone is registered on a network.
		if (name != null && !name.isEmpty()) {
			isReady = true;
		}
		// Then changing Inet connection state
		Method dataMtd = ConnectivityManager.class.getDeclaredMethod(
				"setMobileDataEnabled", boolean.class);
		dataMtd.setAccessible(true);
		// Mobile data is set to the requested state.
		dataMtd.invoke(dataManager, turnOn); 

		// SIM state takes priority over the operator check when choosing the result and message.
		if (telMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Toast.makeText(context, R.string.mobile_no_simcard,
					Toast.LENGTH_SHORT).show();
			result = InetSwitched.SIM_NOT_READY;
		} else if (isReady) {
			if (!turnOn) {
				Toast.makeText(context, R.string.mobile_inet_off,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.mobile_inet_on,
						Toast.LENGTH_SHORT).show();
			}
			// With no operator, result is RADIO_IS_OFF.
			result = turnOn ? InetSwitched.TURNING_ON : InetSwitched.TURNING_OFF;
		} else {
			Toast.makeText(context, R.string.mobile_not_available,
					Toast.LENGTH_SHORT).show();
			result = InetSwitched.RADIO_IS_OFF;
		}
		return result;
	}
}
