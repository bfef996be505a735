/*
 * GETs a fixed path through HttpsTask, needs no package, and hands the listener a typed
 * MapsAnswer.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.MapsAnswer;

/**
 * GET "maps": all regions there are maps for.
 */
public class GetMapsTask extends HttpsTask<MapsAnswer> {
	public GetMapsTask(Context context, HttpsListener<MapsAnswer> httpsListener) {
		super(context, httpsListener, MapsAnswer.class, "maps");
	}
}
