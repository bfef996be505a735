/*
 * Gson-mapped reply that adds a dialog id, a count and a list of user ids to the status fields
 * inherited from BaseAnswer; getId returns the dialog id.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddUsersDialogAnswer extends BaseAnswer {
    @SerializedName("dialog_uid")
    private String dialogId;
    @SerializedName("count")
    private int count;
    @SerializedName("users")
    private List<String> users;

    public String getId() {
        return dialogId;
    }

    public int getCount() {
        return count;
    }

    public List<String> getUsers() {
        return users;
    }
}
