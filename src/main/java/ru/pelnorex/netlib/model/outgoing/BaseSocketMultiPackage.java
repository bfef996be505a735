package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

/**
 * Batched command that carries the user's token in the body ("token").
 */
public abstract class BaseSocketMultiPackage extends BaseMultiPackage {

	@SerializedName("token")
	private String token;

	protected BaseSocketMultiPackage(String cmd, String token, String track_id) {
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
