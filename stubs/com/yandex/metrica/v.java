// Stand-in for com.yandex.metrica.v (Yandex.Metrica 1.2 SDK internals): Counter.java's session manager, the
// connection to MetricaService. a() binds the service; once connected, the buffered events are flushed.
package com.yandex.metrica;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

class v {

	private final Context context;
	private Counter counter;
	private IMetricaService service;
	private boolean binding = false;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (v.this) {
				binding = false;
				service = binder instanceof IMetricaService ? (IMetricaService) binder : null;
			}
			if (counter != null && c()) {
				counter.flushEvents();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (v.this) {
				service = null;
			}
		}
	};

	v(Context context) {
		this.context = context;
	}

	void a(Counter counter) {
		this.counter = counter;
	}

	/**
	 * Connects to MetricaService unless connected or connecting.
	 */
	synchronized void a() {
		if (service == null && !binding) {
			binding = context.bindService(af.a(context), connection, Context.BIND_AUTO_CREATE);
		}
	}

	synchronized boolean c() {
		return service != null;
	}

	/**
	 * Activity paused: the connection is kept for the life of the process.
	 */
	void d() {
	}

	/**
	 * Activity resumed or event reported: nothing to restart, the connection is kept.
	 */
	void e() {
	}

	synchronized IMetricaService g() {
		return service;
	}
}
