/*
 * Wraps one side's per-question results and reports whether enough answers exist to count as
 * finished and how many are correct, with a null list giving false and 0.
 */
package com.obmevo.android.classes;

import com.obmevo.android.global.GameBuilder;

import java.util.ArrayList;

public class APIChallengeResultsWrapper {

	private ArrayList<APIChallengeResults> results;
	
	public APIChallengeResultsWrapper(ArrayList<APIChallengeResults> results) {
		super();
		this.results = results;
	}

	public ArrayList<APIChallengeResults> getResults() {
		return results;
	}

	public void setResults(ArrayList<APIChallengeResults> results) {
		this.results = results;
	}

	public boolean isFinished(){
		
		// Finished means at least GameBuilder.QUESTION_NUMBER_DEFAULT entries; extra entries still
		// count.
		return (results != null && results.size() >= GameBuilder.QUESTION_NUMBER_DEFAULT) ? true : false;
		
	}
	
	public Integer numberOfCorrectQuestions(){
		
		Integer number = 0;
		
		if (results != null){
			
			for (int i=0; i < results.size(); i++){
				if (results.get(i).isCorrect()){
					number++;
				}
			}
			
		}
		
		return number;
		
	}
}
