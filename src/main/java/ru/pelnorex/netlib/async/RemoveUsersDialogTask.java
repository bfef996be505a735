package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.RemoveUsersDialogAnswer;

/**
 * POST "dialog_logout" with the RemoveUsersDialogPackage given to execute.
 */
public class RemoveUsersDialogTask extends HttpsTask<BaseAnswer> {
	public RemoveUsersDialogTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, RemoveUsersDialogAnswer.class);
	}
}
