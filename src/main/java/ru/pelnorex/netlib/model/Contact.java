package ru.pelnorex.netlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * One contact of a place pin (Pin.contacts), e.g. {"type":"phone","value":"..."}. Only carried
 * through to the navigator, never read here.
 */
public class Contact {
	@SerializedName("type")
	private String type;
	@SerializedName("value")
	private String value;
}
