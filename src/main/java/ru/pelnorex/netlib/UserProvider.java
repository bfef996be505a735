/*
 * A null token makes every text socket send in Api throw TokenException.
 */
package ru.pelnorex.netlib;

/**
 * Gives the library the data of the signed-in user; implemented by the app.
 */
public interface UserProvider {
	String getLogin();

	String getToken();

	String getTrackId();

	BuildType getBuildType();
}
