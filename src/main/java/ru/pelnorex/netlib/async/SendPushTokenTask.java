package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.SendPushTokenAnswer;

/**
 * POST "message_token" with the SendPushTokenPackage given to execute.
 */
public class SendPushTokenTask extends HttpsTask<BaseAnswer> {
	public SendPushTokenTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, SendPushTokenAnswer.class);
	}
}
