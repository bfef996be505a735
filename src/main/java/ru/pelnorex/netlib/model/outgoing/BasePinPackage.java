/*
 * Request with the command new_pin that describes a pin by id, type, subtype, latitude, longitude
 * and time. The first constructor takes every value from the caller. The copy constructor takes
 * only the pin fields from another request. It reads the token and track id from the Api user
 * provider at that moment, so a stored pin can be rebuilt with the provider's current values.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import ru.pelnorex.netlib.Api;

public class BasePinPackage extends BaseSocketPackage {

	@SerializedName("pin_id")
	private String pinId;

	@SerializedName("type")
	private String type;
	@SerializedName("subtype")
	private String subType;
	@SerializedName("lat")
	private double latitude;
	@SerializedName("lon")
	private double longitude;
	@SerializedName("time")
	private long time;

	public BasePinPackage(String token, String track_id, String pinId, String type, String subType, double latitude,
			double longitude, long time) {
		super("new_pin", token, track_id);
		this.pinId = pinId;
		this.type = type;
		this.subType = subType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	/**
	 * Copies only the pin fields; the header values come from the user provider and not from the
	 * source object.
	 */
	public BasePinPackage(BasePinPackage basePinPackage) {
		super("new_pin", Api.getUserProvider().getToken(), Api.getUserProvider().getTrackId());
		this.pinId = basePinPackage.getPinId();
		this.type = basePinPackage.getType();
		this.subType = basePinPackage.getSubType();
		this.latitude = basePinPackage.getLatitude();
		this.longitude = basePinPackage.getLongitude();
		this.time = basePinPackage.getTime();
	}

	public String getPinId() {
		return pinId;
	}

	public String getType() {
		return type;
	}

	public String getSubType() {
		return subType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getTime() {
		return time;
	}
}
