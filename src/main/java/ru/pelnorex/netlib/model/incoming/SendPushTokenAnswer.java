/*
 * Response exposing the "message_token" value as pushToken, which getPushToken returns unchanged.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class SendPushTokenAnswer extends BaseAnswer{
	@SerializedName("message_token")
	private String pushToken;
	
	public String getPushToken() {
		return pushToken;
	}
}
