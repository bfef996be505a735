/*
 * Request with the command get_pin_comments for one pin. It also carries a time value, which is
 * sent under the key time.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

public class GetPinCommentsPackage extends BaseSocketPackage {

	@SerializedName("pin_id")
	private String pinId;
	@SerializedName("time")
	private long timeOfLastComment;

	public GetPinCommentsPackage(String token, String track_id, String pinId, long timeOfLastComment) {
		super("get_pin_comments", token, track_id);
		this.pinId = pinId;
		this.timeOfLastComment = timeOfLastComment;
	}

	/**
	 * Copies pin id and time from another request, while taking the token and track id as
	 * arguments; the source object is not changed.
	 */
	public GetPinCommentsPackage(String token, String track_id, GetPinCommentsPackage getPinCommentsPackage) {
		super("get_pin_comments", token, track_id);
		this.pinId = getPinCommentsPackage.getPinId();
		this.timeOfLastComment = getPinCommentsPackage.getTimeOfLastComment();
	}

	public String getPinId() {
		return pinId;
	}

	public long getTimeOfLastComment() {
		return timeOfLastComment;
	}


}
