/*
 * Common header of batched requests, serialized as cmd, track_id and num. Both cmd and track_id
 * come from the caller, and num is taken from NetUtils when the object is built.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import ru.pelnorex.netlib.NetUtils;

public abstract class BaseMultiPackage {

	@SerializedName("cmd")
	private String cmd;
	@SerializedName("track_id")
	private String track_id;
	@SerializedName("num")
	private int num;

	protected BaseMultiPackage(String cmd, String track_id) {
		this.cmd = cmd;
		this.track_id = track_id;
		this.num = NetUtils.getNextCommandNum();
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getCmd() {
		return cmd;
	}

	public void setTrackId(String track_id) {
		this.track_id = track_id;
	}

	public String getTrackId() {
		return track_id;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Takes a fresh number from NetUtils; without this call the number fetched at construction is
	 * sent unchanged.
	 */
	public void regenerateNum() {
		this.num = NetUtils.getNextCommandNum();
	}
}
