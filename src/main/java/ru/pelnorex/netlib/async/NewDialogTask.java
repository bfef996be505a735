/*
 * Posts the package given to execute through HttpsTask; the BaseAnswer-typed listener receives a
 * NewDialogAnswer and must cast it back.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.NewDialogAnswer;

/**
 * POST "new_dialog" with the NewDialogPackage given to execute.
 */
public class NewDialogTask extends HttpsTask<BaseAnswer> {
	public NewDialogTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, NewDialogAnswer.class);
	}
}
