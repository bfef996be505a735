/*
 * POSTs a package built in the constructor from the user's token and track id, so execute needs no
 * argument; Api.instance must already hold a provider when the task is made.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.CarAnswer;
import ru.pelnorex.netlib.model.outgoing.GetCarsPackage;

/**
 * POST "get_cars": the cars of the user.
 */
public class GetCarsTask extends HttpsTask<CarAnswer> {
	public GetCarsTask(Context context, HttpsListener<CarAnswer> httpsListener) {
		super(context, httpsListener, CarAnswer.class,
				new GetCarsPackage(Api.getUserProvider().getToken(), Api.getUserProvider().getTrackId()));
	}
}
