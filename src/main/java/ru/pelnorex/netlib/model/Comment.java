package ru.pelnorex.netlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A pin comment as the server lists it (Pin.comments, CommentsAnswer.comments): the keys of
 * CommentPackage plus the author. Only carried through to the navigator, never read here.
 */
public class Comment {
	@SerializedName("pin_id")
	private String pinId;
	@SerializedName("time")
	private long time;
	@SerializedName("comment_text")
	private String text;
	@SerializedName("author")
	private String author;
}
