/*
 * Request with the command comment_pin that carries a pin id, a time and the comment text.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class CommentPackage extends BaseSocketPackage {

	@SerializedName("pin_id")
	private String pinId;
	@SerializedName("time")
	private long time;
	@SerializedName("comment_text")
	private String text;

	public CommentPackage(String token, String track_id, String pinId, long time, String text) {
		super("comment_pin", token, track_id);
		this.pinId = pinId;
		this.time = time;
		this.text = text;
	}

	/**
	 * Copies pin id, time and text from another comment request while taking the token and track
	 * id as arguments.
	 */
	public CommentPackage(String token, String track_id, CommentPackage commentPackage) {
		super("comment_pin", token, track_id);
		this.pinId = commentPackage.getPinId();
		this.time = commentPackage.getTime();
		this.text = commentPackage.getText();
	}

	public String getPinId() {
		return pinId;
	}

	public long getTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	/**
	 * The only setter; the text is the one field that can change after construction.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
