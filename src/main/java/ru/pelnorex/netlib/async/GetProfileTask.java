/*
 * Posts the package given to execute through HttpsTask; the BaseAnswer-typed listener receives a
 * ProfileAnswer and casts it back. The task has no package of its own.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.ProfileAnswer;

/**
 * POST "get_user_profile" with the GetProfilePackage given to execute.
 */
public class GetProfileTask extends HttpsTask<BaseAnswer> {
	public GetProfileTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, ProfileAnswer.class);
	}
}
