/*
 * Routes incoming GCM broadcasts to GCMIntentService by naming it as the service class to start.
 */
package wj.app.respluginapp.nulec.gcm;

import android.content.Context;

public class WJGCMBroadcastReceiver extends GCMBroadcastReceiver {
    
	@Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
