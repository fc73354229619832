/*
 * Pairs a position with users_in_top; both are nullable Integers stored and returned unchanged,
 * with no check that the position lies within users_in_top.
 */
package com.obmevo.android.classes;

public class APIArtistPosition {
	Integer position;
	Integer users_in_top;
	
	public APIArtistPosition(Integer position, Integer users_in_top) {
		super();
		this.position = position;
		this.users_in_top = users_in_top;
	}
	
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public Integer getUsers_in_top() {
		return users_in_top;
	}
	public void setUsers_in_top(Integer users_in_top) {
		this.users_in_top = users_in_top;
	}
	
	
}
