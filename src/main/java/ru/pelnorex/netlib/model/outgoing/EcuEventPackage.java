/*
 * Single ecu event carrying one reading as a command name and a float value. The base class adds
 * the event time and the current user.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class EcuEventPackage extends BaseEventPackage {
	@SerializedName("command")
	private String command;
	@SerializedName("value")
	private float value;

	public EcuEventPackage(String token, String track, long timestamp, String command, float value) {
		super("ecu", token, track, timestamp);
		this.command = command;
		this.value = value;
	}

	public String getCommand() {
		return command;
	}

	public float getValue() {
		return value;
	}
}
