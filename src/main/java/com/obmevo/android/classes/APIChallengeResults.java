/*
 * Holds one answered question, with its artist, question number, correctness, time, score, type,
 * multiplier and user, and orders results by question number so a list of them can be sorted into
 * question order.
 */
package com.obmevo.android.classes;

public class APIChallengeResults implements Comparable<APIChallengeResults>{

	private Integer artist_id;
	private Integer question_number;
	private boolean correct;
	private Integer time;
	private Integer score;
	private Integer question_type;
	private Double question_multiplier;
	private Integer user;
	
	// CONSTRUCTOR ---------------------------------------------------------------------------------------

	public APIChallengeResults(Integer artist_id,
									Integer question_number,
									boolean correct,
									Integer time,
									Integer score,
									Integer question_type,
									Double question_multiplier,
									Integer user) {

		// Values are stored as given; any object that will be sorted needs a non-null
		// question_number.
		this.artist_id = artist_id;
		this.question_number = question_number;
		this.correct = correct;
		this.time = time;
		this.score = score;
		this.question_type = question_type;
		this.question_multiplier = question_multiplier;
		this.user = user;
		
	}

	// COMPARABLE ---------------------------------------------------------------------------------------

	@Override
	public int compareTo(APIChallengeResults challengeResults) {
			
		// Returns 0 when both question_numbers are the same, 1 when this one is greater than the
		// other's, otherwise -1, including for a null argument. Unboxing a null question_number
		// throws NullPointerException.
		boolean toReturn = false;

		// The greater-than test runs first, but its flag is only used if the equality test below
		// does not return: question 5 against 3 sets the flag and gives 1, while 3 against 5
		// leaves it false and gives -1.
		if (challengeResults != null && getQuestion_number() > challengeResults.getQuestion_number()){
			toReturn = true;
		}
		// equals compares the values of the two Integers, whereas == would compare object
		// identity, which for boxed numbers outside the small cached range can differ even when
		// the values match.
		if (challengeResults != null && getQuestion_number().equals(challengeResults.getQuestion_number())){
			return 0;
		}

		if (toReturn){
			return 1;			
		} else {
			return -1;
		}

	}
	
	// GETTERS & SETTERS---------------------------------------------------------------------------------------
	
	public Integer getArtist_id() {
		return artist_id;
	}

	public void setArtist_id(Integer artist_id) {
		this.artist_id = artist_id;
	}

	public Integer getQuestion_number() {
		return question_number;
	}

	public void setQuestion_number(Integer question_number) {
		this.question_number = question_number;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getQuestion_type() {
		return question_type;
	}

	public void setQuestion_type(Integer question_type) {
		this.question_type = question_type;
	}

	public Double getQuestion_multiplier() {
		return question_multiplier;
	}

	public void setQuestion_multiplier(Double question_multiplier) {
		this.question_multiplier = question_multiplier;
	}

	public Integer getUser() {
		return user;
	}

	public void setUser(Integer user) {
		this.user = user;
	}

}
