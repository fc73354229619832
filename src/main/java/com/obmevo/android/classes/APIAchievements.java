/*
 * Holds one APIMeta alongside a list of APIAchievement objects; the constructor and setters store
 * the given references as they are, with no copy or null check.
 */
package com.obmevo.android.classes;

import java.util.ArrayList;

public class APIAchievements {
	APIMeta meta;
	ArrayList<APIAchievement> objects;

	public APIAchievements(APIMeta meta, ArrayList<APIAchievement> objects) {
		super();
		this.meta = meta;
		this.objects = objects;
	}

	public APIMeta getMeta() {
		return meta;
	}

	public void setMeta(APIMeta meta) {
		this.meta = meta;
	}

	public ArrayList<APIAchievement> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<APIAchievement> objects) {
		this.objects = objects;
	}
}
