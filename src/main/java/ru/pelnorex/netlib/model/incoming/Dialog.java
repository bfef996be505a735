package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Dialogs are equal and hashed by id alone, and they are ordered by last-message time, then by id.
 */
public class Dialog extends BaseObjectAnswer implements Comparable {
    @SerializedName("dialog_uid")
    private String id;
    @SerializedName("count")
    private int countUnread;
    @SerializedName("users")
    private List<String> users;
    @SerializedName("message")
    private Message lastMessage;

    public Dialog() {
    }

    public String getId() {
        return this.id;
    }

    public int getCountUnread() {
        return this.countUnread;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getUsers() {
        return this.users;
    }

    public void setMessage(Message message) {
        this.lastMessage = message;
    }

    public Message getMessage() {
        return this.lastMessage;
    }

    /**
     * Copies the fields of another Dialog. The user list is shared, not cloned. An existing last
     * message is updated in place, and a null incoming message keeps the current one.
     */
    public void copy(Object item) {
        Dialog mess = (Dialog)item;
        this.id = mess.id;
        this.countUnread = mess.countUnread;
        this.users = mess.users;
        if (mess.lastMessage != null) {
            if (this.lastMessage != null) {
                this.lastMessage.copy(mess.lastMessage);
            } else {
                this.lastMessage = mess.lastMessage;
            }
        }

    }

    // Newest last message first; dialogs without a dated message go last.
    public int compareTo(Object another) {
        Dialog entry = (Dialog)another;
        // Orders by seconds: 2000 s against 1000 s gives -1000, so newer comes first. If only this
        // dialog is dated the result is -1, if only the other is dated it is 1, and if neither is
        // dated it is 1. Dialogs whose messages share a second are ordered by id, so that only the
        // same dialog compares as 0.
        int order = this.lastMessage != null && this.lastMessage.getTimestampDate() != null && entry != null && entry.getMessage() != null && entry.getMessage().getTimestampDate() != null ? (int)(entry.getMessage().getTimestampDate() / 1000L - this.lastMessage.getTimestampDate() / 1000L) : (this.lastMessage != null && this.lastMessage.getTimestampDate() != null ? (entry != null && entry.getMessage() != null && entry.getMessage().getTimestampDate() != null ? 0 : -1) : 1);
        return order != 0 ? order : String.valueOf(this.id).compareTo(String.valueOf(entry.id));
    }

    public boolean equals(Object o) {
        boolean result;
        if(this == o) {
            result = true;
        } else if(o != null && this.getClass() == o.getClass()) {
            Dialog dialog = (Dialog)o;
            // A null id equals only another null id, matching hashCode's 0.
            if(this.id != null) {
                result = this.id.equals(dialog.id);
            } else {
                result = dialog.id == null;
            }
        } else {
            result = false;
        }

        return result;
    }

    public int hashCode() {
        return this.id != null?this.id.hashCode():0;
    }
}
