package ru.pelnorex.netlib.exceptions;

/**
 * No network connection is active.
 */
public class NoInternetException extends Exception {
	public NoInternetException() {
		super("No internet connection");
	}
}
