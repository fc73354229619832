package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.classes.Response;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.GameBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** Rules of GameBuilder on one stored artist (four albums of four songs), as a one-artist solo game meets them. */
public class GameBuilderRulesTest extends AppTestCase {

	private ArrayList<Questionnaire> build(int... types) {
		ArrayList<QuestionType> chosen = new ArrayList<QuestionType>();
		for (int type : types) {
			chosen.add(Catalogue.questionType(type, type));
		}
		ArrayList<Artist> artists = new ArrayList<Artist>(Arrays.asList(MusicnessSQLiteManager.getArtist(Catalogue.ARTIST)));
		GameBuilder builder = new GameBuilder(Catalogue.gameType(1, 1), artists, chosen, RuntimeEnvironment.getApplication());
		return builder.checkGameAvailability() ? builder.buildGame() : null;
	}

	/** Every build of a one-artist game gives ten questions of four different answers, one right. */
	@Test
	public void oneArtistGameAlwaysBuildsWithFourAnswers() {
		Catalogue.storeArtist();
		for (int n = 0; n < 20; n++) {
			ArrayList<Questionnaire> game = build(GameBuilder.QUESTIONTYPE_SONG_OF_ALBUM, GameBuilder.QUESTIONTYPE_PLAYING_SONG_ALBUM);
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
	}

	/** The year of an album is asked beside other types only with five albums or more. */
	@Test
	public void yearOfAlbumNeedsFiveAlbumsBesideOtherTypes() {
		Catalogue.storeArtist();
		for (Questionnaire q : build(GameBuilder.QUESTIONTYPE_PLAYING_SONG_NAME, GameBuilder.QUESTIONTYPE_YEAR_OF_ALBUM)) {
			assertEquals(q.getQuestion(), GameBuilder.QUESTIONMODE_PLAYPREVIEW, q.getType());
		}
	}
}
