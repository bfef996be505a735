// Stand-in for com.yandex.metrica.CounterConfiguration (Yandex.Metrica 1.2 SDK internals): the settings
// Counter.java keeps and hands to MetricaService with every event (r()).
package com.yandex.metrica;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

public class CounterConfiguration {

	private final Bundle values = new Bundle();
	private boolean appLoaded = false;
	private boolean deviceLoaded = false;

	public CounterConfiguration() {
		values.putInt("session_timeout", 10);
		values.putBoolean("reports_enabled", true);
		values.putBoolean("crash_reports_enabled", true);
		values.putBoolean("native_crash_reports_enabled", false);
		values.putBoolean("track_location_enabled", true);
	}

	/**
	 * Loads the application's package and version.
	 */
	synchronized void a(Context context) {
		values.putString("package_name", context.getPackageName());
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (!values.containsKey("app_version")) {
				values.putString("app_version", info.versionName);
			}
			values.putInt("app_build", info.versionCode);
			appLoaded = true;
		} catch (Exception e) {
			appLoaded = false;
		}
	}

	/**
	 * Loads the device description.
	 */
	synchronized void b(Context context) {
		values.putString("manufacturer", Build.MANUFACTURER);
		values.putString("model", Build.MODEL);
		values.putString("os_version", Build.VERSION.RELEASE);
		values.putInt("os_api_level", Build.VERSION.SDK_INT);
		deviceLoaded = true;
	}

	synchronized boolean p() {
		return appLoaded;
	}

	synchronized boolean q() {
		return deviceLoaded;
	}

	/**
	 * A copy of the settings, as sent with an event.
	 */
	synchronized Bundle r() {
		return new Bundle(values);
	}

	/** Session timeout in seconds. */
	synchronized int c() {
		return values.getInt("session_timeout");
	}

	synchronized boolean f() {
		return values.getBoolean("crash_reports_enabled");
	}

	synchronized boolean g() {
		return values.getBoolean("native_crash_reports_enabled");
	}

	synchronized boolean h() {
		return values.getBoolean("reports_enabled");
	}

	/** The crash happened in the Metrica process. */
	synchronized void d(boolean value) {
		values.putBoolean("crash_in_metrica_process", value);
	}

	synchronized void c(int sessionTimeout) {
		values.putInt("session_timeout", sessionTimeout);
	}

	synchronized void b(int maxReportsCount) {
		values.putInt("max_reports_count", maxReportsCount);
	}

	synchronized void a(int dispatchPeriodSeconds) {
		values.putInt("dispatch_period", dispatchPeriodSeconds);
	}

	synchronized void b(boolean enabled) {
		values.putBoolean("reports_enabled", enabled);
	}

	synchronized void a(boolean enabled) {
		values.putBoolean("crash_reports_enabled", enabled);
	}

	synchronized void a(Context context, String apiKey) {
		values.putString("api_key", apiKey);
	}

	synchronized void c(String appVersion) {
		values.putString("app_version", appVersion);
	}

	synchronized void a(double latitude, double longitude) {
		values.putDouble("latitude", latitude);
		values.putDouble("longitude", longitude);
	}

	synchronized void c(boolean enabled) {
		values.putBoolean("track_location_enabled", enabled);
	}
}
