/*
 * Receiver to which SocketConnection forwards each incoming text message and each socket error.
 */
package ru.pelnorex.netlib;

public interface SocketListener {
	void onMessage(String message);
	void onError(Exception e);
}
