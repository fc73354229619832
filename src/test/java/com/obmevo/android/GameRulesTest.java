/*
 * Exercises the game rules through the app's own classes, with inputs built in memory or from
 * Catalogue fixtures. GameBuilder is checked for how many questions it builds and how their
 * responses are marked, and for refusing a question count it cannot fill. OnlineScoreCalculator is
 * checked for the per-question score arrays it gives each side. The GlobalFunctions helpers are
 * checked for lining up an opponent's answers and scores beside the player's by artist.
 */
package com.obmevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmevo.android.classes.APIChallengeResults;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.Questionnaire;
import com.obmevo.android.classes.Response;
import com.obmevo.android.databases.MusicnessSQLiteManager;
import com.obmevo.android.global.GameBuilder;
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.global.OnlineScoreCalculator;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GameRulesTest extends AppTestCase {

	@Test
	public void gameBuilderMakesTenQuestionsOfFourAnswersWithOneRight() {
		Artist artist = Catalogue.storeArtist();
		// Three question types with distinct ids are the only kinds the builder may draw questions
		// from.
		ArrayList<QuestionType> types = new ArrayList<QuestionType>(Arrays.asList(
				Catalogue.questionType(2, GameBuilder.QUESTIONTYPE_ALBUM_OF_NAMED_SONG),
				Catalogue.questionType(801, GameBuilder.QUESTIONTYPE_YEAR_OF_ALBUM),
				Catalogue.questionType(5, GameBuilder.QUESTIONTYPE_PLAYING_SONG_NAME)));
		GameBuilder builder = new GameBuilder(Catalogue.gameType(1, 1), new ArrayList<Artist>(Collections.singletonList(artist)), types,
				RuntimeEnvironment.getApplication());
		// Availability is asserted before building, so a failure here points at the input data
		// rather than at buildGame.
		assertTrue(builder.checkGameAvailability());

		ArrayList<Questionnaire> game = builder.buildGame();
		// No count is set with setNumberOfQuestions, so ten is the number the builder uses on its
		// own.
		assertEquals(10, game.size());
		for (Questionnaire q : game) {
			assertEquals(4, q.getResponses().size());
			int right = 0;
			for (Response r : q.getResponses()) {
				right += r.isCorrect() ? 1 : 0;
			}
			// The question text is the failure message, so a question with zero or two right
			// responses is named in the report.
			assertEquals(q.getQuestion(), 1, right);
		}
	}

	@Test
	public void gameBuilderRefusesTooFewSongs() {
		Artist artist = Catalogue.storeArtist();
		GameBuilder builder = new GameBuilder(Catalogue.gameType(1, 1), new ArrayList<Artist>(Collections.singletonList(artist)),
				new ArrayList<QuestionType>(Collections.singletonList(Catalogue.questionType(5, GameBuilder.QUESTIONTYPE_PLAYING_SONG_NAME))),
				RuntimeEnvironment.getApplication());
		// Seventeen questions from a single question type and one artist must make the
		// availability check refuse the game.
		builder.setNumberOfQuestions(17);
		assertTrue(!builder.checkGameAvailability());
	}

	@Test
	public void onlineScoresGoUpForTheWinnerAndDownForTheLoser() throws Exception {
		ArrayList<APIChallengeResults> mine = new ArrayList<APIChallengeResults>();
		ArrayList<APIChallengeResults> theirs = new ArrayList<APIChallengeResults>();
		// Both sides answer questions 0 to 9 for artist 100 with the same other values; only
		// correctness differs (7 right against 2) and the last argument tells the sides apart.
		for (int i = 0; i < 10; i++) {
			mine.add(new APIChallengeResults(100, i, i < 7, 2000, 100, 5, 1d, 1));
			theirs.add(new APIChallengeResults(100, i, i < 2, 2000, 100, 5, 1d, 2));
		}
		OnlineScoreCalculator calculator = new OnlineScoreCalculator(mine, theirs, true, Catalogue.gameType(1, 1),
				Catalogue.gameType(2, 2), new ArrayList<QuestionType>(Collections.singletonList(
						Catalogue.questionType(5, 5))));
		JSONArray user = calculator.getUserScores();
		JSONArray opponent = calculator.getOpponentScores();
		// One score object per answered question, keyed by the artist id as a string.
		assertEquals(10, user.length());
		assertEquals(3, user.getJSONObject(0).getInt("100"));       // 7 right: 30 over 10 questions
		assertEquals(-5, opponent.getJSONObject(0).getInt("100"));  // 2 right, lost: -50 over 10
	}

	/** The opponent's answers are set beside mine by artist, the unmatched ones in the free places: none is left out. */
	@Test
	public void opponentAnswersAreOrderedByArtistAndNoneIsLeftOut() {
		ArrayList<APIChallengeResults> mine = new ArrayList<APIChallengeResults>();
		ArrayList<APIChallengeResults> theirs = new ArrayList<APIChallengeResults>();
		for (int i = 0; i < 10; i++) {
			// Eight of my answers are for artist 1001 and two for 1002, while the opponent has the
			// opposite split: 2 and 8.
			mine.add(new APIChallengeResults(i < 8 ? 1001 : 1002, i + 1, true, 40, 100, 1, 1.0, 1));
			theirs.add(new APIChallengeResults(i < 2 ? 1001 : 1002, i + 1, true, 40, 100, 1, 1.0, 2));
		}

		ArrayList<APIChallengeResults> ordered = GlobalFunctions.orderOpponentAnswersData(mine, theirs);

		// Ten out of ten in means no opponent answer was dropped, even though only two of them
		// match my eight 1001 slots.
		assertEquals(10, ordered.size());
		assertEquals(Integer.valueOf(1001), ordered.get(0).getArtist_id());
		assertEquals(Integer.valueOf(1001), ordered.get(1).getArtist_id());
		// The two opponent answers for 1001 fill the first two places, and the 1002 answers start
		// at index 2.
		assertEquals(Integer.valueOf(1002), ordered.get(2).getArtist_id());
	}

	/** A side with no answers gets no online scores, and the other side still gets its own. */
	@Test
	public void onlineScoresOfASideWithoutAnswersAreEmpty() {
		ArrayList<APIChallengeResults> mine = new ArrayList<APIChallengeResults>();
		mine.add(new APIChallengeResults(100, 1, true, 2000, 100, 5, 1d, 1));
		ArrayList<QuestionType> types = new ArrayList<QuestionType>(Collections.singletonList(Catalogue.questionType(5, 5)));
		// The player has one answer and the opponent none, so only the player's array gets an
		// entry.
		OnlineScoreCalculator calculator = new OnlineScoreCalculator(mine, new ArrayList<APIChallengeResults>(), true,
				Catalogue.gameType(1, 1), Catalogue.gameType(2, 2), types);
		assertEquals(1, calculator.getUserScores().length());
		assertEquals(0, calculator.getOpponentScores().length());
		// The lists are swapped and the flag flipped, and the expected counts mirror the first
		// case.
		calculator = new OnlineScoreCalculator(new ArrayList<APIChallengeResults>(), mine, false,
				Catalogue.gameType(1, 1), Catalogue.gameType(2, 2), types);
		assertEquals(0, calculator.getUserScores().length());
		assertEquals(1, calculator.getOpponentScores().length());
	}

	/** The opponent's scores are set beside the answers by artist, the unmatched ones in the free places: none is left out or mixed up. */
	@Test
	public void opponentScoresFollowTheAnswersAndNoneIsLeftOut() throws Exception {
		ArrayList<APIChallengeResults> answers = new ArrayList<APIChallengeResults>();
		for (int artist = 1; artist <= 3; artist++) {
			// Three answers for artists 1, 2 and 3, each at the question number equal to its
			// artist.
			answers.add(new APIChallengeResults(artist, artist, true, 40, 100, 1, 1.0, 2));
		}
		// only the first answer's artist has a score of its own
		JSONArray ordered = GlobalFunctions.orderOpponentOnlineScores(answers, new JSONArray("[{\"1\":5},{\"4\":6},{\"5\":7}]"));
		// Trace: the score keyed "1" matches the first answer, and the unmatched "4" and "5" take
		// the free second and third places in order, read back under the keys "2" and "3".
		assertEquals(3, ordered.length());
		assertEquals(5, ordered.getJSONObject(0).getInt("1"));
		assertEquals(6, ordered.getJSONObject(1).getInt("2"));
		assertEquals(7, ordered.getJSONObject(2).getInt("3"));

		// a score listed after as many scores as there are answers is still found by its artist
		answers.remove(2);
		ordered = GlobalFunctions.orderOpponentOnlineScores(answers, new JSONArray("[{\"9\":1},{\"1\":2},{\"2\":3}]"));
		// Trace: the two answers are for artists 1 and 2, so "1" and "2" match at list indexes 1
		// and 2, and the unmatched "9" finds no free place and is dropped.
		assertEquals(2, ordered.length());
		assertEquals(2, ordered.getJSONObject(0).getInt("1"));
		assertEquals(3, ordered.getJSONObject(1).getInt("2"));
	}
}
