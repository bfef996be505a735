/*
 * GETs a fixed path through HttpsTask without a package and hands the listener a typed
 * RoadsAnswer, as Api.getRoads does synchronously.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.RoadsAnswer;

/**
 * GET "roads": the road files.
 */
public class GetRoadsTask extends HttpsTask<RoadsAnswer> {
	public GetRoadsTask(Context context, HttpsListener<RoadsAnswer> httpsListener) {
		super(context, httpsListener, RoadsAnswer.class, "roads");
	}
}
