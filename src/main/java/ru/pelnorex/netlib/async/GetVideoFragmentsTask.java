/*
 * Posts the package given to execute through HttpsTask and hands the listener a typed
 * GetVideoFragmentsAnswer; the task has no package or path of its own.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.GetVideoFragmentsAnswer;

/**
 * POST "video_fragment" with the GetVideoFragmentsPackage given to execute.
 */
public class GetVideoFragmentsTask extends HttpsTask<GetVideoFragmentsAnswer> {
	public GetVideoFragmentsTask(Context context, HttpsListener<GetVideoFragmentsAnswer> httpsListener) {
		super(context, httpsListener, GetVideoFragmentsAnswer.class);
	}
}
