/*
 * Base for batched event requests that writes the current login into the user field when the
 * object is built.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import ru.pelnorex.netlib.Api;

public class BaseEventMultiPackage extends BaseSocketMultiPackage {

	@SerializedName("user")
	String user;

	protected BaseEventMultiPackage(String cmd, String token, String track_id) {
		super(cmd, token, track_id);
		// The login is read once here; setUser can replace it later.
		user = Api.getUserProvider().getLogin();
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
