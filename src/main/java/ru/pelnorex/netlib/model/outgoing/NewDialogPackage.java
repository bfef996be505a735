/*
 * Request with the command new_dialog that names the users for a new dialog as a list of id
 * strings.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewDialogPackage extends BasePackage{

    @SerializedName("users")
    private List<String> users;

    public NewDialogPackage(String track_id, List<String> users) {
        super("new_dialog", track_id);
        this.users = users;
    }
}
