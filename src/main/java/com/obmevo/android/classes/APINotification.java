package com.obmevo.android.classes;

import java.io.Serializable;
import java.util.Map;

import com.obmevo.android.global.GlobalFunctions;

/**
 * A server notification. notification_type is one of NotificationsHelper.TYPE_*; title and
 * content are maps of language code to text. Serializable, as it travels in a broadcast.
 */
public class APINotification implements Serializable {

	private Integer id;
	private Integer notification_type;
	private Map<String, String> title;
	private Map<String, String> content;
	private String promo_url;

	public Integer getId() {
		return id;
	}

	public Integer getNotification_type() {
		return notification_type;
	}

	public String getPromo_url() {
		return promo_url;
	}

	public String getLocalizedTitle() {
		return GlobalFunctions.getStringFromMap(title);
	}

	public String getLocalizedContent() {
		return GlobalFunctions.getStringFromMap(content);
	}
}
