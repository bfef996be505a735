/*
 * Push payload for a new message, with dialog and message ids, date, text and author, all kept as
 * the raw strings from the JSON. The getters return them unchanged, so a missing key yields null
 * and the date is never parsed.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class PushNewMessageAnswer {

    @SerializedName("dialog_uid")
    private String dialog_Id;

    @SerializedName("message_uid")
    private String message_uid;

    @SerializedName("date")
    private String date;

    @SerializedName("message")
    private String message;

    @SerializedName("author")
    private String author;

    public String getDialogId() {
        return dialog_Id;
    }

    public String getMessageId() {
        return message_uid;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}
