package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.Media;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.classes.Response;
import com.obmevo.android.classes.Song;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.GameBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Rules of GameBuilder on one stored artist (four albums of four songs), as a one-artist solo game meets them. */
public class GameBuilderRulesTest extends AppTestCase {

	private ArrayList<Questionnaire> build(int... types) {
		return build(1, new Integer[] { Catalogue.ARTIST }, types);
	}

	/** buildGame runs on a thread of its own, so that a build that never ends fails the test instead of hanging it. */
	private ArrayList<Questionnaire> build(int difficulty, Integer[] artistIds, int... types) {
		ArrayList<QuestionType> chosen = new ArrayList<QuestionType>();
		for (int type : types) {
			chosen.add(Catalogue.questionType(type, type));
		}
		ArrayList<Artist> artists = new ArrayList<Artist>();
		for (Integer id : artistIds) {
			artists.add(MusicnessSQLiteManager.getArtist(id));
		}
		GameBuilder builder = new GameBuilder(Catalogue.gameType(difficulty, difficulty), artists, chosen, RuntimeEnvironment.getApplication());
		if (!builder.checkGameAvailability()) {
			return null;
		}
		FutureTask<ArrayList<Questionnaire>> task = new FutureTask<ArrayList<Questionnaire>>(builder::buildGame);
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		try {
			return task.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("the game was not built", e);
		}
	}

	/** A second artist, 200: four albums of four songs like the catalogue's, other names, no covers. */
	private static void storeArtistWithoutCovers() {
		MusicnessSQLiteManager.insertOrUpdateArtist(new Artist(200, "", "", "", "", 0L, "", 0, "The Others", 0, 0, 0, 0, 0, "", 0));
		for (int a = 0; a < 4; a++) {
			int albumId = 2000 + a;
			MusicnessSQLiteManager.insertOrUpdateAlbum(new Album(albumId, "", "Record " + a, 4, (2000 + a) + "-05-01T07:00:00Z", 200, -1));
			for (int s = 1; s <= 4; s++) {
				MusicnessSQLiteManager.insertOrUpdateSong(new Song(albumId * 10 + s, "", "Tune " + a + "." + s,
						"http://127.0.0.1/preview/" + s, (2000 + a) + "-05-01T07:00:00Z", s, 200, albumId));
			}
		}
	}

	/** Ten questions of four different answers, one right. */
	private static void assertFourAnswersOneRight(ArrayList<Questionnaire> game) {
		assertNotNull(game);
		assertEquals(10, game.size());
		for (Questionnaire q : game) {
			HashSet<String> answers = new HashSet<String>();
			int right = 0;
			for (Response r : q.getResponses()) {
				answers.add(r.getResponse());
				right += r.isCorrect() ? 1 : 0;
			}
			assertEquals(q.getQuestion(), 4, answers.size());
			assertEquals(q.getQuestion(), 1, right);
		}
	}

	/** Every build of a one-artist game gives ten questions of four different answers, one right. */
	@Test
	public void oneArtistGameAlwaysBuildsWithFourAnswers() {
		Catalogue.storeArtist();
		for (int n = 0; n < 20; n++) {
			assertFourAnswersOneRight(build(GameBuilder.QUESTIONTYPE_SONG_OF_ALBUM, GameBuilder.QUESTIONTYPE_PLAYING_SONG_ALBUM));
		}
	}

	/** The year of an album is asked beside other types only with five albums or more. */
	@Test
	public void yearOfAlbumNeedsFiveAlbumsBesideOtherTypes() {
		Catalogue.storeArtist();
		for (Questionnaire q : build(GameBuilder.QUESTIONTYPE_PLAYING_SONG_NAME, GameBuilder.QUESTIONTYPE_YEAR_OF_ALBUM)) {
			assertEquals(q.getQuestion(), GameBuilder.QUESTIONMODE_PLAYPREVIEW, q.getType());
		}
	}

