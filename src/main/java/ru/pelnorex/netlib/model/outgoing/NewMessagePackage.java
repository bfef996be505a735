/*
 * Request with the command new_message that sends message text into the dialog given as
 * dialog_uid. Both values are passed through without checks.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class NewMessagePackage extends BasePackage{

    @SerializedName("dialog_uid")
    private String dialog_id;
    @SerializedName("message")
    private String message;

    public NewMessagePackage(String track_id, String dialog_id, String message) {
        super("new_message", track_id);
        this.dialog_id = dialog_id;
        this.message = message;
    }
}
