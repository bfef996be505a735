/*
 * Builds its package once, in the constructor, so execute needs no argument; Api.instance must
 * already hold a provider, because the token and the track id are both read there.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.outgoing.BaseSocketPackage;

/**
 * POST "logout" with the token in the body. The token is taken when the task is made, since the
 * caller clears it right after starting the task (and with it the x-token header).
 */
public class LogoutTask extends HttpsTask<BaseAnswer> {
	public LogoutTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, BaseAnswer.class,
				new BaseSocketPackage("logout", Api.getUserProvider().getToken(), Api.getUserProvider().getTrackId()));
	}
}
