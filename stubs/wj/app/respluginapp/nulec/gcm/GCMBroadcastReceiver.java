// Stand-in for the GCM client library's GCMBroadcastReceiver (old Google Cloud Messaging client helper),
// in the package the app names. It hands every push intent it gets (com.google.android.c2dm.intent.RECEIVE
// and .REGISTRATION) to the app's GCMBaseIntentService subclass, so a test delivers a push by broadcasting
// such an intent.
package wj.app.respluginapp.nulec.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unlike the GCM library, no wake lock is taken and no result is set.
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	/**
	 * The service that handles the pushes: by default "<package>.GCMIntentService".
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
