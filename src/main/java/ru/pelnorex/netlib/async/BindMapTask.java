/*
 * Has no path or package of its own, so execute must be given one; the answer is parsed as a plain
 * BaseAnswer.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;

/**
 * POST "bind_map" with the BindMapPackage given to execute.
 */
public class BindMapTask extends HttpsTask<BaseAnswer> {
	public BindMapTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, BaseAnswer.class);
	}
}
