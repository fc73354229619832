/*
 * Turns a server JSON list of challenges into stored OnlineGame rows, working on a background
 * thread. Each challenge's challenger_* and challenged_* fields are split into "my" and "opponent"
 * sides, depending on whether the stored profile from MusicnessSQLiteManager.getMe() is the
 * challenger. From both sides it derives the scores, the upload state and a winner. For finished
 * challenges it can also update the local win counter and per-artist scores and queue artist-stat
 * uploads. After the loop it sends broadcasts and records when the list was last refreshed in
 * Preferences.
 */
package com.obmevo.android.global;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevo.android.classes.APIChallenge;
import com.obmevo.android.classes.APIChallengeResults;
import com.obmevo.android.classes.APIChallenges;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.AppUser;
import com.obmevo.android.classes.GameQuestion;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.classes.PlayedGame;
import com.obmevo.android.classes.ServiceUpdateItem;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeJSONParser 
{

	/**
	 * Returns at once, and all work runs on a new thread, so callers learn of the result only
	 * through the broadcasts below. updateUserData decides whether my PlayedGame is built and
	 * whether insertOrUpdateOnlineGame is asked to update my results. isFinished picks the upload
	 * state, the broadcasts and the preference key.
	 */
	public static void parseJSONChallenges(final Context context, final String response, final boolean updateUserData, final boolean isFinished)
	{
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				parseJSONChallenges();
			}
			
			private void parseJSONChallenges()
			{

				final Context finalcontext = context;
				final String finalresponse = response;
				final boolean finalupdate = updateUserData;
				final boolean finalfinished = isFinished;

				Gson gson = new Gson();
				APIChallenges challenges = null;
				try
				{
					// If parsing fails, challenges stays null and the run ends with nothing
					// stored, no broadcast and no timestamp written.
					challenges = gson.fromJson(finalresponse, APIChallenges.class);
				}
				catch (Exception e) 
				{
					Util.logwtf(finalcontext, "Unable to parse notifications");
				}
				if (challenges == null || finalcontext == null)
				{
					return;
				}


				// The full generic type is needed because Gson cannot see the element type of an
				// ArrayList at runtime.
				Type resultsListType = new TypeToken<ArrayList<APIChallengeResults>>() {}.getType();


				// Only the call matters here; the returned instance is not kept, and the static
				// methods below are used instead.
				MusicnessSQLiteManager.getInstance(finalcontext);


				for(APIChallenge challenge : challenges.getObjects())
				{
					APIMe me = MusicnessSQLiteManager.getMe();
					// A list that arrives before my own profile is stored (a sync pass during login) is
					// left for the next download: without me the sides cannot be told apart.
					if (me == null) return;

					Integer id = challenge.getId();
					String artists = (challenge.getArtists() == null ? "" : challenge.getArtists());
					// This flag decides which half of the challenge is mine: the challenger_*
					// fields when true, the challenged_* fields otherwise.
					boolean createdByUser = me.getId().equals(challenge.getChallenger_id());
					String dateCreated = challenge.getCreated_at();
					String dateUpdated = challenge.getUpdated_at();
					Integer gameStatus = challenge.getState(); 
					boolean hasNewChanges = true; 
					boolean isFriendly = true; 
					Integer isUploaded = APIChallenge.UPLOADED_NOTUPLOADED; 
					String opponentFullName = (challenge.getRival() != null ? challenge.getRival().getFull_name() : "");
					// With no rival, opponentId is -1, and that value can become winnerId in the
					// tie rules below.
					Integer opponentId = (challenge.getRival() != null ? challenge.getRival().getId() : -1);
					String opponentUsername = (challenge.getRival() != null ? challenge.getRival().getUsername() : "");
					boolean opponentHasPaidForLostGame = false; 
					String opponentAnswersData = ""; 
					Integer opponentGameType = -1; 
					String opponentQuestionTypes = "";
					Integer opponentTotalScore = 0;	
					String opponentOrderedAnswersData = "";
					String opponentOrderedOnlineArtistScore = "";
					String opponentOnlineArtistScore = "";
					Integer userGameType = -1;
					boolean userHasPaidForLostGame = false;
					Integer userTotalScore = 0;
					String userAnswersData = "";
					String userQuestionTypes = "";
					String userOnlineArtistScore = "";
					boolean isFake = (challenge.getRival() != null ? challenge.getRival().isIs_fake() : false);
					// Stays -1 unless both sides have at least one result.
					Integer winnerId = -1; 
					AppUser opponent;

					PlayedGame myGame = null;
					ArrayList<APIChallengeResults> myResults = new ArrayList<APIChallengeResults>();
					ArrayList<APIChallengeResults> opponentResults = new ArrayList<APIChallengeResults>();

					// This is the row stored before this pass. It is used so that the win counter
					// and the artist scores are applied only while that row still lacks the
					// opponent's answers.
					OnlineGame old = MusicnessSQLiteManager.getOnlineGame(challenge.getId());

					String LOGTXT = "Parsing challenge " + me.getId() + " VS " + opponentId;
					Util.logwtf(finalcontext, LOGTXT);

					// CHECK WHO CREATED
					if (createdByUser)
					{
						Util.logwtf(finalcontext, "Created by me");
						opponentTotalScore = challenge.getChallenged_total_score();
						if (challenge.getChallenged_results() != null && challenge.getChallenged_results().getResults() != null && challenge.getChallenged_results().getResults().size() > 0)
						{
							opponentResults = challenge.getChallenged_results().getResults();
							// Sorted in the order defined by APIChallengeResults, so the
							// serialised answer data is stored in that order.
							Collections.sort(opponentResults);
							try 
							{
								// If serialisation fails, the field keeps its empty string.
								opponentAnswersData = gson.toJson(opponentResults, resultsListType);
							}
							catch (Exception e) 
							{
								Util.logwtf(finalcontext, "Failed to JSON opponentAnswersData");
							}
							Integer auxOpponentTotalScore = 0;
							for (int i=0; i<opponentResults.size(); i++)
							{
								Integer score = opponentResults.get(i).getScore();
								auxOpponentTotalScore += score;
							}

							// The server total is raised to the sum of the per-question scores
							// when that sum is larger. For example, a total of 40 with results 30
							// and 25 becomes 55. A larger server total is kept.
							if (opponentTotalScore < auxOpponentTotalScore)
							{
								opponentTotalScore = auxOpponentTotalScore;
							}
						}
						opponentGameType = (challenge.getChallenged_game_type() != null ? challenge.getChallenged_game_type() : -1);
						opponentOnlineArtistScore = (challenge.getChallenged_online_artists_score() != null ? challenge.getChallenged_online_artists_score() : "");
						opponentQuestionTypes = (challenge.getChallenged_question_types() != null ? challenge.getChallenged_question_types() : "");

						if (challenge.getChallenger_results() != null && challenge.getChallenger_results().getResults() != null && challenge.getChallenger_results().getResults().size() > 0)
						{
							myResults = challenge.getChallenger_results().getResults();
							Collections.sort(myResults);
							try 
							{
								userAnswersData = gson.toJson(challenge.getChallenger_results().getResults(), resultsListType);
							}
							catch (Exception e) {
								Util.logwtf(finalcontext, "Failed to JSON userAnswersData");
							}
							// Having my own results on the server marks the game as already
							// uploaded with results.
							isUploaded = APIChallenge.UPLOADED_RESULTS;
						}
						userGameType = (challenge.getChallenger_game_type() != null ? challenge.getChallenger_game_type() : -1);
						userOnlineArtistScore = (challenge.getChallenger_online_artists_score() != null ? challenge.getChallenger_online_artists_score() : "");
						userQuestionTypes = (challenge.getChallenger_question_types() != null ? challenge.getChallenger_question_types() : "");
						userTotalScore = challenge.getChallenger_total_score();

						// The rival is stored or refreshed with zero for all four counters. The
						// returned row id is used to read the stored AppUser back.
						Integer appuserid = MusicnessSQLiteManager.insertOrUpdateAppUser(challenge.getRival(), 0, 0, 0, 0);
						opponent = MusicnessSQLiteManager.getAppUser(appuserid);

						if (finalfinished)
						{

							isUploaded = APIChallenge.UPLOADED_RESULTS;
							// The win is counted only when a stored row exists and its opponent
							// answers are still empty. Once the row is rewritten below with the
							// opponent's answers, later passes skip this step. If there is no old
							// row, nothing is counted.
							if (challenge.getWinner().equals(me.getId()) && old != null && (old.getOpponentAnswersData() == null || old.getOpponentAnswersData().isEmpty()))
							{
								MusicnessSQLiteManager.updateMyTotalOnlineGamesWonAdding(1);
							}


							if (userOnlineArtistScore != null && !userOnlineArtistScore.isEmpty() && old != null && (old.getOpponentAnswersData() == null || old.getOpponentAnswersData().isEmpty()))
							{
								JSONArray arrayscores = null;
								try {
									// The value is expected to be an array of objects, each keyed
									// by an artist id string with a score. Unparsable text becomes
									// an empty array, so no artist is updated.
									arrayscores = new JSONArray(userOnlineArtistScore);
								} catch (JSONException e) {
									arrayscores = new JSONArray();
									e.printStackTrace();
								}
								
								for (int i=0; i<arrayscores.length(); i++)
								{
									JSONObject scoreobject = arrayscores.optJSONObject(i);
									Iterator<String> iterator = scoreobject.keys();
									String artistid_string = "";
									Integer artistid = -1;
									Integer score = -1;
									// Only the last key survives. An object with several keys
									// therefore contributes a single artist.
									while(iterator.hasNext())
									{
										artistid_string = iterator.next();
									}

									// optInt gives 0 when the key is missing, for example for an
									// empty object.
									score = scoreobject.optInt(artistid_string);


									try
									{
										// A key that is not a number gives -1, and the artist is
										// skipped. For example, {"12":30} adds 30 to artist 12 and
										// queues one upload item.
										artistid = Integer.valueOf(artistid_string);
									}
									catch (Exception e) {
										artistid = -1;
									}


									if (!artistid.equals(-1))
									{
										Util.logwtf(finalcontext, "Updating artist " + artistid + " onlinescore adding " + score);
										MusicnessSQLiteManager.updateArtistOnlineScoreAdding(artistid, score);
										String artisturlformat = Constants.getRequestsURL() + Constants.URL_ARTIST_STATS;
										// Every "#" in the URL template is replaced by the artist
										// id. For example, ".../artist/#/stats" with artist 12
										// becomes ".../artist/12/stats".
										String artisturl = artisturlformat.replace("#", artistid.toString());
										ServiceUpdateItem	item = new ServiceUpdateItem("uploadArtistsStats", artisturl, "upload");
										item.setExtra(artistid);
										MusicnessSQLiteManager.insertUpdate(item);
									}

								}
							}
						}
					}
					else
					{
						// This branch is the mirror image: the challenger_* fields belong to the
						// opponent and the challenged_* fields are mine.
						Util.logwtf(finalcontext, "Created by the other");
						opponentTotalScore = challenge.getChallenger_total_score();
						if (challenge.getChallenger_results() != null && challenge.getChallenger_results().getResults() != null && challenge.getChallenger_results().getResults().size() > 0)
						{
							opponentResults = challenge.getChallenger_results().getResults();
							Collections.sort(opponentResults);
							try 
							{
								opponentAnswersData = gson.toJson(opponentResults, resultsListType);
							}
							catch (Exception e) {
								Util.logwtf(finalcontext, "Failed to JSON opponentAnswersData");
							}
							Integer auxOpponentTotalScore = 0;
							for (int i=0; i<opponentResults.size(); i++)
							{
								Integer score = opponentResults.get(i).getScore();
								auxOpponentTotalScore += score;
							}

							if (opponentTotalScore < auxOpponentTotalScore)
							{
								opponentTotalScore = auxOpponentTotalScore;
							}
						}

						opponentGameType = (challenge.getChallenger_game_type() != null ? challenge.getChallenger_game_type() : -1);
						opponentOnlineArtistScore = (challenge.getChallenger_online_artists_score() != null ? challenge.getChallenger_online_artists_score() : "");
						opponentQuestionTypes = (challenge.getChallenger_question_types() != null ? challenge.getChallenger_question_types() : "");

						if (challenge.getChallenged_results() != null && challenge.getChallenged_results().getResults() != null && challenge.getChallenged_results().getResults().size() > 0)
						{
							myResults = challenge.getChallenged_results().getResults();
							Collections.sort(myResults);
							try 
							{
								userAnswersData = gson.toJson(challenge.getChallenged_results().getResults(), resultsListType);
							}
							catch (Exception e) {
								Util.logwtf(finalcontext, "Failed to JSON userAnswersData");
							}
							isUploaded = APIChallenge.UPLOADED_RESULTS;
						}
						userGameType = (challenge.getChallenged_game_type() != null ? challenge.getChallenged_game_type() : -1);
						userOnlineArtistScore = (challenge.getChallenged_online_artists_score() != null ? challenge.getChallenged_online_artists_score() : "");
						userQuestionTypes = (challenge.getChallenged_question_types() != null ? challenge.getChallenged_question_types() : "");
						userTotalScore = challenge.getChallenged_total_score();

						Integer appuserid = MusicnessSQLiteManager.insertOrUpdateAppUser(challenge.getRival(), 0, 0, 0, 0);
						opponent = MusicnessSQLiteManager.getAppUser(appuserid);

						if (finalfinished)
						{
							// A finished game created by the other player gets UPLOADED_SCORES.
							// This branch changes neither the win counter nor the artist scores.
							isUploaded = APIChallenge.UPLOADED_SCORES;
						}
					}

					if (finalupdate)
					{
						// MY GAME
						ArrayList<GameQuestion> myQuestions = new ArrayList<GameQuestion>();
						// Sums of my per-question times and scores. The score sum raises
						// userTotalScore the same way the opponent's total was raised above.
						Double myTime = 0.0;
						Integer myScore = 0;

						for(int i=0; i<myResults.size(); i++)
						{
							APIChallengeResults newresult = myResults.get(i);
							// Each server result becomes one GameQuestion, with correct mapped to
							// 1 or 0 and the time widened to double.
							GameQuestion myquestion = new GameQuestion(-1, (newresult.isCorrect() ? 1 : 0), newresult.getTime().doubleValue(), newresult.getScore(), -1, newresult.getQuestion_type(), -1);
							myquestion.setArtistId(newresult.getArtist_id());
							myTime += newresult.getTime();
							myScore += newresult.getScore();
							myQuestions.add(myquestion);
						}
						if (userTotalScore < myScore)
						{
							userTotalScore = myScore;
						}
						myGame = new PlayedGame(-1, userQuestionTypes, 1, 1, GlobalFunctions.getToday(), userTotalScore, myTime, userGameType);
						myGame.setQuestions(myQuestions);
					}

					// WINNER, ONLY WHEN BOTH OF US HAVE RESULTS

					if (myResults != null && myResults.size() > 0 && opponentResults != null && opponentResults.size() > 0)
					{
						Integer myCorrectAnswers = 0;
						Integer opponentCorrectAnswers = 0;
						for (int i=0; i<myResults.size(); i++)
						{
							if (myResults.get(i).isCorrect())
							{
								myCorrectAnswers++;
							}
						}
						for (int j=0; j<opponentResults.size(); j++)
						{
							if (opponentResults.get(j).isCorrect())
							{
								opponentCorrectAnswers++;
							}
						}

						// A game type of -1, or one with no stored row, can give null here. That
						// sends a tie to the creator rule below.
						GameType myGameType = MusicnessSQLiteManager.getGameType(userGameType);
						GameType opponentGameTypeObject = MusicnessSQLiteManager.getGameType(opponentGameType);


						// Higher total wins. On a tie the higher difficulty level wins, and if
						// that is also equal the player who did not create the challenge wins. For
						// example, 50 to 50 with levels 3 and 2 goes to the level-3 player; 50 to
						// 50 at equal levels goes to the challenged player.
						if (userTotalScore > opponentTotalScore)
						{
							// I WIN!!
							winnerId = me.getId();
						}
						else if (userTotalScore < opponentTotalScore)
						{
							// HE/SHE WINS
							winnerId = opponentId;
						}
						else
						{
							// ON A TIE, THE ONE WITH THE MORE DIFFICULT GAME TYPE WINS, IF BOTH GAME TYPES ARE KNOWN
							if (myGameType != null && opponentGameTypeObject != null)
							{
								if (myGameType.getDifficultLevel() > opponentGameTypeObject.getDifficultLevel())
								{
									// THIS WAY I KNOW I SELETED THE MOST DIFFICULT GAME
									winnerId = me.getId();
								}
								else if (myGameType.getDifficultLevel() < opponentGameTypeObject.getDifficultLevel())
								{
									// HE OR SHE SELECTED THE MOST DIFFICULT GAME
									winnerId = opponentId;
								}
								else
								{
									// IF WE HAVE THE SAME DIFFICULT LEVEL, THE ONE WHO DIDN'T CREATE THE CHALLENGE WINS
									if (createdByUser)
									{
										winnerId = opponentId;
									}
									else
									{
										winnerId = me.getId();
									}
								}
							}
							else
							{
								// THIS WAY THE ONE WHO DIDN'T CREATE THE CHALLENGE WINS
								if (createdByUser)
								{
									winnerId = opponentId;
								}
								else
								{
									winnerId = me.getId();
								}
							}
						}
					}


					// hasNewChanges and isFriendly are always true, and both "paid for lost game"
					// flags and the ordered fields are always false or empty for rows written
					// here.
					OnlineGame onlineGame = new OnlineGame(id, artists, createdByUser, dateCreated, dateUpdated, gameStatus, hasNewChanges, isFriendly, 
							isUploaded, opponentAnswersData, opponentFullName, opponentGameType, opponentHasPaidForLostGame, opponentId, opponentOnlineArtistScore, 
							opponentOrderedAnswersData, opponentOrderedOnlineArtistScore, opponentQuestionTypes, opponentTotalScore, opponentUsername, userGameType, userHasPaidForLostGame, 
							userOnlineArtistScore, userAnswersData, userQuestionTypes, userTotalScore, winnerId, isFake, opponent, myGame);
					Util.logwtf(finalcontext, "Update User results on DB? " + finalupdate);
					// finalupdate is passed through so the manager can decide whether to overwrite
					// my stored results.
					MusicnessSQLiteManager.insertOrUpdateOnlineGame(onlineGame, finalupdate);
				}

				// An unfinished list sends only the pending broadcast. An empty or null list sends
				// none.
				if (challenges.getObjects() != null && challenges.getObjects().size() > 0 && !finalfinished )
				{
					Intent intent = new Intent();
					intent.setAction("com.musicness.app.pendingchallengesupdated");
					finalcontext.sendBroadcast(intent);
				}

				// A finished list refreshes both the finished and the pending views, since games
				// move from pending to finished.
				if (challenges.getObjects() != null && challenges.getObjects().size() > 0 && finalfinished )
				{
					Intent intent = new Intent();
					intent.setAction("com.musicness.app.finishedchallengesupdated");
					finalcontext.sendBroadcast(intent);
					
					intent = new Intent();
					intent.setAction("com.musicness.app.pendingchallengesupdated");
					finalcontext.sendBroadcast(intent);
				}

				// The timestamp is written on every completed pass, including one with an empty
				// list, under the key chosen by isFinished.
				Preferences pref = new Preferences(finalcontext);
				if (!finalfinished)
				{
					pref.writeLong(Constants.PREFERENCES_UNFINISHEDCHALLENGES_UPDATE_DATE, System.currentTimeMillis());
				}
				else
				{
					pref.writeLong(Constants.PREFERENCES_FINISHEDCHALLENGES_UPDATE_DATE, System.currentTimeMillis());
				}
			}
		};

		// Each call starts its own thread, so two calls can run at the same time.
		new Thread(runnable).start();
	}

}
