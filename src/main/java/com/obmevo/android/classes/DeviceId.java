package com.obmevo.android.classes;

/**
 * Gson target of the unique id request: the device id the server hands out.
 */
public class DeviceId {

	private String device_id;

	public String getDevice_id() {
		return device_id;
	}
}
