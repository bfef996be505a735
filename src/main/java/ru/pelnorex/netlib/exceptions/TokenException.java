package ru.pelnorex.netlib.exceptions;

/**
 * The token is missing or was rejected by the server.
 */
public class TokenException extends Exception {
	public TokenException() {
		super("Bad or missing token");
	}
}
