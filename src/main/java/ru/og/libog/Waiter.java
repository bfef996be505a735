package ru.og.libog;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class Waiter - when start and how long to wait.
 * 
 */
public final class Waiter extends Thread {
	/** listeners. */
	private Collection<WaiterListener> listeners;
	/** Time to wait (milliseconds). */
	private int waitingto;
	/** stopped. */
	private boolean stopped = false;

	/**
	 * Waiting with event fireing.
	 * @param time - waiting time (milliseconds).
	 */
	private Waiter(final int time) {
		this.waitingto = time;
		listeners = new ArrayList<WaiterListener>();
		// Daemon thread, so a pending wait does not keep the JVM alive.
		setDaemon(true);
	}

	/**
	 * This method adds new listener to the collection.
	 * @param listener - listener to add
	 */
	private void addListener(final WaiterListener listener) {
		listeners.add(listener);
	}

	/**
	 * This methos fires the event for all listeneres.
	 */
	private void fireEvent() {
		for (final WaiterListener listener : listeners) {
			listener.timeIsOut();
		}
	}

	/**
	 * Create and start waiter.
	 * @param listener - listener to notify
	 * @param waitingto - timeout for waiting (milliseconds)
	 * @return Waiter - reference to waiter
	 */
	public static Waiter startWaiting(final WaiterListener listener, final int waitingto) {
		final Waiter waiter = new Waiter(waitingto);
		waiter.addListener(listener);
		waiter.start();
		return waiter;
	}

	@Override
	public void run() {
		// An interrupted sleep returns early and may fire the event before the full time.
		Thr.sleep(waitingto);
		// stopWaiting only prevents the event if called before the sleep ends; the field is not
		// volatile, so visibility to this thread is not guaranteed.
		if (!stopped) {
			fireEvent();
		}
	}

	/** Stop waiting. */
	public void stopWaiting() {
		this.stopped = true;
	}
}
