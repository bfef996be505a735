/*
 * Common header for single requests, serialized by Gson as cmd, track_id and num. The num value is
 * fetched from NetUtils in the constructor.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import ru.pelnorex.netlib.NetUtils;

public abstract class BasePackage {

	@SerializedName("cmd")
	private String cmd;
	@SerializedName("track_id")
	private String track_id;
	@SerializedName("num")
	private int num;

	protected BasePackage(String cmd, String track_id) {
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
	 * Replaces num with a fresh one from NetUtils, for example before the same object is sent
	 * again.
	 */
	public void regenerateNum() {
		this.num = NetUtils.getNextCommandNum();
	}
}
