/*
 * Outgoing "dialog_logout" message for one dialog; one constructor names a single user, the other
 * a list of users.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoveUsersDialogPackage extends BasePackage {

    /**
     * Serialized as "dialog_uid" even though the field is named dialog_id.
     */
    @SerializedName("dialog_uid") private String dialog_id;
    @SerializedName("user_uid") private String user_uid;
    @SerializedName("users") private List<String> users;

    /**
     * Single-user form: users stays null.
     */
    public  RemoveUsersDialogPackage(String track_id, String dialog_id, String user_uid) {
        super("dialog_logout", track_id);
        this.dialog_id = dialog_id;
        this.user_uid = user_uid;
    }

    /**
     * List form: user_uid stays null, and the list reference is stored as given.
     */
    public  RemoveUsersDialogPackage(String track_id, String dialog_id, List<String> users) {
        super("dialog_logout", track_id);
        this.dialog_id = dialog_id;
        this.users = users;
    }
}
