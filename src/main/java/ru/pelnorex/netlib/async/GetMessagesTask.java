/*
 * Posts the package given to execute through HttpsTask; the listener, typed on BaseAnswer,
 * receives a MessagesAnswer and must cast it back.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.MessagesAnswer;

/**
 * POST "get_messages" with the GetMessagesPackage given to execute.
 */
public class GetMessagesTask extends HttpsTask<BaseAnswer> {
	public GetMessagesTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, MessagesAnswer.class);
	}
}
