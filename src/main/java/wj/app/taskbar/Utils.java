/*
 * Helpers for launching another app's main activity by package name and for handing out sequential
 * view ids.
 */
package wj.app.taskbar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
	static public void startApplication(Context context, String packageName) {
		if (context != null) {
			Intent intent = new Intent()
					.setPackage(packageName)
					.setAction(Intent.ACTION_MAIN)
					.addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK
					);
			PackageManager pm = context.getPackageManager();

			// The first resolved activity makes the intent explicit; with no match the intent
			// stays package-only, and a failed start is silently dropped.
			List<ResolveInfo> rilist = pm.queryIntentActivities(intent, 0);
			if(rilist != null){
				Iterator<ResolveInfo> i = rilist.iterator();
				if(i.hasNext()){
					ResolveInfo ri = i.next();
					intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				}
			}

			try {

				context.startActivity(intent);
				if (context instanceof Activity) {

					((Activity) context).overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}
			} catch (ActivityNotFoundException e) {
			} catch (NullPointerException e) {
			}
		}
	}

	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Lock-free: if another thread changes the counter between get and compareAndSet, the loop
	 * retries, so each call returns a distinct value until the counter wraps back to 1.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range
			// under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
}
