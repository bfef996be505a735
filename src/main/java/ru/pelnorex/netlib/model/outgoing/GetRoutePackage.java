/*
 * Request with the command trace, identified only by a key.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GetRoutePackage extends BasePackage {
	@SerializedName("key")
	private String key;

	public GetRoutePackage(String key) {
		// The track_id sent for this request is always null.
		super("trace", null);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
