/*
 * Detects whether the app has changed version since the last check by comparing the installed
 * version code with one saved in private shared preferences; each mismatch overwrites the saved
 * value.
 */
package wj.app.respluginapp.nulec.gcm.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Remembers the app version the GCM registration was made with: a new version has to register
 * again.
 */
public class ApplicationVersionHelper {

	/**
	 * Name of the private preferences file, which holds only the saved version code.
	 */
	private static final String PREFERENCES = "gcm_application_version";
	private static final String KEY_VERSION_CODE = "versionCode";

	/**
	 * True when the installed version code equals the saved one. Otherwise the installed one is
	 * saved and false is returned, so the next call is true.
	 */
	public static boolean isApplicationVersionCodeEqualsSavedApplicationVersionCode(Context context) {
		int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, the method reports a change and saves
			// nothing.
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// contains() is checked first so that a missing key is not mistaken for a match with an
		// installed version code of 0, the default of getInt.
		if (preferences.contains(KEY_VERSION_CODE) && preferences.getInt(KEY_VERSION_CODE, 0) == versionCode) {
			return true;
		}
		// commit() writes synchronously, so the value is stored before false is returned; for
		// example, with 7 saved and 8 installed, 8 is stored, this call returns false and the next
		// returns true.
		preferences.edit().putInt(KEY_VERSION_CODE, versionCode).commit();
		return false;
	}
}
