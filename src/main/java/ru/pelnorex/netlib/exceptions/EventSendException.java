package ru.pelnorex.netlib.exceptions;

/**
 * An event package could not be built or sent.
 */
public class EventSendException extends Exception {
	public EventSendException(String message) {
		super(message);
	}
}
