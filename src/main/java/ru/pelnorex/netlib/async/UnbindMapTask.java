package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;

/**
 * POST "unbind_map" with the BindMapPackage given to execute.
 */
public class UnbindMapTask extends HttpsTask<BaseAnswer> {
	public UnbindMapTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, BaseAnswer.class);
	}
}
