/*
 * Posts the package given to execute through HttpsTask, as the task has none of its own; the
 * BaseAnswer-typed listener receives a NewMessageAnswer and must cast it back.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.NewMessageAnswer;

/**
 * POST "new_message" with the NewMessagePackage given to execute.
 */
public class NewMessageTask extends HttpsTask<BaseAnswer> {
	public NewMessageTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, NewMessageAnswer.class);
	}
}
