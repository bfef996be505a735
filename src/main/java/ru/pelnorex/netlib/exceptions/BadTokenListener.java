package ru.pelnorex.netlib.exceptions;

/**
 * Told when the server rejects the token: codes 401/404 in a REST answer, 403/409 on the socket.
 */
public interface BadTokenListener {
	void onBadToken();
}
