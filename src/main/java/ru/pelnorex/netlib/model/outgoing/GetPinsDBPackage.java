/*
 * Request with the command get_pins built on the plain package header. It carries a region name
 * and a last_pins value.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GetPinsDBPackage extends BasePackage {

	@SerializedName("region_name")
	private String region;
	@SerializedName("last_pins")
	private long last_pins;

	/**
	 * Leaves region null and last_pins at zero when used on its own.
	 */
	protected GetPinsDBPackage(String track_id) {
		super("get_pins", track_id);
	}

	public GetPinsDBPackage(String track_id, String region, long last_pins) {
		this(track_id);
		this.region = region;
		this.last_pins = last_pins;
	}
}
