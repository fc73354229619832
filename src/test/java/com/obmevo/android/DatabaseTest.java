/*
 * Each test writes rows through the static methods of MusicnessSQLiteManager and reads them back
 * to check what the stored data yields: an artist's albums, songs and cover, a played game's
 * questions, a challenge winner, the top score, which achievement applies, the order of the update
 * queue, and cache expiry. Catalogue.storeArtist supplies one fixed artist to several tests. The
 * winner helper stores a challenge, asks for its winner and reads the result back.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.Achievement;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.GameQuestion;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.classes.PlayedGame;
import com.obmevo.android.classes.ServiceUpdateItem;
import com.obmevo.android.classes.Song;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DatabaseTest extends AppTestCase {

	/**
	 * A one-answer JSON array. It serves as the player's answers in every challenge and as the
	 * opponent's answers where a test needs them; an empty string stands for an opponent who has
	 * not answered.
	 */
	static final String ANSWERS = "[{\"artist_id\":100,\"correct\":true,\"time\":2000,\"score\":100,\"question_type\":5}]";

	@Test
	public void artistIsStoredWithAlbumsSongsAndCovers() {
		Artist artist = Catalogue.storeArtist();
		assertEquals("The Testers", artist.getName());
		assertEquals(4, artist.getAlbums().size());
		assertEquals("Album 3", artist.getAlbums().get(0).getName()); // newest first
		assertEquals("/covers/1003.png", artist.getArtwork().getLocalUrl());
		ArrayList<Song> songs = MusicnessSQLiteManager.getAllSongsFromArtist(Catalogue.ARTIST);
		// 16 is four albums of four songs each, all read back through the artist id.
		assertEquals(16, songs.size());
		assertEquals("The Testers", songs.get(0).getArtist().getName());
		// The album loaded with each song must be the one its albumId names.
		assertEquals(songs.get(0).getAlbumId(), songs.get(0).getAlbum().getId());
		// read again, the same artist is found in a set
		assertTrue(new HashSet<Artist>(List.of(artist)).contains(MusicnessSQLiteManager.getArtist(Catalogue.ARTIST)));
	}

	@Test
	public void playedGameKeepsItsAnswers() {
		Catalogue.storeArtist();
		MusicnessSQLiteManager.insertOrUpdateQuestionType(Catalogue.questionType(5, 5));
		// The returned id links both questions below to this game.
		Integer game = MusicnessSQLiteManager.insertOrUpdatePlayedGame(new PlayedGame(-1, "5", 0, 0, "2026-01-01", 0, 0d, 1));
		MusicnessSQLiteManager.insertOrUpdateGameQuestion(new GameQuestion(-1, 1, 1500d, 120, game, 5, 10001));
		MusicnessSQLiteManager.insertOrUpdateGameQuestion(new GameQuestion(-1, 0, 9000d, 0, game, 5, 10002));
		PlayedGame played = MusicnessSQLiteManager.getPlayedGame(game);
		// The questions come back in the order they were inserted: the first scored 120 and the
		// second was answered wrongly.
		assertEquals(2, played.getQuestions().size());
		assertEquals(Integer.valueOf(120), played.getQuestions().get(0).getScore());
		assertEquals(Integer.valueOf(0), played.getQuestions().get(1).getCorrectlyAnswered());
	}

	@Test
	public void challengeWinnerFollowsScoreThenLevelThenCreator() {
		// The player stored here has id 1. Winner ids compare against it: 1 means this player won
		// and 2 means the opponent won.
		MusicnessSQLiteManager.insertOrUpdateMe(new APIMe(1, "Ana", "", "", 1, "", "", "", "ana", "", 0, "", "", false,
				false, null, null, null));
		// Levels 1 and 3 are the difficulties that decide a challenge when the scores are equal.
		MusicnessSQLiteManager.insertOrUpdateGameType(Catalogue.gameType(1, 1));
		MusicnessSQLiteManager.insertOrUpdateGameType(Catalogue.gameType(3, 3));
		// equal scores: the opponent played the harder level and wins
		assertEquals(Integer.valueOf(2), winner(10, 100, 100, 1, 3, ANSWERS));
		// a higher score wins whatever the level
		assertEquals(Integer.valueOf(1), winner(11, 150, 100, 1, 3, ANSWERS));
		// a full tie goes to the player who did not create the challenge
		assertEquals(Integer.valueOf(1), winner(12, 100, 100, 1, 1, ANSWERS));
		// no opponent answers yet: no winner
		assertEquals(Integer.valueOf(-1), winner(13, 100, 50, 1, 1, ""));
	}

	@Test
	public void challengeKeepsTheOpponentsOrderedArtistScores() {
		// The two ordered score lists differ, [50] and [70], so the assertion shows that the
		// opponent's list is stored apart from the player's.
		OnlineGame game = new OnlineGame(20, "100", false, "", "", 2, false, true, 0, ANSWERS, "Bea", 1, false, 2, "[50]",
				ANSWERS, "[70]", "5", 100, "bea", 1, false, "", ANSWERS, "5", 100, -1, false, null, null);
		MusicnessSQLiteManager.insertOrUpdateOnlineGame(game, true);
		assertEquals("[70]", MusicnessSQLiteManager.getOnlineGame(20).getOpponentOrderedOnlineArtistScore());
	}

	@Test
	public void maxScoreComesFromTheHardestLevel() {
		MusicnessSQLiteManager.insertOrUpdateGameType(new GameType(1, 100, 1, 15, 1, 0, "{}", 0, 1, 1, 1, "{}"));
		MusicnessSQLiteManager.insertOrUpdateGameType(new GameType(3, 300, 3, 15, 1, 0, "{}", 0, 1, 3, 3, "{}"));
		// Both types have the same question count, so the expected 360 can only come from the
		// level-3 type.
		assertEquals(Integer.valueOf(360), MusicnessSQLiteManager.getMaxScoreFromMaxDifficultyLevel());
	}

	@Test
	public void anAchievementOfOtherArtistsIsNotShown() {
		MusicnessSQLiteManager.insertOrUpdateAchievement(new Achievement(5, "fan", 1, "{}", "{}", 0,
				"{\"en\":\"A true fan\"}", "{}", 0, 0, 0, 10, "", "[7]"));
		// The achievement lists only artist 7, so a query for the catalogue artist finds nothing
		// and a query for 7 finds it.
		assertNull(MusicnessSQLiteManager.getAchievement(List.of(Catalogue.ARTIST), 1, 500, 5));
		assertEquals(Integer.valueOf(5), MusicnessSQLiteManager.getAchievement(List.of(7), 1, 500, 5).getServerIdentifier());
	}

	/**
	 * The opponent is always id 2, and the player's answers are always ANSWERS. A result of -1
	 * means no winner could be decided.
	 */
	private Integer winner(int id, int myScore, int theirScore, int myType, int theirType, String theirAnswers) {
		OnlineGame game = new OnlineGame(id, "100", false, "", "", 2, false, true, 0, theirAnswers, "Bea", theirType,
				false, 2, "", "", "", "5", theirScore, "bea", myType, false, "", ANSWERS, "5", myScore, -1, false, null, null);
		MusicnessSQLiteManager.insertOrUpdateOnlineGame(game, false);
		// This must run after the game is stored and before it is read back, or winnerId keeps its
		// initial -1.
		MusicnessSQLiteManager.calculateWinnerIfPossible(id, true);
		return MusicnessSQLiteManager.getOnlineGame(id).getWinnerId();
	}

	@Test
	public void updateQueuePutsUploadsFirstSkipsDuplicatesAndEmpties() {
		MusicnessSQLiteManager.insertUpdate(new ServiceUpdateItem("getMe", "me", "download"));
		MusicnessSQLiteManager.insertUpdate(new ServiceUpdateItem("uploadStats", "me/stats", "upload"));
		// This is an exact repeat of the first item, so it is dropped and the queue ends with four
		// items, not five.
		MusicnessSQLiteManager.insertUpdate(new ServiceUpdateItem("getMe", "me", "download"));
		ServiceUpdateItem artist = new ServiceUpdateItem("getArtistStats", "me/artists/7/stats", "download");
		artist.setExtra(7);
		MusicnessSQLiteManager.insertUpdate(artist);
		// Same name as the item above but a different extra (8 against 7), so both are kept; 8
		// ends up last.
		ServiceUpdateItem other = new ServiceUpdateItem("getArtistStats", "me/artists/8/stats", "download");
		other.setExtra(8);
		MusicnessSQLiteManager.insertUpdate(other);

		// The second call at the end returns an empty list, so reading the queue also drains it.
		LinkedList<ServiceUpdateItem> items = MusicnessSQLiteManager.getAllUpdateItems();
		assertEquals(4, items.size());
		assertEquals("uploadStats", items.get(0).getName());
		assertEquals("getMe", items.get(1).getName());
		assertEquals(Integer.valueOf(8), items.get(3).getExtra());
		assertTrue(MusicnessSQLiteManager.getAllUpdateItems().isEmpty());
	}

	@Test
	public void cachedResponseExpires() {
		MusicnessSQLiteManager.insertOrUpdateResponseInCache("users/2/stats", "{\"a\":1}");
		assertEquals("{\"a\":1}", MusicnessSQLiteManager.getResponseFromCache("users/2/stats"));

		// Opens the app's own database file directly so the stored timestamp can be rewritten.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("musicness.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Ages every cached row one second past Constants.DATABASE_EXPIRATION_TIME, so the same
		// read then returns an empty string.
		db.execSQL("update apicache set timestamp = ?", new Object[] {
				System.currentTimeMillis() - Constants.DATABASE_EXPIRATION_TIME - 1000 });
		db.close();
		assertEquals("", MusicnessSQLiteManager.getResponseFromCache("users/2/stats"));
	}
}
