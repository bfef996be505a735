package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.UpdateTokenAnswer;

/**
 * GET "update_token": a new token for the one in the x-token header.
 */
public class UpdateTokenTask extends HttpsTask<UpdateTokenAnswer> {
	public UpdateTokenTask(Context context, HttpsListener<UpdateTokenAnswer> httpsListener) {
		super(context, httpsListener, UpdateTokenAnswer.class, "update_token");
	}
}
