package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

/**
 * Single "location" event: where the car was at the event time.
 */
public class LocationEventPackage extends BaseEventPackage {

	@SerializedName("provider")
	private String provider;
	@SerializedName("lat")
	private double latitude;
	@SerializedName("lon")
	private double longitude;
	@SerializedName("accuracy")
	private double accuracy;

	public LocationEventPackage(String token, String track, long timestamp, String provider, double latitude,
			double longitude, double accuracy) {
		super("location", token, track, timestamp);
		this.provider = provider;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public String getProvider() {
		return provider;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAccuracy() {
		return accuracy;
	}
}
