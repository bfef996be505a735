package ru.pelnorex.netlib.exceptions;

/**
 * Video goes out over Wi-Fi only, unless Api.videoViaMobileInternet allows the mobile network.
 */
public class NoWiFiException extends Exception {
	public NoWiFiException() {
		super("No Wi-Fi connection");
	}
}
