/*
 * Event with the command no_more_data that carries only the event header, the time and the user.
 */
package ru.pelnorex.netlib.model.outgoing;

public class NoMoreDataEventPackage extends BaseEventPackage {

	public NoMoreDataEventPackage(String token, String track, long timestamp) {
		super("no_more_data", token, track, timestamp);
	}
}
