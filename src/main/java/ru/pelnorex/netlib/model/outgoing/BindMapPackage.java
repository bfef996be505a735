/*
 * Request that carries a region name; the command name is chosen by the caller and is not fixed by
 * the class.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class BindMapPackage extends BasePackage {

	@SerializedName("region_name")
	private String region_name;

	public BindMapPackage(String cmd, String track_id, String region_name) {
		super(cmd, track_id);
		this.region_name = region_name;
	}
}
