package ru.pelnorex.netlib.exceptions;

/**
 * A REST request failed before an answer could be read.
 */
public class HttpConnectionException extends Exception {
	public HttpConnectionException() {
		super("HTTP connection failed");
	}

	public HttpConnectionException(Throwable cause) {
		super("HTTP connection failed: " + cause.getMessage(), cause);
	}
}
