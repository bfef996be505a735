/*
 * Base for single event requests, adding a time and the current login as user to the socket
 * package fields.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import ru.pelnorex.netlib.Api;

public class BaseEventPackage extends BaseSocketPackage {

	@SerializedName("time")
	private long timestamp;
	@SerializedName("user")
	String user;

	/**
	 * Passes nulls to the parent and leaves user null and time at zero.
	 */
	protected BaseEventPackage() {
		super(null, null, null);
	}

	protected BaseEventPackage(String cmd, String token, String track_id, long timestamp) {
		super(cmd, token, track_id);
		this.timestamp = timestamp;
		user = Api.getUserProvider().getLogin();
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
