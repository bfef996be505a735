/*
 * GETs a fixed path through HttpsTask and needs no package; the listener, typed on BaseAnswer,
 * receives a DialogsAnswer and must cast it back.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.DialogsAnswer;

/**
 * GET "dialogs": the dialogs of the user.
 */
public class GetDialogsTask extends HttpsTask<BaseAnswer> {
	public GetDialogsTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, DialogsAnswer.class, "dialogs");
	}
}
