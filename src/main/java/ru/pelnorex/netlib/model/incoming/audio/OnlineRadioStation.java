package ru.pelnorex.netlib.model.incoming.audio;

import com.google.gson.annotations.SerializedName;

/**
 * One station of OnlineRadioAnswer.radio_list.
 */
public class OnlineRadioStation {
	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("url")
	private String url;
	@SerializedName("genre")
	private String genre;
	@SerializedName("icon_url")
	private String iconUrl;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getGenre() {
		return genre;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
