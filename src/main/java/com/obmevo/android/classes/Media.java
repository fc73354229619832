package com.obmevo.android.classes;

import java.io.Serializable;

/**
 * A downloaded file (cover or avatar): localUrl is the path on the device, url the remote address
 * it came from. Note the constructor takes localUrl before url.
 */
public class Media implements Serializable {

	private Integer id;
	private String localUrl;
	private String url;
	private String type;

	public Media(Integer id, String localUrl, String url, String type) {
		this.id = id;
		this.localUrl = localUrl;
		this.url = url;
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}
}
