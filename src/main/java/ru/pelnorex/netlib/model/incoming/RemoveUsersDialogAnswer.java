/*
 * Response pairing a dialog id with a list of user strings. getId returns the dialog_uid value,
 * not a user id.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoveUsersDialogAnswer extends BaseAnswer{
	@SerializedName("dialog_uid")
	private String dialogId;

	@SerializedName("users")
	private List<String> users;

	public String getId() {
		return dialogId;
	}

	public List<String> getUsers() {
		return users;
	}
}
