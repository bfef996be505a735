// Stand-in for the GCM client library's GCMRegistrar (old Google Cloud Messaging client helper), in the
// package the app names: only the members the app calls. register() sends the registration request to
// the Google services package; the registration id arrives, if ever, as a REGISTRATION intent through
// GCMBroadcastReceiver and is kept here by GCMBaseIntentService.
package wj.app.respluginapp.nulec.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Pushes reach the app as broadcasts to its GCM receiver, which needs nothing from the device.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The receiver and service are declared in the manifest.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * The stored registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		// Unlike the GCM library, a stored id is still returned after the app's version changes.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		// The GCM library puts a PendingIntent under "app"; this stub puts the package name
		// string.
		intent.putExtra("app", context.getPackageName());
		intent.putExtra("sender", senderIds == null ? "" : TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	/**
	 * Nothing was registered at run time, so there is nothing to release.
	 */
	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
