/*
 * Static holder for the AppWidgetManager and one AppWidgetHost, with pass-through methods for
 * allocating widget ids, binding providers, reading provider info and options, and creating host
 * views. initWidgetHost must run first. Until then both fields are null and every pass-through
 * throws NullPointerException. stopWidgetHost only stops listening and keeps both references.
 */
package wj.app.respluginapp.ui.essence;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class WidgetHostManager {
	/**
	 * Host id passed to AppWidgetHost; widget ids allocated through allocateAppWidgetId belong to
	 * this host.
	 */
	private final static int APPWIDGET_HOST_ID = 1025;
	private static AppWidgetManager mAppWidgetManager = null;
	private static AppWidgetHost mAppWidgetHost = null;

	public static void initWidgetHost(Context context) {
		mAppWidgetManager = AppWidgetManager.getInstance(context);
		mAppWidgetHost = new AppWidgetHost(context, APPWIDGET_HOST_ID);
		mAppWidgetHost.startListening();
	}
	
	/**
	 * Leaves mAppWidgetHost set, so getAppWidgetHost still returns the stopped host; does nothing
	 * before initWidgetHost.
	 */
	public static void stopWidgetHost(Context context) {
		if (mAppWidgetHost != null) {
			mAppWidgetHost.stopListening();
		}
	}
	
    public static AppWidgetManager getAppWidgetManager() {
        return mAppWidgetManager;
    }
    
    public static AppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }
    
	public static int allocateAppWidgetId() {
		return mAppWidgetHost.allocateAppWidgetId();
	}
	
    public static AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
        return mAppWidgetManager.getAppWidgetInfo(appWidgetId);
    }
    
    public static List<AppWidgetProviderInfo> getInstalledProviders() {
        return mAppWidgetManager.getInstalledProviders();
    }
    
    /**
     * TargetApi only silences lint's API checks and does not guard the call, so callers must check
     * the platform version themselves.
     */
    @TargetApi(16)
    public static Bundle getAppWidgetOptions(int appWidgetId) {
        return mAppWidgetManager.getAppWidgetOptions(appWidgetId);
    }
    
    @TargetApi(17)
    public static boolean bindAppWidgetIdIfAllowed(int appWidgetId, ComponentName provider, Bundle options) {
        return mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider, options);
    }
    
    @TargetApi(16)
    public static boolean bindAppWidgetIdIfAllowed(int appWidgetId, ComponentName provider) {
        return mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
    }
    
    public static AppWidgetHostView createView(Activity activity, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return mAppWidgetHost.createView(activity, appWidgetId, appWidget);
    }
}
