/*
 * Route distance and time; the boxed types let both be null when the JSON omits them.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class RouteInfo {

	@SerializedName("distance")
	private Double distance;
	
	@SerializedName("time")
	private Long time;
	
	public Double getDistance() {
		return distance;
	}
	
	public Long getTime() {
		return time;
	}
}
