/*
 * Request with the command get_cars that has no fields beyond the socket header.
 */
package ru.pelnorex.netlib.model.outgoing;

public class GetCarsPackage extends BaseSocketPackage {

	public GetCarsPackage(String token, String track_id) {
		super("get_cars", token, track_id);
	}
}
