/*
 * Request with the command irrelevance_pin that carries a pin id and a position as lat and lon. It
 * has no getters, so nothing can be read back from it.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class IrrelevancePinPackage extends BaseSocketPackage {

	@SerializedName("pin_id")
	private String pinId;

	@SerializedName("lat")
	private double latitude;
	@SerializedName("lon")
	private double longitude;

	public IrrelevancePinPackage(String token, String track_id, String pinId, double latitude, double longitude) {
		super("irrelevance_pin", token, track_id);
		this.pinId = pinId;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
