/*
 * Posts the package given to execute through HttpsTask; the BaseAnswer-typed listener receives a
 * CheckVersionAnswer and must cast it to read the updates.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.CheckVersionAnswer;

/**
 * POST "check_version" with the CheckVersionPackage given to execute: the updates of the installed apps.
 */
public class CheckVersionTask extends HttpsTask<BaseAnswer> {
	public CheckVersionTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, CheckVersionAnswer.class);
	}
}
