// Stand-in for com.yandex.metrica.MetricaService (Yandex.Metrica 1.2 SDK internals): the service Counter.java
// binds (through v) and starts with crash reports (through af). There is no Metrica server: events are
// accepted and dropped.
package com.yandex.metrica;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public class MetricaService extends Service {

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * Runs in the app's process, so v can use it directly as IMetricaService.
	 */
	static class LocalBinder extends Binder implements IMetricaService {

		@Override
		public void reportEvent(String name, int type, String value, Bundle configuration) {
		}
	}
}
