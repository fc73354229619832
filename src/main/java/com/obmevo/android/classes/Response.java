package com.obmevo.android.classes;

import java.io.Serializable;

/**
 * One answer offered for a question. Two responses are equal when their texts are equal, whatever
 * their correct flag, so GameBuilder never offers the same text twice.
 */
public class Response implements Serializable {

	private String response;
	private boolean correct;

	public Response(String response, boolean correct) {
		this.response = response;
		this.correct = correct;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Response && response != null && response.equals(((Response) o).response);
	}

	@Override
	public int hashCode() {
		return response == null ? 0 : response.hashCode();
	}

	public String getResponse() {
		return response;
	}

	public boolean isCorrect() {
		return correct;
	}
}
