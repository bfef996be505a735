/*
 * Reply pairing a pin id with its comments; the comments list is pre-initialised, so a reply
 * without "comments" still yields an empty list, while a missing pin id stays null.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.pelnorex.netlib.model.Comment;

public class CommentsAnswer extends BaseAnswer {
    @SerializedName("pin_id")
    private String pinId;
    @SerializedName("comments")
    private ArrayList<Comment> comments = new ArrayList();

    public CommentsAnswer() {
    }

    public String getPinId() {
        return this.pinId;
    }

    public ArrayList<Comment> getComments() {
        return this.comments;
    }
}
