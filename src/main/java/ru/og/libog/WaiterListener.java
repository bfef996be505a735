package ru.og.libog;

import java.util.EventListener;

/**
 * Listener of Waiter class
 * @see Waiter
 */
public interface WaiterListener extends EventListener {
	/** Waiting is over. */
	void timeIsOut();
}
