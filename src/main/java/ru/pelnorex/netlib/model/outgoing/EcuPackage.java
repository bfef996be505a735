/*
 * One ECU reading inside a batched ecu request, holding a number, time, command and value. Unlike
 * the request classes, it takes num from the caller rather than from NetUtils.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class EcuPackage {

	@SerializedName("num")
	protected int num;
	@SerializedName("time")
	private long timestamp;
	@SerializedName("command")
	protected String command;
	@SerializedName("value")
	private float value;

	public EcuPackage(int num, long timestamp, String command, float value) {
		this.num = num;
		this.timestamp = timestamp;
		this.command = command;
		this.value = value;
	}
}
