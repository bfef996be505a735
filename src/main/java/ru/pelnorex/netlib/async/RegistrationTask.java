package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;

/**
 * POST "registration" with the RegistrationPackage given to execute.
 */
public class RegistrationTask extends HttpsTask<LoginAnswer> {
	public RegistrationTask(Context context, HttpsListener<LoginAnswer> httpsListener) {
		super(context, httpsListener, LoginAnswer.class);
	}
}
