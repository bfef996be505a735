/*
 * Location event with GPS extras: an integer speed plus optional bearing, altitude and GPS time.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GpsLocationEventPackage extends LocationEventPackage {

	@SerializedName("speed")
	private int speed;

    /**
     * Boxed types let bearing, altitude and GPS time be null, so a missing reading can be told
     * apart from a zero.
     */
    @SerializedName("bearing")
    private Float bearing;
    @SerializedName("altitude")
    private Double altitude;
    @SerializedName("gps_time")
    private Long gpsTime;

	public GpsLocationEventPackage(String token, String track, long timestamp, String provider, double latitude,
			double longitude, double accuracy, int speed, Float bearing, Double altitude, Long gpsTime) {
		// The shared location fields, including provider and accuracy, are handed to
		// LocationEventPackage.
		super(token, track, timestamp, provider, latitude, longitude, accuracy);
		this.speed = speed;
        this.bearing = bearing;
        this.altitude = altitude;
        this.gpsTime = gpsTime;
	}

	public int getSpeed() {
		return speed;
	}

    public Long getGpsTime() {
        return gpsTime;
    }

    public Float getBearing() {
        return bearing;
    }

    public Double getAltitude() {
        return altitude;
    }

}
