package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.audio.OnlineRadioAnswer;

/**
 * GET "online_radio": the radio stations.
 */
public class SyncOnlineRadioTask extends HttpsTask<OnlineRadioAnswer> {
	public SyncOnlineRadioTask(Context context, HttpsListener<OnlineRadioAnswer> httpsListener) {
		super(context, httpsListener, OnlineRadioAnswer.class, "online_radio");
	}
}
