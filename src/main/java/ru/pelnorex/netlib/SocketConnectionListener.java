/*
 * Callbacks that SocketConnection calls when its websocket opens and when it closes.
 */
package ru.pelnorex.netlib;

public interface SocketConnectionListener  {
	void onSocketOpen();
	void onSocketClose();
}
