/*
 * Batched ecu request whose data list holds individual EcuPackage readings.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EcuEventMultiPackage extends BaseEventMultiPackage {

	@SerializedName("data")
	protected List<EcuPackage> data;

	public EcuEventMultiPackage(String token, String track) {
		super("ecu", token, track);
	}

	/**
	 * Replaces the list rather than appending to it, and keeps the caller's list itself.
	 */
	public void addAll(List<EcuPackage> data) {
		this.data = data;
	}

	/**
	 * Creates the list on first use and returns the new count, for example 1 after the first add.
	 */
	public int add(EcuPackage ecuPackage) {
		if (data == null)
			data = new ArrayList<EcuPackage>();
		data.add(ecuPackage);
		return data.size();
	}
}
