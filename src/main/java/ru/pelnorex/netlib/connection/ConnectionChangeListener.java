package ru.pelnorex.netlib.connection;

import ru.pelnorex.netlib.NetState;

public interface ConnectionChangeListener {
	/**
	 * Called on the main thread whenever the network type or quality changes.
	 */
	void onConnectionChange(NetState netState);
}
