/*
 * Stores one fixed artist, id 100, through MusicnessSQLiteManager, with each album linked to an
 * artwork media row, and returns the artist read back from the database. gameType and questionType
 * build objects whose other fields are fixed, varying only the given ids and the difficulty or
 * type.
 */
package com.obmevo.android;

import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.Media;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.Song;
import com.obmevo.android.databases.MusicnessSQLiteManager;

/** Test data: one artist with four albums of four songs each, stored through the DB manager. */
public class Catalogue {

	public static final int ARTIST = 100;

	public static Artist storeArtist() {
		MusicnessSQLiteManager.insertOrUpdateArtist(new Artist(ARTIST, "", "", "", "", 0L, "", 0, "The Testers",
				0, 0, 0, 0, 0, "", 0));
		for (int a = 0; a < 4; a++) {
			// Album ids run 1000 to 1003, and song ids add a track digit: album 1002 holds songs
			// 10021 to 10024.
			int albumId = ARTIST * 10 + a;
			MusicnessSQLiteManager.insertOrUpdateAlbum(new Album(albumId, "", "Album " + a, 4,
					(2000 + a) + "-05-01T07:00:00Z", ARTIST, -1));
			Integer media = MusicnessSQLiteManager.insertOrUpdateMedia(new Media(-1, "/covers/" + albumId + ".png",
					"http://127.0.0.1/covers/" + albumId + ".png", "png"));
			// The id returned for the new media row is what updateArtwork links to the album.
			MusicnessSQLiteManager.updateArtwork(media, albumId);
			for (int s = 1; s <= 4; s++) {
				MusicnessSQLiteManager.insertOrUpdateSong(new Song(albumId * 10 + s, "", "Song " + a + "." + s,
						"http://127.0.0.1/preview/" + s, (2000 + a) + "-05-01T07:00:00Z", s, ARTIST, albumId));
			}
		}
		return MusicnessSQLiteManager.getArtist(ARTIST);
	}

	public static GameType gameType(int id, int difficulty) {
		return new GameType(id, 100, difficulty, 15, 1, 0, "{}", 0, 1, id, id, "{}");
	}

	public static QuestionType questionType(int id, int type) {
		return new QuestionType(id, type, 1.0, 1.0, 0, 1, 0, "{}", 0, 1, id, id, "{}");
	}
}
