/*
 * Posts the package given to execute through HttpsTask and hands the listener a typed LoginAnswer;
 * the task carries no package of its own.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;

/**
 * POST "login" with the LoginPackage given to execute.
 */
public class LoginTask extends HttpsTask<LoginAnswer> {
	public LoginTask(Context context, HttpsListener<LoginAnswer> httpsListener) {
		super(context, httpsListener, LoginAnswer.class);
	}
}
