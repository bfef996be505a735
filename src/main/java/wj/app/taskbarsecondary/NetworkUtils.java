/*
 * Switches Wi-Fi and mobile data on or off, shows a short toast about the outcome and reports it
 * as an enum value. The toggle overloads read the current state and pass its negation to a private
 * worker; the explicit overloads pass the requested state straight through. Mobile data is read
 * and written by reflection on hidden ConnectivityManager methods looked up by name, and any
 * reflection failure is thrown to the caller.
 */
package wj.app.taskbarsecondary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import wj.app.lib.taskbarsecondary.R;

public class NetworkUtils {
    /**
     * See return values: <code>WifiSwitched</code>.
     */
    public static WifiSwitched switchWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Requests the opposite of the current Wi-Fi state: enabled gives false, disabled gives
        // true.
        return switchWifi(context, wifiManager, !wifiManager.isWifiEnabled());
    }

    /**
     * See return values: <code>WifiSwitched</code>.
     */
    public static WifiSwitched switchWifi(Context context, boolean enable) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        return switchWifi(context, wifiManager, enable);
    }

    /**
     * See return values: <code>WifiSwitched</code>.
     */
    private static WifiSwitched switchWifi(Context context,
                                           WifiManager wifiManager,
                                           boolean enable) {
        WifiSwitched result;
        // WifiSwitched.ERROR is returned when setWifiEnabled refuses the change; otherwise the
        // result reflects the requested direction.
        if (!wifiManager.setWifiEnabled(enable)) {
            return WifiSwitched.ERROR;
        }
        // The toast and result describe the requested direction; setWifiEnabled only reports that
        // the request was accepted.
        if (enable) {
            Toast.makeText(context, R.string.wifi_on, Toast.LENGTH_SHORT).
                    show();
            result = WifiSwitched.TURNING_ON;
        } else {
            Toast.makeText(context, R.string.wifi_off, Toast.LENGTH_SHORT).
                    show();
            result = WifiSwitched.TURNING_OFF;
        }
        return result;
    }

    /**
     * See return values: <code>InetSwitched</code>.
     */
    public static InetSwitched switchMobileInet(Context context,
                                                boolean enableInet)
            throws InvocationTargetException, IllegalAccessException,
            NoSuchMethodException {
        final ConnectivityManager dataManager
                = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return switchMobileInet(context, dataManager, enableInet);
    }

    /**
     * Toggles mobile data.
     * See return values: <code>InetSwitched</code>.
     */
    public static InetSwitched switchMobileInet(Context context)
            throws InvocationTargetException, IllegalAccessException,
            NoSuchMethodException {
        ConnectivityManager dataManager
                = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the current mobile-data flag reflectively; the lookup throws NoSuchMethodException
        // where the method is not declared, and the cast expects a Boolean result.
        final Method dataMtd
                = ConnectivityManager.class.getDeclaredMethod(
                "getMobileDataEnabled");
        dataMtd.setAccessible(true);
        boolean isEnabled = (boolean) dataMtd.invoke(dataManager);
        return switchMobileInet(context, dataManager, !isEnabled);
    }

    /**
     * See return values: <code>InetSwitched</code>.
     */
    private static InetSwitched switchMobileInet(
            Context context, ConnectivityManager dataManager,
            boolean enableInet)
            throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        TelephonyManager cellMgr
                = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // A null or empty network operator code is treated as no usable radio; any non-empty code
        // counts as available.
        String operatorName = cellMgr.getNetworkOperator();
        boolean radioIsAvailable
                = operatorName != null && !operatorName.isEmpty();
        final Method dataMtd
                = ConnectivityManager.class.getDeclaredMethod(
                "setMobileDataEnabled",
                boolean.class);
        dataMtd.setAccessible(true);
        // Mobile data is set to the requested state.
        dataMtd.invoke(dataManager, enableInet);
        // The data switch was already invoked before these checks, so SIM_NOT_READY and
        // RADIO_IS_OFF are returned after the change was requested.
        InetSwitched result;

        // 5 = SIM_STATE_READY
        if (cellMgr.getSimState() != 5) {
            Toast.makeText(context, R.string.mobile_no_simcard,
                    Toast.LENGTH_SHORT).show();
            result = InetSwitched.SIM_NOT_READY;
        } else if (radioIsAvailable) {
            Toast.makeText(context,
                    !enableInet ? R.string.mobile_inet_off
                            : R.string.mobile_inet_on,
                    Toast.LENGTH_SHORT).show();
            result = enableInet ?
                    InetSwitched.TURNING_ON : InetSwitched.TURNING_OFF;
        } else {
            Toast.makeText(context, R.string.mobile_not_available,
                    Toast.LENGTH_SHORT).show();
            result = InetSwitched.RADIO_IS_OFF;
        }
        return result;
    }

    /**
     * Outcome of a Wi-Fi switch: the requested direction, or ERROR when setWifiEnabled returned
     * false.
     */
    public enum WifiSwitched {
        TURNING_ON,
        TURNING_OFF,
        ERROR;
    }

    /**
     * Outcome of a mobile-data switch: the requested direction with a ready SIM and operator,
     * SIM_NOT_READY when the SIM state is not 5, or RADIO_IS_OFF when the operator code is empty.
     */
    public enum InetSwitched {
        TURNING_ON,
        TURNING_OFF,
        SIM_NOT_READY,
        RADIO_IS_OFF;
    }
}
