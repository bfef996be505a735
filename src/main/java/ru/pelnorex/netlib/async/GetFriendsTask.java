/*
 * GETs a fixed path through HttpsTask and needs no package; the BaseAnswer-typed listener receives
 * a FriendsAnswer and must cast it back.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.FriendsAnswer;

/**
 * GET "friends": the friends of the user.
 */
public class GetFriendsTask extends HttpsTask<BaseAnswer> {
	public GetFriendsTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, FriendsAnswer.class, "friends");
	}
}
