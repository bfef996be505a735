/*
 * Reply holding a dialog id and a linked list of messages read from the "message" key; the list
 * starts empty, so it is non-null when the key is absent.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class MessagesAnswer extends BaseAnswer {
    @SerializedName("dialog_uid")
    private String dialogId;
    @SerializedName("message")
    private LinkedList<Message> messages = new LinkedList();

    public MessagesAnswer() {
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public LinkedList<Message> getMessages() {
        return this.messages;
    }
}
