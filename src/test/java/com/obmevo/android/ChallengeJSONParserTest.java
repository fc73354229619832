package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.ChallengeJSONParser;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class ChallengeJSONParserTest extends AppTestCase {

	@Test
	public void finishedChallengeListIsStoredFromMySide() throws Exception {
		MusicnessSQLiteManager.insertOrUpdateMe(new APIMe(1, "Ana", "", "", 1, "", "", "", "ana", "", 0, "", "", false,
				false, null, null, null));
		String results = "{\"results\":[{\"artist_id\":100,\"question_number\":1,\"correct\":true,\"time\":1500,"
				+ "\"score\":120,\"question_type\":5}]}";
		String json = "{\"meta\":{},\"objects\":[{\"id\":77,\"challenger_id\":1,\"challenged_id\":2,\"artists\":\"100\","
				+ "\"rival\":{\"id\":2,\"username\":\"bea\",\"full_name\":\"Bea B\",\"following\":[],\"followed_artists\":[]},"
				+ "\"challenger_game_type\":1,\"challenged_game_type\":1,\"challenger_question_types\":\"5\","
				+ "\"challenged_question_types\":\"5\",\"challenger_total_score\":120,\"challenged_total_score\":60,"
				+ "\"challenger_results\":" + results + ",\"challenged_results\":" + results.replace("120", "60")
				+ ",\"winner\":1,\"state\":4,\"created_at\":\"2026-12-01T10:00:00\",\"updated_at\":\"2026-12-01T10:05:00\"}]}";

		ChallengeJSONParser.parseJSONChallenges(RuntimeEnvironment.getApplication(), json, true, true);
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 100 && prefs.readLong(Constants.PREFERENCES_FINISHEDCHALLENGES_UPDATE_DATE) == 0; i++) {
			Thread.sleep(50);
		}

		OnlineGame game = MusicnessSQLiteManager.getOnlineGame(77);
		assertTrue(game.isCreatedByUser());
		assertEquals(Integer.valueOf(120), game.getUserTotalScore());
		assertEquals(Integer.valueOf(60), game.getOpponentTotalScore());
		assertEquals("bea", game.getOpponentUsername());
		ArrayList<OnlineGame> finished = MusicnessSQLiteManager.getFinishedChallenges();
		assertEquals(1, finished.size());
	}
}
