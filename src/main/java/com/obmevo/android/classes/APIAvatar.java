package com.obmevo.android.classes;

/**
 * A player's avatar: url is relative to Constants.getBaseURL(), content_type a MIME type such as
 * "image/png".
 */
public class APIAvatar {

	private String url;
	private String content_type;

	public String getUrl() {
		return url;
	}

	public String getContent_type() {
		return content_type;
	}
}
