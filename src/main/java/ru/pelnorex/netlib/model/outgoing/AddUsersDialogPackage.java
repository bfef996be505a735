/*
 * Outgoing request with the command name dialog_add_user. It carries a dialog id and a list of
 * user id strings, which Gson sends as dialog_uid and users.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddUsersDialogPackage extends BasePackage {
	@SerializedName("dialog_uid")
	private String dialog_id;
	@SerializedName("users")
	private List<String> users;

	public AddUsersDialogPackage(String track_id, String dialog_id, List<String> users) {
		super("dialog_add_user", track_id);
		this.dialog_id = dialog_id;
		this.users = users;
	}
}
