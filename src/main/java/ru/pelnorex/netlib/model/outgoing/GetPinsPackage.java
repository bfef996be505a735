/*
 * Request with the command get_pins over the socket header, carrying latitude, longitude and zoom.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GetPinsPackage extends BaseSocketPackage {

	@SerializedName("lat")
	private double latitude;
	@SerializedName("lon")
	private double longitude;
	@SerializedName("zoom")
	private float zoom;

	public GetPinsPackage(String token, String track_id, double latitude, double longitude, float zoom) {
		super("get_pins", token, track_id);
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoom = zoom;
	}

	/**
	 * Copies latitude, longitude and zoom from another request, but takes the token and track id
	 * as arguments, so the same query can be reissued with other header values.
	 */
	public GetPinsPackage(String token, String track_id, GetPinsPackage getPinsPackage) {
		super("get_pins", token, track_id);
		this.latitude = getPinsPackage.getLatitude();
		this.longitude = getPinsPackage.getLongitude();
		this.zoom = getPinsPackage.getZoom();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getZoom() {
		return zoom;
	}
}
