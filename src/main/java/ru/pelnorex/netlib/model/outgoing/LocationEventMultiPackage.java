/*
 * Batched location request whose data list holds LocationPackage entries.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocationEventMultiPackage extends BaseEventMultiPackage {

	@SerializedName("data")
	protected List<LocationPackage> data;

	public LocationEventMultiPackage(String token, String track) {
		super("location", token, track);
	}

	/**
	 * Replaces any list built by add with the caller's list.
	 */
	public void addAll(List<LocationPackage> data) {
		this.data = data;
	}

	/**
	 * Creates the list on first use and returns its size after adding, for example 3 on the third
	 * call.
	 */
	public int add(LocationPackage locationPackage) {
		if (data == null)
			data = new ArrayList<LocationPackage>();
		data.add(locationPackage);
		return data.size();
	}
}
