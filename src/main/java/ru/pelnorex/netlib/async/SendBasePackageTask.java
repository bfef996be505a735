package ru.pelnorex.netlib.async;

import android.content.Context;
import android.os.AsyncTask;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.SocketListener;
import ru.pelnorex.netlib.model.outgoing.BasePackage;

/**
 * Sends the package given to execute over the socket in the background; the answer reaches the
 * listener, and so does a failure to send.
 */
public class SendBasePackageTask extends AsyncTask<BasePackage, Void, Void> {
	private final Context context;
	private final SocketListener socketListener;

	public SendBasePackageTask(Context context, SocketListener socketListener) {
		this.context = context;
		this.socketListener = socketListener;
	}

	@Override
	protected Void doInBackground(BasePackage... packages) {
		try {
			Api.instance(context, null).sendBasePackage(socketListener, packages[0]);
		} catch (Exception e) {
			socketListener.onError(e);
		}
		return null;
	}
}
