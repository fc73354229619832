package com.obmevo.android.classes;

/**
 * Gson target of the currency request: the coins the server holds for the player.
 */
public class User {

	private Integer currency;

	public Integer getCurrency() {
		return currency;
	}
}
