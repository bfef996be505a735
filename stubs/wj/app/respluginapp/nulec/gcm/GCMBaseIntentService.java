// Stand-in for the GCM client library's GCMBaseIntentService (the old Google Cloud Messaging client helper,
// not served by any registry), in the package the app names. It hands the intents a push delivers
// (through GCMBroadcastReceiver) to the subclass: REGISTRATION -> onRegistered / onUnregistered / onError /
// onRecoverableError, RECEIVE -> onMessage / onDeletedMessages.
package wj.app.respluginapp.nulec.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if (error != null) {
				if ("SERVICE_NOT_AVAILABLE".equals(error)) {
					onRecoverableError(context, error);
				} else {
					onError(context, error);
				}
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			// Here any message_type other than deleted_messages goes to onMessage, and a missing
			// or unparsable total_deleted still calls onDeletedMessages with 0; the GCM library
			// logs unknown special types and skips onDeletedMessages when the count won't parse.
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				int total = 0;
				String totalDeleted = intent.getStringExtra("total_deleted");
				if (totalDeleted != null) {
					try {
						total = Integer.parseInt(totalDeleted);
					} catch (NumberFormatException e) {
						total = 0;
					}
				}
				onDeletedMessages(context, total);
			} else {
				onMessage(context, intent);
			}
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * A temporary registration failure; true means "retry". The stand-in has no GCM server to
	 * retry against, so nothing is retried.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
