/*
 * Sends the package given to execute through HttpsTask; the listener, typed on BaseAnswer,
 * receives an AddUsersDialogAnswer and must cast it back.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.AddUsersDialogAnswer;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;

/**
 * POST "dialog_add_user" with the AddUsersDialogPackage given to execute.
 */
public class AddUsersDialogTask extends HttpsTask<BaseAnswer> {
	public AddUsersDialogTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, AddUsersDialogAnswer.class);
	}
}
