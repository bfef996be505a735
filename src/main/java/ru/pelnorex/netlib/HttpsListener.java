/*
 * Callback pair: onMessage takes an answer of a BaseAnswer subtype, onError an exception.
 */
package ru.pelnorex.netlib;

import ru.pelnorex.netlib.model.incoming.BaseAnswer;

public interface HttpsListener<T extends BaseAnswer> {
	void onMessage(T msg);
	void onError(Exception e);
}
