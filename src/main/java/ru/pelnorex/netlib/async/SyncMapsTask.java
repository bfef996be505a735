package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.MapsAnswer;

/**
 * GET "user_maps": the maps bound to the user.
 */
public class SyncMapsTask extends HttpsTask<MapsAnswer> {
	public SyncMapsTask(Context context, HttpsListener<MapsAnswer> httpsListener) {
		super(context, httpsListener, MapsAnswer.class, "user_maps");
	}
}
