/*
 * GETs a fixed path through HttpsTask, needs no package, and hands the listener a typed
 * PinTypesAnswer, parsed as Api.getPinTypes parses it.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.PinTypesAnswer;

/**
 * GET "pin_types": the pin types and their groups.
 */
public class GetPinTypesTask extends HttpsTask<PinTypesAnswer> {
	public GetPinTypesTask(Context context, HttpsListener<PinTypesAnswer> httpsListener) {
		super(context, httpsListener, PinTypesAnswer.class, "pin_types");
	}
}
