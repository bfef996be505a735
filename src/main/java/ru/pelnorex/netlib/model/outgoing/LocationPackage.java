/*
 * One location fix inside a batched location request. It holds its own num and time, the provider,
 * position, integer speed and accuracy. It also holds an optional bearing, altitude and GPS time.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class LocationPackage {

    @SerializedName("num")
    protected int num;
    @SerializedName("time")
    private long timestamp;
    @SerializedName("provider")
    protected String provider;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lon")
    private double longitude;
    @SerializedName("speed")
    private int speed;
    @SerializedName("accuracy")
    protected double accuracy;

    /**
     * This field has no SerializedName, so Gson uses the field name bearing, which matches the key
     * that GpsLocationEventPackage declares.
     */
    private Float bearing;
    @SerializedName("altitude")
    private Double altitude;
    @SerializedName("gps_time")
    private Long gpsTime;

    /**
     * Takes num from the caller rather than from NetUtils, so each entry keeps the number it was
     * given.
     */
    public LocationPackage(int num, long timestamp, String provider, double latitude, double longitude, int speed,
                           double accuracy, Float bearing, Double altitude, Long gpsTime) {
        this.num = num;
        this.timestamp = timestamp;
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.altitude = altitude;
        this.gpsTime = gpsTime;
    }
}
