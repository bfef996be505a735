/*
 * Request with the command get_messages for one dialog. It carries a starting value, a limit and a
 * direction, and the direction is sent as the name of the enum constant.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GetMessagesPackage extends BasePackage{

    @SerializedName("dialog_uid")
    private String dialog_uid;
    @SerializedName("order")
    private String from;
    @SerializedName("limit")
    private int limit;
    @SerializedName("direction")
    private String direction;

    public GetMessagesPackage(String track_id, String dialog_uid, String from, int limit, typeDirection direction) {
        super("get_messages", track_id);
        this.dialog_uid = dialog_uid;
        this.from = from;
        this.limit = limit;
        // A null direction falls back to newMessages, so the serialized field is never null.
        if(direction != null) {
            this.direction = direction.toString();
        } else {
            this.direction = typeDirection.newMessages.toString();
        }
    }
    public enum typeDirection {
        oldMessages,
        newMessages
    }
}
