package ru.og.libog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Thread.
 * 
 */
public abstract class Thr {
	/** Condition. */
	private static Map<Object, Boolean> mutex = Collections.synchronizedMap(new HashMap<Object, Boolean>());

	/**
	 * Get name of calling method.
	 * @return name of calling method.
	 */
	public static String getCallingMethodName() {
		final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		// Index 0 is getStackTrace and 1 is this method, so 2 is the caller.
		final StackTraceElement e = stackTraceElements[2];
		return e.getMethodName();
	}

	/**
	 * Method for static subclasses with millis sleep
	 * @param millis - sleep time
	 */
	public static void sleep(final long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			System.out.println(e);
		}
	}

	/**
	 * This method provides synchronization on current thread.
	 * @param value - value
	 * @param cond - mutex
	 */
	public static void tryLock(final boolean value, final Object cond) {
		// Blocks while the flag for cond is true; a call with false clears it and wakes one
		// waiter.
		synchronized (cond) {
			// do not use mutex explicitly. use only interfaces to control access.
			mutex.put(cond, value);

			if (value) {
				try {
					// Loop guards against spurious wakeups; the flag is rechecked under the
					// monitor.
					while (mutex.get(cond)) {
						// wait releases the monitor, letting the false call enter and update the
						// flag.
						cond.wait();
					}
				} catch (InterruptedException e) {
					System.out.println(e);
				}
			} else {
				cond.notify();
			}
		}
	}
}
