package com.obmevo.android.classes;

/**
 * A queued UpdateService task: name of the task, url to call and type ("download" or "upload").
 * extra (an artist id or a flag) stays null until set; null counts as -1.
 */
public class ServiceUpdateItem {

	private String name;
	private String url;
	private String type;
	private Integer extra;

	public ServiceUpdateItem(String name, String url, String type) {
		this.name = name;
		this.url = url;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public Integer getExtra() {
		return extra;
	}

	public void setExtra(Integer extra) {
		this.extra = extra;
	}
}
