/*
 * Static entry points that turn Wi-Fi or mobile data on or off through NetworkUtils.
 */
package wj.app.respluginapp;

import android.content.Context;

import wj.app.taskbar.NetworkUtils;

public class Switchers {
    public static void enableWifi(Context context, boolean enable) {
        NetworkUtils.switchWifi(context, enable);
    }
    public static void enableMobileInet(Context context, boolean enable) {
        // Failures are only printed, so callers get no error.
        try {
            NetworkUtils.switchMobileInet(context, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
