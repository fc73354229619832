// Stand-in for the game server (and the iTunes search service), not the real one: its data, held
// in memory and seeded from seed.json. Players, the artist catalogue with albums and songs, game
// and question types, achievements, challenges, notifications and feedback, and the JSON views
// the client parses (field names as in the app's API* and ITunes* classes).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Model {

	static final Gson GSON = new Gson();
	/** The client's updated_at format, in this JVM's zone (the app formats its dates the same way). */
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final String SEED_DATE = "2014-01-01T00:00:00";

	public static class Player {
		public int id, coins, platform, lastPlayedGame, avatarVersion;
		public String username, password, email, firstName, lastName, twitter, code, deviceId, pushToken;
		public String createdAt, dateRegistered, lastLogin, avatarType = "image/png";
		public boolean fake;
		public byte[] avatar;
		public Set<Integer> artists = new LinkedHashSet<>();
		public final Set<Integer> games = new HashSet<>(), questions = new HashSet<>();
		public final Set<String> receipts = new HashSet<>();
		public final Map<String, Integer> stats = new HashMap<>();
		public final Map<Integer, Map<String, Integer>> artistStats = new HashMap<>();

		String fullName() {
			return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
		}

		int artistStat(int artist, String key) {
			return artistStats.getOrDefault(artist, Map.of()).getOrDefault(key, 0);
		}
	}

	public static class Artist {
		public int id;
		public String name, genre, twitter, updatedAt = SEED_DATE;
		public List<Album> albums = new ArrayList<>();
	}

	public static class Album {
		public int id;
		public String name, date;
		public List<String> songs = new ArrayList<>();
		transient Artist artist;

		String released() {
			return date + "T07:00:00Z";
		}
	}

	public static class Challenge {
		public int id, challenger, challenged, state = 1, totalChallenger, totalChallenged;
		public Integer winner, gameTypeChallenger, gameTypeChallenged;
		public String artists, questionTypesChallenger, questionTypesChallenged, scoresChallenger, scoresChallenged;
		public String createdAt, updatedAt;
		public JsonArray resultsChallenger, resultsChallenged;
		public boolean fake, leftChallenger, leftChallenged;

		boolean between(int a, int b) {
			return (challenger == a && challenged == b) || (challenger == b && challenged == a);
		}
	}

	/** A server notification; notification_type 1..4 (3 new challenge, 4 challenge finished). */
	public static class Note {
		public int id, player, type;
		public Map<String, String> title, content;
		public String promoUrl, action;
		public boolean read;
	}

	final Map<Integer, Player> players = new LinkedHashMap<>();
	final Map<Integer, Artist> artists = new LinkedHashMap<>();
	final Map<Integer, Album> albums = new HashMap<>();
	final Map<Integer, Challenge> challenges = new LinkedHashMap<>();
	final List<Note> notes = new ArrayList<>();
	final List<JsonObject> games = new ArrayList<>(), questions = new ArrayList<>(), achievements = new ArrayList<>();
	public final List<JsonObject> feedback = new ArrayList<>();
	/** This server's root URL: artwork, preview and store links inside the iTunes data point here. */
	String base;

	static Model load() {
		try (Reader in = new InputStreamReader(Model.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
			Model m = new Model();
			for (Artist a : GSON.fromJson(seed.get("artists"), Artist[].class)) {
				m.artists.put(a.id, a);
				for (Album al : a.albums) {
					al.artist = a;
					m.albums.put(al.id, al);
				}
			}
			String now = now();
			for (Player p : GSON.fromJson(seed.get("players"), Player[].class)) {
				p.createdAt = p.dateRegistered = p.lastLogin = now;
				m.players.put(p.id, p);
			}
			m.catalogue(seed, "games", m.games);
			m.catalogue(seed, "questions", m.questions);
			m.catalogue(seed, "achievements", m.achievements);
			return m;
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	/** Seed rows in API shape, with the fields every row carries filled in. */
	private void catalogue(JsonObject seed, String name, List<JsonObject> into) {
		for (JsonElement e : seed.getAsJsonArray(name)) {
			JsonObject o = e.getAsJsonObject();
			Map<String, Object> defaults = name.equals("achievements")
					? map("artists_ids", "", "minimum_score", 0, "suggested_item_id_to_buy", 0, "valid_purchasable_items_ids", "")
					: map("version", "1.0", "times_played", 0, "player_level", 1, "provisional_server_order", o.get("server_order"));
			defaults.put("created_at", SEED_DATE);
			defaults.put("updated_at", SEED_DATE);
			defaults.forEach((k, v) -> {
				if (!o.has(k)) o.add(k, GSON.toJsonTree(v));
			});
			into.add(o);
		}
	}

	static String now() {
		return LocalDateTime.now().format(DATE);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> list(List<?> objects) {
		return map("meta", map("limit", objects.size(), "offset", 0, "total_count", objects.size()), "objects", objects);
	}

	Player player(int id) {
		return players.get(id);
	}

	Player byUsername(String username) {
		for (Player p : players.values()) if (p.username != null && p.username.equalsIgnoreCase(username)) return p;
		return null;
	}

	Player newPlayer(String deviceId) {
		Player p = new Player();
		p.id = players.keySet().stream().max(Integer::compare).orElse(0) + 1;
		p.deviceId = deviceId;
		p.createdAt = p.lastLogin = now();
		p.code = "MUS" + (1000 + p.id);
		players.put(p.id, p);
		return p;
	}

	Note addNote(Player to, int type, Map<String, String> title, Map<String, String> content, String promoUrl) {
		Note n = new Note();
		n.id = notes.size() + 1;
		n.player = to.id;
		n.type = type;
		n.title = title;
		n.content = content;
		n.promoUrl = promoUrl;
		notes.add(n);
		return n;
	}

	// ---- JSON views ----

	Map<String, Object> avatar(Player p) {
		String ext = p.avatarType.substring(p.avatarType.indexOf('/') + 1);
		return map("url", "/media/avatars/" + p.id + "_" + p.avatarVersion + "." + ext, "content_type", p.avatarType);
	}

	/** APIMe. An anonymous player has no names, e-mail, registration date or avatar, which is how the app tells it apart. */
	Map<String, Object> me(Player p) {
		return map("id", p.id, "username", p.username, "first_name", p.firstName, "last_name", p.lastName, "email", p.email,
				"device_id", p.deviceId, "created_at", p.createdAt, "date_registered", p.dateRegistered, "last_login", p.lastLogin,
				"level", 1, "currency", p.coins, "twitter_username", p.twitter, "registration_code", p.code, "vip", false,
				"basic_push", true, "non_basic_push", List.of(), "avatar", p.username == null ? null : avatar(p),
				"notifications_settings", List.of());
	}

	/** Finished challenges between a and b: {played, won by a}. */
	int[] headToHead(Player a, Player b) {
		int[] r = new int[2];
		for (Challenge c : challenges.values()) {
			if (c.state != 4 || !c.between(a.id, b.id)) continue;
			r[0]++;
			if (c.winner != null && c.winner == a.id) r[1]++;
		}
		return r;
	}

	/** APIStats; the challenge counters are never below what the finished challenges here show. */
	Map<String, Object> stats(Player p) {
		int played = 0, won = 0;
		for (Challenge c : challenges.values()) {
			if (c.state != 4 || (c.challenger != p.id && c.challenged != p.id)) continue;
			played++;
			if (c.winner != null && c.winner == p.id) won++;
		}
		return map("total_played_games", p.stats.getOrDefault("total_played_games", 0), "max_score", p.stats.getOrDefault("max_score", 0),
				"total_answers", p.stats.getOrDefault("total_answers", 0), "total_correct_answers", p.stats.getOrDefault("total_correct_answers", 0),
				"total_purchased_questions", p.questions.size(), "total_purchased_games", p.games.size(),
				"total_won_challenges", Math.max(won, p.stats.getOrDefault("total_won_challenges", 0)),
				"total_played_challenges", Math.max(played, p.stats.getOrDefault("total_played_challenges", 0)));
	}

	Map<String, Object> artistStats(Player p, int artist) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[] {"total_games", "total_answers", "total_correct_answers", "max_score", "total_finished_challenges", "online_score"})
			m.put(k, p.artistStat(artist, k));
		return m;
	}

	/** Followers of an artist, best online score first. */
	List<Player> followers(int artist) {
		List<Player> l = new ArrayList<>();
		for (Player p : players.values()) if (p.artists.contains(artist)) l.add(p);
		l.sort(Comparator.comparingInt((Player p) -> -p.artistStat(artist, "online_score")).thenComparingInt(p -> p.id));
		return l;
	}

	/** APIUserPublicProfile of p as seen by viewer. won_challenges counts the viewer's wins against p. */
	Map<String, Object> profile(Player viewer, Player p) {
		int[] vs = headToHead(viewer, p);
		Map<String, Object> s = stats(p);
		List<Object> top = new ArrayList<>();
		for (int id : p.artists) {
			Artist a = artists.get(id);
			int answers = p.artistStat(id, "total_answers"), correct = p.artistStat(id, "total_correct_answers");
			top.add(map("artist", map("id", id, "artist_id", id, "artist_itunes_data", wrap(List.of(artistEntry(a))), "total_followers", followers(id).size(),
					"twitter_username", a.twitter, "created_at", SEED_DATE, "updated_at", SEED_DATE),
					"online_score", p.artistStat(id, "online_score"), "position_on_top", followers(id).indexOf(p) + 1,
					"total_answers", answers, "total_correct_answers", correct, "total_wrong_answers", answers - correct));
		}
		return map("id", p.id, "username", p.username, "full_name", p.fullName(), "email", p.email, "avatar", avatar(p), "level", 1,
				"blocks", false, "follows", false, "is_blocked", false, "is_followed", false, "is_reported", false, "is_fake", p.fake,
				"followed_artists", new ArrayList<>(p.artists), "following", List.of(), "played_challenges", vs[0], "won_challenges", vs[1],
				"total_played_challenges", s.get("total_played_challenges"), "total_won_challenges", s.get("total_won_challenges"), "top_artists", top);
	}

	/** APIChallenge from the viewer's side: rival is the other player. */
	Map<String, Object> challenge(Challenge c, Player viewer) {
		Player rival = player(viewer.id == c.challenger ? c.challenged : c.challenger);
		return map("id", c.id, "challenger_id", c.challenger, "challenged_id", c.challenged, "challenged", c.challenged,
				"rival", profile(viewer, rival), "artists", c.artists,
				"challenger_game_type", c.gameTypeChallenger, "challenged_game_type", c.gameTypeChallenged,
				"challenger_question_types", c.questionTypesChallenger, "challenged_question_types", c.questionTypesChallenged,
				"challenger_total_score", c.totalChallenger, "challenged_total_score", c.totalChallenged,
				"challenger_online_artists_score", c.scoresChallenger, "challenged_online_artists_score", c.scoresChallenged,
				"challenger_has_paid_for_lost_game", false, "challenged_has_paid_for_lost_game", false,
				"challenger_has_left_game", c.leftChallenger, "challenged_has_left_game", c.leftChallenged,
				"challenger_results", c.resultsChallenger == null ? null : map("results", c.resultsChallenger),
				"challenged_results", c.resultsChallenged == null ? null : map("results", c.resultsChallenged),
				"winner", c.winner, "state", c.state, "is_fake", c.fake, "is_active", c.state < 3,
				"created_at", c.createdAt, "updated_at", c.updatedAt);
	}

	/**
	 * A challenge from one player to another, already played by the challenger: the challenged
	 * player is told (notification type 3). Used for the fake challenge and by tests.
	 */
	Challenge challengeWithResults(Player from, Player to) {
		List<Integer> ids = new ArrayList<>(from.artists);
		ids.retainAll(to.artists);
		if (ids.isEmpty()) ids = new ArrayList<>(to.artists.isEmpty() ? artists.keySet() : to.artists);
		ids = ids.subList(0, Math.min(2, ids.size()));
		List<JsonObject> types = new ArrayList<>();
		for (JsonObject q : questions)
			if (types.size() < 2 && q.get("in_game_price").getAsInt() == 0 && q.get("with_media").getAsInt() == 0) types.add(q);
		Challenge c = newChallenge(from, to, GSON.toJson(ids), 1, "[" + types.get(0).get("id") + "," + types.get(1).get("id") + "]");
		c.fake = from.fake;
		JsonArray results = new JsonArray();
		for (int i = 0; i < 10; i++) {
			JsonObject q = types.get(i % 2);
			double factor = q.get("score_factor").getAsDouble();
			boolean correct = i % 3 != 2;
			results.add(GSON.toJsonTree(map("question_number", i + 1, "correct", correct, "time", correct ? 30 + (i * 7) % 40 : 0,
					"score", correct ? (int) (games.get(0).get("base_score").getAsInt() * factor) : 0, "artist_id", ids.get(i % ids.size()),
					"question_type", q.get("id").getAsInt(), "question_multiplier", factor)));
		}
		results(c, from, results);
		return c;
	}

	Challenge newChallenge(Player from, Player to, String artistIds, Integer gameType, String questionTypes) {
		Challenge c = new Challenge();
		c.id = challenges.size() + 1;
		c.challenger = from.id;
		c.challenged = to.id;
		c.artists = artistIds;
		c.gameTypeChallenger = gameType;
		c.questionTypesChallenger = questionTypes;
		c.createdAt = c.updatedAt = now();
		challenges.put(c.id, c);
		return c;
	}

	/** Stores one side's answers; the challenger's first answers announce the challenge to the other player. */
	void results(Challenge c, Player by, JsonArray results) {
		int total = 0;
		for (JsonElement e : results) {
			e.getAsJsonObject().addProperty("user", by.id);
			total += e.getAsJsonObject().has("score") ? e.getAsJsonObject().get("score").getAsInt() : 0;
		}
		if (by.id == c.challenger) {
			boolean first = c.resultsChallenger == null;
			c.resultsChallenger = results;
			c.totalChallenger = Math.max(c.totalChallenger, total);
			if (first) addNote(player(c.challenged), 3, Map.of("en", "New challenge", "es", "Nuevo reto"),
					Map.of("en", name(by) + " has challenged you!", "es", "¡" + name(by) + " te ha retado!"), null);
		} else {
			c.resultsChallenged = results;
			c.totalChallenged = Math.max(c.totalChallenged, total);
		}
		c.updatedAt = now();
	}

	static String name(Player p) {
		return p.fullName().isEmpty() ? String.valueOf(p.username) : p.fullName();
	}

	// ---- iTunes-style data (served as JSON strings inside the API's JSON, and by the search) ----

	static String wrap(List<?> results) {
		return GSON.toJson(map("resultCount", results.size(), "results", results));
	}

	Map<String, Object> artistEntry(Artist a) {
		return map("wrapperType", "artist", "artistType", "Artist", "artistName", a.name, "artistLinkUrl", base + "/itunes/artist/" + a.id,
				"artistId", a.id, "primaryGenreName", a.genre);
	}

	Map<String, Object> collection(Album al) {
		return map("wrapperType", "collection", "collectionType", "Album", "artistId", al.artist.id, "collectionId", al.id,
				"artistName", al.artist.name, "collectionName", al.name, "collectionViewUrl", base + "/itunes/album/" + al.id,
				"artworkUrl60", base + "/artwork/" + al.id + "/60x60bb.png", "artworkUrl100", base + "/artwork/" + al.id + "/100x100bb.png",
				"trackCount", al.songs.size(), "releaseDate", al.released(), "primaryGenreName", al.artist.genre);
	}

	Map<String, Object> track(Album al, int i) {
		int trackId = al.id * 100 + i + 1;
		return map("wrapperType", "track", "kind", "song", "artistId", al.artist.id, "collectionId", al.id, "trackId", trackId,
				"artistName", al.artist.name, "collectionName", al.name, "trackName", al.songs.get(i),
				"artistViewUrl", base + "/itunes/artist/" + al.artist.id, "collectionViewUrl", base + "/itunes/album/" + al.id,
				"previewUrl", base + "/preview/" + trackId + ".m4a", "artworkUrl100", base + "/artwork/" + al.id + "/100x100bb.png",
				"releaseDate", al.released(), "trackNumber", i + 1, "trackCount", al.songs.size());
	}

	/** APIArtist: the artist lookup and its albums lookup as strings. */
	Map<String, Object> artist(Artist a) {
		List<Object> results = new ArrayList<>(List.of(artistEntry(a)));
		for (Album al : a.albums) results.add(collection(al));
		long games = 0;
		for (Player p : players.values()) games += p.artistStat(a.id, "total_games");
		return map("id", a.id, "artist_id", a.id, "artist_itunes_data", wrap(List.of(artistEntry(a))), "albums_itunes_data", wrap(results),
				"date_registered", SEED_DATE, "total_games", games, "total_followers", followers(a.id).size(), "twitter_username", a.twitter,
				"created_at", SEED_DATE, "updated_at", a.updatedAt, "invalid_albums_ids", "", "invalid_songs_ids", "");
	}

	/** APIAlbum: the album lookup with its tracks as a string. */
	Map<String, Object> album(Album al) {
		List<Object> results = new ArrayList<>(List.of(collection(al)));
		for (int i = 0; i < al.songs.size(); i++) results.add(track(al, i));
		return map("album_id", al.id, "tracks_itunes_data", wrap(results), "date_registered", SEED_DATE);
	}

	/** The iTunes search answer for a musicArtist term: artists whose name holds every word of it. */
	String search(String term) {
		// Every artist that matches goes into the answer, and any limit is ignored. The public
		// iTunes search returns at most 50 results unless its limit parameter asks for a different
		// number.
		List<Object> found = new ArrayList<>();
		String[] words = term == null ? new String[0] : term.trim().toLowerCase().split("\\s+");
		for (Artist a : artists.values())
			if (words.length > 0 && !words[0].isEmpty() && Arrays.stream(words).allMatch(a.name.toLowerCase()::contains)) found.add(artistEntry(a));
		return wrap(found);
	}
}
