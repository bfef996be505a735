package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

/**
 * Single command that carries the user's token in the body ("token").
 */
public class BaseSocketPackage extends BasePackage {

	@SerializedName("token")
	private String token;

	public BaseSocketPackage(String cmd, String token, String track_id) {
		super(cmd, track_id);
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
