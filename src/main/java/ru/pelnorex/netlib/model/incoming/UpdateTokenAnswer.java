/*
 * Response carrying one token string read from the "token" key.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class UpdateTokenAnswer extends BaseAnswer{
	@SerializedName("token")
	private String token;
	
	public String getToken() {
		return token;
	}
}
