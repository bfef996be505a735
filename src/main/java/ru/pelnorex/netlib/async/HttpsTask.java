/*
 * Carries either a REST answer or the exception that ended the call as one Object from the
 * background thread to onPostExecute, which sorts them by type. Subclasses only choose the answer
 * class and at most one of a path or a fixed package, and may override parse.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;
import android.os.AsyncTask;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.exceptions.HttpConnectionException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.outgoing.BasePackage;

/**
 * One REST call in the background, shared by the tasks of this package. The package given to
 * execute (else the task's own) is POSTed to the path named by its cmd; with no package at all the
 * task's path is read with GET. The answer, parsed as the task's answer class, goes to onMessage
 * on the main thread; a failure goes to onError (NoInternetException when offline,
 * HttpConnectionException when no answer could be read). The listener may be null.
 */
public abstract class HttpsTask<T extends BaseAnswer> extends AsyncTask<BasePackage, Void, Object> {
	private final Context context;
	private final HttpsListener<T> httpsListener;
	private final Class<? extends T> answerClass;
	private final String path;
	private final BasePackage basePackage;

	protected HttpsTask(Context context, HttpsListener<T> httpsListener, Class<? extends T> answerClass) {
		this(context, httpsListener, answerClass, null, null);
	}

	protected HttpsTask(Context context, HttpsListener<T> httpsListener, Class<? extends T> answerClass, String path) {
		this(context, httpsListener, answerClass, path, null);
	}

	protected HttpsTask(Context context, HttpsListener<T> httpsListener, Class<? extends T> answerClass, BasePackage basePackage) {
		this(context, httpsListener, answerClass, null, basePackage);
	}

	private HttpsTask(Context context, HttpsListener<T> httpsListener, Class<? extends T> answerClass, String path, BasePackage basePackage) {
		this.context = context;
		this.httpsListener = httpsListener;
		this.answerClass = answerClass;
		this.path = path;
		this.basePackage = basePackage;
	}

	@Override
	protected Object doInBackground(BasePackage... packages) {
		try {
			Api api = Api.instance(context, null);
			// A package passed to execute takes precedence over the task's own; extra arguments
			// are ignored.
			BasePackage request = packages.length > 0 ? packages[0] : basePackage;
			T answer = parse(request != null ? api.write(request) : api.read(path));
			// A null parse becomes an HttpConnectionException, so a non-null listener always gets
			// exactly one call: onMessage with a non-null answer, or onError.
			return answer != null ? answer : new HttpConnectionException();
		} catch (Exception e) {
			// Every exception, including errors thrown by an overriding parse, is returned rather
			// than thrown, so it reaches the listener.
			return e;
		}
	}

	/**
	 * Can be overridden for answers that need special handling; a null result is reported as a
	 * failure.
	 */
	protected T parse(String text) {
		return JsonParser.parse(text, answerClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (httpsListener == null)
			return;
		if (result instanceof Exception)
			httpsListener.onError((Exception) result);
		else
			httpsListener.onMessage((T) result);
	}
}
