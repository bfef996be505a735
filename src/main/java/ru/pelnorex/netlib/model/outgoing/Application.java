/*
 * Describes one app by its package name, version code and optional type, which Gson serializes as
 * application, version_code and type. It answers two questions about the app. The first is its
 * type, which falls back to a fixed table of package names when no type was set. The second is
 * whether the app is installed on the device, which it asks through the Android PackageManager.
 */
package ru.pelnorex.netlib.model.outgoing;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import ru.pelnorex.netlib.AppType;

public class Application {

	@SerializedName("application")
	private String packageName;
	@SerializedName("version_code")
	private int versionCode;
	@SerializedName("type")
	private AppType type;

	/**
	 * Leaves type null, so getType depends entirely on the package-name table.
	 */
	public Application(String appName, int versionCode) {
		this.packageName = appName;
		this.versionCode = versionCode;
	}

	public Application(String appPackageName, int versionCode, AppType type) {
		this.packageName = appPackageName;
		this.versionCode = versionCode;
		this.type = type;
	}

	public String getAppPackageName() {
		return packageName;
	}

	public void setAppPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * An explicit type always wins; otherwise the package name must match a table entry exactly,
	 * so an unlisted or null name gives null.
	 */
	public AppType getType() {
		AppType tp = null;
		if (type != null)
			tp = type;
		else if ("wj.app.main".equals(packageName))
			tp = AppType.main;
		else if ("wj.app.mini".equals(packageName))
			tp = AppType.main;
		else if ("wj.app.navigator".equals(packageName))
			tp = AppType.navigation;
		else if ("wj.app.videocapture".equals(packageName))
			tp = AppType.video_recording;
		else if ("wj.app.ecu".equals(packageName))
			tp = AppType.car_diagnostics;
		else if ("wj.app.audio".equals(packageName))
			tp = AppType.entertainment_audio;
		else if ("wj.app.socialnet".equals(packageName))
			tp = AppType.social_communication;
		else if ("wj.app.radar_detector".equals(packageName))
			tp = AppType.traffic_safety;
		return tp;
	}

	public void setType(AppType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// For example, package wj.app.audio with version 12 prints as wj.app.audio:12.
		return packageName + ":" + versionCode;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not present, and that case
	 * is returned as false.
	 */
	public boolean isInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
