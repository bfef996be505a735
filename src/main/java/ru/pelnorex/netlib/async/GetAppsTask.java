/*
 * Reads a fixed path with GET through HttpsTask, so execute needs no package; the BaseAnswer-typed
 * listener receives a GetAppsAnswer to cast back.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.GetAppsAnswer;

/**
 * GET "apps": the applications available to the user.
 */
public class GetAppsTask extends HttpsTask<BaseAnswer> {
	public GetAppsTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, GetAppsAnswer.class, "apps");
	}
}
