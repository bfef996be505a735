package ru.pelnorex.netlib.exceptions;

/**
 * A file could not be read, locked or sent over the socket.
 */
public class FileSendException extends Exception {
	public FileSendException(String message) {
		super(message);
	}

	public FileSendException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileSendException(Throwable cause) {
		super(cause);
	}
}
