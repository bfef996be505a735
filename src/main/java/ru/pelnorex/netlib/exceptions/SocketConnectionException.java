package ru.pelnorex.netlib.exceptions;

/**
 * The web socket could not be opened.
 */
public class SocketConnectionException extends Exception {
	public SocketConnectionException(String message) {
		super(message);
	}
}
