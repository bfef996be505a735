/*
 * Reply carrying a dialog id, a message id from "message_uid" and a count that is kept as text.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class NewMessageAnswer extends BaseAnswer {
    @SerializedName("data")
    private String data;
    @SerializedName("dialog_uid")
    private String dialogId;
    @SerializedName("count")
    private String count;
    @SerializedName("message_uid")
    private String message_uid;

    public NewMessageAnswer() {
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public String getId() {
        return this.message_uid;
    }

    /**
     * Parses count on every call: "3" gives 3, and a null or non-numeric value gives 0 because the
     * exception is swallowed.
     */
    public int getCount() {
        int ret = 0;

        try {
            ret = Integer.valueOf(this.count).intValue();
        } catch (Exception e) {
            ;
        }

        return ret;
    }
}
