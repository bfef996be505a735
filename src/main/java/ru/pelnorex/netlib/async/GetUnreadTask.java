/*
 * Posts the package given to execute through HttpsTask; the BaseAnswer-typed listener receives an
 * UnreadAnswer and must cast it back.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.UnreadAnswer;

/**
 * POST "get_unread" with the GetChangeListPackage given to execute.
 */
public class GetUnreadTask extends HttpsTask<BaseAnswer> {
	public GetUnreadTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, UnreadAnswer.class);
	}
}
