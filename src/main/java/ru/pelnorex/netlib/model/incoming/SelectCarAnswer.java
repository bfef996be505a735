/*
 * Response carrying one status string, read unchanged from the "status" key.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

public class SelectCarAnswer extends BaseAnswer{
	
	@SerializedName("status")
	private String status;
	
	public String getStatus() {
		return status;
	}
}
