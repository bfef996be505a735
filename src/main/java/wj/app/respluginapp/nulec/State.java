/*
 * Screens or phases of the app flow; PreferenceController persists one by name.
 */
package wj.app.respluginapp.nulec;

public enum State {
	REGISTRATION,
	LOGIN,
	PICK_CAR,
	MAIN,
	DASHBOARD,
	EXPORT,
	SYNC
}
