/*
 * Checks how ChallengeJSONParser stores challenge lists given as JSON strings built in the test.
 * It covers a finished challenge read from the local player's side, the order of answers that
 * share a question number, and who wins a challenge whose winner is not yet set. Before each test
 * the local player is stored as user 1, so an id of 1 marks the local side. parse feeds a list to
 * the parser, then polls the matching update-date preference before the test reads the database.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmevo.android.classes.APIChallengeResults;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.ChallengeJSONParser;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChallengeJSONParserTest extends AppTestCase {

	/** I am player 1, Ana. */
	@Before
	public void storeMe() {
		MusicnessSQLiteManager.insertOrUpdateMe(new APIMe(1, "Ana", "", "", 1, "", "", "", "ana", "", 0, "", "", false,
				false, null, null, null));
	}

	/** Parses a list as the sync does, with my own data, and waits for the parser's thread to stamp the list's date. */
	private static void parse(String json, boolean finished) throws InterruptedException {
		ChallengeJSONParser.parseJSONChallenges(RuntimeEnvironment.getApplication(), json, true, finished);
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		String stamp = finished ? Constants.PREFERENCES_FINISHEDCHALLENGES_UPDATE_DATE : Constants.PREFERENCES_UNFINISHEDCHALLENGES_UPDATE_DATE;
		// Polls up to 100 times at 50 ms, about five seconds; if the date never appears it returns
		// anyway, and the assertions that follow fail instead.
		for (int i = 0; i < 100 && prefs.readLong(stamp) == 0; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void finishedChallengeListIsStoredFromMySide() throws Exception {
		String results = "{\"results\":[{\"artist_id\":100,\"question_number\":1,\"correct\":true,\"time\":1500,"
				+ "\"score\":120,\"question_type\":5}]}";
		// challenger_id 1 is the stored player, so the game counts as created by the user: 120 is
		// taken as the user's total and the challenged side's 60 as the opponent's.
		String json = "{\"meta\":{},\"objects\":[{\"id\":77,\"challenger_id\":1,\"challenged_id\":2,\"artists\":\"100\","
				+ "\"rival\":{\"id\":2,\"username\":\"bea\",\"full_name\":\"Bea B\",\"following\":[],\"followed_artists\":[]},"
				+ "\"challenger_game_type\":1,\"challenged_game_type\":1,\"challenger_question_types\":\"5\","
				+ "\"challenged_question_types\":\"5\",\"challenger_total_score\":120,\"challenged_total_score\":60,"
				+ "\"challenger_results\":" + results + ",\"challenged_results\":" + results.replace("120", "60")
				+ ",\"winner\":1,\"state\":4,\"created_at\":\"2026-12-01T10:00:00\",\"updated_at\":\"2026-12-01T10:05:00\"}]}";

		parse(json, true);

		OnlineGame game = MusicnessSQLiteManager.getOnlineGame(77);
		assertTrue(game.isCreatedByUser());
		assertEquals(Integer.valueOf(120), game.getUserTotalScore());
		assertEquals(Integer.valueOf(60), game.getOpponentTotalScore());
		assertEquals("bea", game.getOpponentUsername());
		ArrayList<OnlineGame> finished = MusicnessSQLiteManager.getFinishedChallenges();
		assertEquals(1, finished.size());
	}

	@Test
	public void answersWithTheSameQuestionNumberKeepTheirOrder() {
		APIChallengeResults second = new APIChallengeResults(100, 2, true, 1500, 120, 5, 1.0, 2);
		APIChallengeResults first = new APIChallengeResults(100, 1, true, 1500, 120, 5, 1.0, 2);
		APIChallengeResults firstAgain = new APIChallengeResults(101, 1, false, 9000, 0, 5, 1.0, 2);
		ArrayList<APIChallengeResults> results = new ArrayList<APIChallengeResults>(List.of(second, first, firstAgain));
		// Collections.sort is stable, so first and firstAgain, both question 1, must keep their
		// input order ahead of question 2.
		Collections.sort(results);
		assertEquals(List.of(first, firstAgain, second), results);
	}

	/** The winner: the higher score; on a tie the harder game type; on the same type the player who did not create it. */
	@Test
	public void winnerIsTheHigherScoreThenTheHarderLevelThenWhoDidNotCreateIt() throws Exception {
		// Game type 3 has difficulty 3 and type 1 has difficulty 1, which gives the tie-break a
		// harder level.
		MusicnessSQLiteManager.insertOrUpdateGameType(Catalogue.gameType(1, 1));
		MusicnessSQLiteManager.insertOrUpdateGameType(Catalogue.gameType(3, 3));
		String json = "{\"meta\":{},\"objects\":[" + challenge(80, 1, 100, 1, 200, 1) + "," + challenge(81, 1, 100, 3, 100, 1)
				+ "," + challenge(82, 2, 100, 1, 100, 1) + "," + challenge(83, 1, 100, 1, 100, 1) + "]}";

		parse(json, false);

		assertEquals(Integer.valueOf(2), MusicnessSQLiteManager.getOnlineGame(80).getWinnerId());
		assertEquals(Integer.valueOf(1), MusicnessSQLiteManager.getOnlineGame(81).getWinnerId());
		assertEquals(Integer.valueOf(1), MusicnessSQLiteManager.getOnlineGame(82).getWinnerId());
		assertEquals(Integer.valueOf(2), MusicnessSQLiteManager.getOnlineGame(83).getWinnerId());
	}

	/** A challenge that I (1) and player 2 have played, the winner not yet sent, one answer each; `challenger` created it. */
	private static String challenge(int id, int challenger, int myScore, int myType, int rivalScore, int rivalType) {
		boolean mine = challenger == 1;
		String results = "{\"results\":[{\"artist_id\":100,\"question_number\":1,\"correct\":true,\"time\":1500,"
				+ "\"score\":#,\"question_type\":5}]}";
		return "{\"id\":" + id + ",\"challenger_id\":" + challenger + ",\"challenged_id\":" + (mine ? 2 : 1) + ",\"artists\":\"100\","
				+ "\"rival\":{\"id\":2,\"username\":\"bea\",\"full_name\":\"Bea B\",\"following\":[],\"followed_artists\":[]},"
				+ "\"challenger_game_type\":" + (mine ? myType : rivalType) + ",\"challenged_game_type\":" + (mine ? rivalType : myType)
				+ ",\"challenger_question_types\":\"5\",\"challenged_question_types\":\"5\","
				+ "\"challenger_total_score\":" + (mine ? myScore : rivalScore) + ",\"challenged_total_score\":" + (mine ? rivalScore : myScore)
				+ ",\"challenger_results\":" + results.replace("#", "" + (mine ? myScore : rivalScore))
				+ ",\"challenged_results\":" + results.replace("#", "" + (mine ? rivalScore : myScore))
				+ ",\"state\":3,\"created_at\":\"2026-12-01T10:00:00\",\"updated_at\":\"2026-12-01T10:05:00\"}";
	}
}