	/**
	 * An album whose other albums list fewer than 3 songs each is asked for in the affirmative; an album
	 * listing 4 songs of which only 2 are stored gets no track-number question: both games are built.
	 */
	@Test
	public void gameBuildsWhenAlbumsHaveFewSongs() {
		Catalogue.storeArtist();
		for (int a = 1; a < 4; a++) {
			MusicnessSQLiteManager.insertOrUpdateAlbum(new Album(Catalogue.ARTIST * 10 + a, "", "Album " + a, 2,
					(2000 + a) + "-05-01T07:00:00Z", Catalogue.ARTIST, -1));
		}
		for (int n = 0; n < 10; n++) {
			assertFourAnswersOneRight(build(GameBuilder.QUESTIONTYPE_SONG_OF_ALBUM));
		}

		Catalogue.storeArtist();
		MusicnessSQLiteManager.deleteSong(Catalogue.ARTIST * 100 + 2);
		MusicnessSQLiteManager.deleteSong(Catalogue.ARTIST * 100 + 3);
		for (int n = 0; n < 10; n++) {
			assertFourAnswersOneRight(build(GameBuilder.QUESTIONTYPE_TRACK_NUMBER_OF_SONG));
		}
	}

	/** One artist with four albums of one year and one of another: the album-of-a-year type takes only the questions it can fill. */
	@Test
	public void albumOfAYearOfOneArtistOnlyWhereItsAnswersCanBeFound() {
		Catalogue.storeArtist();
		for (int a = 0; a < 5; a++) {
			int albumId = Catalogue.ARTIST * 10 + a;
			String date = (a < 4 ? 2000 : 2001) + "-05-01T07:00:00Z";
			MusicnessSQLiteManager.insertOrUpdateAlbum(new Album(albumId, "", "Album " + a, 4, date, Catalogue.ARTIST, -1));
		}
		for (int s = 1; s <= 4; s++) { // the fifth album's songs
			MusicnessSQLiteManager.insertOrUpdateSong(new Song((Catalogue.ARTIST * 10 + 4) * 10 + s, "", "Song 4." + s,
					"http://127.0.0.1/preview/" + s, "2001-05-01T07:00:00Z", s, Catalogue.ARTIST, Catalogue.ARTIST * 10 + 4));
		}
		for (int n = 0; n < 10; n++) {
			assertFourAnswersOneRight(build(GameBuilder.QUESTIONTYPE_ALBUM_IS_OR_NOT_FROM_YEAR, GameBuilder.QUESTIONTYPE_PLAYING_SONG_NAME));
		}
	}

	/** A question shown with a picture (an artist's, an album's cover) is asked only where that picture is stored. */
	@Test
	public void questionsWithAPictureHaveIt() {
		Catalogue.storeArtist();
		// the artist's picture is its first album's cover (first by date or as stored): only the second album keeps a cover
		for (int a = 0; a < 4; a++) {
			MusicnessSQLiteManager.insertOrUpdateAlbum(new Album(Catalogue.ARTIST * 10 + a, "", "Album " + a, 4,
					(2000 + a) + "-05-01T07:00:00Z", Catalogue.ARTIST, -1));
		}
		MusicnessSQLiteManager.updateArtwork(MusicnessSQLiteManager.insertOrUpdateMedia(new Media(-1, "/covers/1001.png",
				"http://127.0.0.1/covers/1001.png", "png")), Catalogue.ARTIST * 10 + 1);
		storeArtistWithoutCovers();
		for (int n = 0; n < 5; n++) {
			ArrayList<Questionnaire> hard = build(3, new Integer[] { Catalogue.ARTIST, 200 }, GameBuilder.QUESTIONTYPE_SONG_OF_ARTIST);
			ArrayList<Questionnaire> covers = build(1, new Integer[] { 200 }, GameBuilder.QUESTIONTYPE_SONG_OF_ALBUM);
			assertFourAnswersOneRight(hard);
			assertFourAnswersOneRight(covers);
			hard.addAll(covers);
			for (Questionnaire q : hard) {
				assertFalse(q.getQuestion(), q.getType() == GameBuilder.QUESTIONMODE_IMAGE && q.getMediaLocalURL().isEmpty());
			}
		}
	}
}
