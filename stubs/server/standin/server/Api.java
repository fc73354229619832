// Stand-in for the game server (and the iTunes search service), not the real one: its REST API,
// every endpoint under /api/v1/ that the app calls, answered from the in-memory Model. Paths are
// the ones the app builds from Constants; a numeric path segment is an id.
package standin.server;

import static standin.server.Model.list;
import static standin.server.Model.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.server.Model.Challenge;
import standin.server.Model.Note;
import standin.server.Model.Player;

class Api {

	private final Model m;

	Api(Model model) {
		m = model;
	}

	/** path: after "/api/v1/", without a trailing "/"; me: the player of the request's access token, or null. */
	GameServer.Res route(String method, String path, Map<String, String> q, String body, Player me) {
		if (path.equals("devices/unique_id") && method.equals("GET")) return ok(map("device_id", UUID.randomUUID().toString()));
		if (path.equals("register/anonymous") && method.equals("POST")) return registerAnonymous(json(body));
		if (path.equals("register") && method.equals("POST")) return register(json(body), me);
		if (me == null) return error(401, "Unauthorized");
		String[] s = path.split("/");
		if (s.length >= 2 && s[0].equals("users") && !s[1].matches("\\d+")) {
			Player named = m.byUsername(s[1]);
			if (named == null) return error(404, "Not found");
			s[1] = String.valueOf(named.id);
		}
		List<Integer> ids = new ArrayList<>();
		StringBuilder key = new StringBuilder(method).append(' ');
		for (int i = 0; i < s.length; i++) {
			boolean id = s[i].matches("\\d{1,9}");
			if (id) ids.add(Integer.valueOf(s[i]));
			key.append(i > 0 ? "/" : "").append(id ? "#" : s[i]);
		}
		int id = ids.isEmpty() ? 0 : ids.get(0);
		JsonObject b = json(body);
		String since = q.get("updated_at__gte");
		switch (key.toString()) {
		case "GET me": return ok(m.me(me));
		case "PUT me": return updateMe(me, b);
		case "GET me/stats": return ok(m.stats(me));
		case "PUT me/stats": putInts(me.stats, b); return ok(m.stats(me));
		case "GET me/artists": {
			List<Object> l = new ArrayList<>();
			for (int a : me.artists) if (since == null || m.artists.get(a).updatedAt.compareTo(since) >= 0) l.add(m.artist(m.artists.get(a)));
			return ok(list(l));
		}
		case "GET me/currency": return ok(map("currency", me.coins));
		case "PUT me/currency": {
			int coins = me.coins + b.get("currency").getAsInt();
			if (coins < 0) return error(400, "Not enough coins");
			me.coins = coins;
			return ok(map("currency", me.coins));
		}
		case "PUT me/currency/purchase": {
			String receipt = str(b, "transaction_receipt");
			if (receipt == null || receipt.isEmpty()) return error(400, "No transaction receipt");
			if (me.receipts.add(receipt)) me.coins += b.get("currency").getAsInt();
			return ok(map("currency", me.coins));
		}
		case "PUT me/last_played_game": me.lastPlayedGame = b.get("game_type").getAsInt(); return ok(map());
		case "POST me/push_token": me.pushToken = str(b, "token"); return ok(map());
		case "GET me/artists/#/stats": return m.artists.containsKey(id) ? ok(m.artistStats(me, id)) : error(404, "Not found");
		case "PUT me/artists/#/stats": putInts(me.artistStats.computeIfAbsent(id, k -> new HashMap<>()), b); return ok(m.artistStats(me, id));
		case "GET me/artists/#/position": {
			List<Player> f = m.followers(id);
			int position = f.indexOf(me) + 1;
			return ok(map("position", position > 0 ? position : f.size() + 1, "users_in_top", f.size()));
		}
		case "GET me/challenges/unfinished": return challenges(me, since, false);
		case "GET me/challenges/finished": return challenges(me, since, true);
		case "GET artists/#": return m.artists.containsKey(id) ? ok(m.artist(m.artists.get(id))) : error(404, "Not found");
		case "GET artists/#/top": {
			List<Object> l = new ArrayList<>();
			for (Player p : m.followers(id))
				if (p.username != null && l.size() < 10) l.add(map("id", p.id, "username", p.username, "first_name", p.firstName,
						"last_name", p.lastName, "avatar", m.avatar(p), "online_score", p.artistStat(id, "online_score")));
			return ok(list(l));
		}
		case "POST artists/#/follow": {
			if (!m.artists.containsKey(id)) return error(404, "Not found");
			me.artists.add(id);
			return ok(map("following", true));
		}
		case "GET albums/#": return m.albums.containsKey(id) ? ok(m.album(m.albums.get(id))) : error(404, "Not found");
		case "GET games": return ok(list(items(m.games, me.games, since, true)));
		case "GET questions": return ok(list(items(m.questions, me.questions, since, false)));
		case "GET achievements": {
			List<Object> l = new ArrayList<>();
			for (JsonObject a : m.achievements) {
				String artists = a.get("artists_ids").getAsString();
				boolean match = q.containsKey("artists") ? artists.matches(".*\\b" + q.get("artists") + "\\b.*") : artists.isEmpty();
				if (match && (since == null || a.get("updated_at").getAsString().compareTo(since) >= 0)) l.add(a);
			}
			return ok(list(l));
		}
		case "POST games/#/purchase": return purchase(me, m.games, me.games, id);
		case "POST questions/#/purchase": return purchase(me, m.questions, me.questions, id);
		case "GET notifications": {
			List<Object> l = new ArrayList<>();
			for (Note n : m.notes)
				if (n.player == me.id && !n.read) l.add(map("id", n.id, "notification_type", n.type, "title", n.title, "content", n.content, "promo_url", n.promoUrl));
			return ok(list(l));
		}
		case "PUT notifications/#": {
			Note n = id >= 1 && id <= m.notes.size() ? m.notes.get(id - 1) : null;
			if (n == null || n.player != me.id) return error(404, "Not found");
			n.read = !b.has("read") || b.get("read").getAsBoolean();
			n.action = str(b, "action");
			return ok(map());
		}
		case "POST challenges": {
			Player to = b.has("challenged") ? m.player(b.get("challenged").getAsInt()) : null;
			if (to == null || to == me) return error(400, "Unknown challenged user");
			Challenge c = m.newChallenge(me, to, b.get("artists").toString(), b.get("challenger_game_type").getAsInt(), b.get("challenger_question_types").toString());
			return new GameServer.Res(201, m.challenge(c, me));
		}
		case "POST challenges/fake": {
			Player bot = m.players.values().stream().filter(p -> p.fake).findFirst().orElse(null);
			return bot == null ? error(404, "No fake player") : new GameServer.Res(201, m.challenge(m.challengeWithResults(bot, me), me));
		}
		case "POST challenges/#/accept": {
			Challenge c = m.challenges.get(id);
			if (c == null || c.challenged != me.id) return error(404, "Not found");
			c.gameTypeChallenged = b.get("challenged_game_type").getAsInt();
			c.questionTypesChallenged = b.get("challenged_question_types").toString();
			c.state = Math.max(c.state, 2);
			c.updatedAt = Model.now();
			return ok(map());
		}
		case "POST challenges/#/results": {
			Challenge c = mine(id, me);
			if (c == null) return error(404, "Not found");
			if (!b.has("results") || !b.get("results").isJsonArray()) return error(400, "No results");
			m.results(c, me, b.getAsJsonArray("results"));
			return ok(map());
		}
		case "PUT challenges/#/winner": {
			Challenge c = mine(id, me);
			if (c == null) return error(404, "Not found");
			int winner = b.get("winning_user").getAsInt();
			if (winner != c.challenger && winner != c.challenged) return error(400, "The winner must play the challenge");
			c.winner = winner;
			c.totalChallenger = b.has("challenger_total_score") ? b.get("challenger_total_score").getAsInt() : c.totalChallenger;
			c.totalChallenged = b.has("challenged_total_score") ? b.get("challenged_total_score").getAsInt() : c.totalChallenged;
			c.leftChallenger = b.has("challenger_has_left_game") && b.get("challenger_has_left_game").getAsBoolean();
			c.leftChallenged = b.has("challenged_has_left_game") && b.get("challenged_has_left_game").getAsBoolean();
			boolean first = c.state != 4;
			c.state = 4;
			c.updatedAt = Model.now();
			Player other = m.player(me.id == c.challenger ? c.challenged : c.challenger);
			if (first) m.addNote(other, 4, Map.of("en", "Challenge finished", "es", "Reto terminado"),
					Map.of("en", "Your challenge with " + Model.name(me) + " has finished", "es", "Tu reto con " + Model.name(me) + " ha terminado"), null);
			return ok(map());
		}
		case "PUT challenges/#/scores": {
			Challenge c = mine(id, me);
			if (c == null) return error(404, "Not found");
			if (b.has("challenger_online_artists_score")) c.scoresChallenger = text(b.get("challenger_online_artists_score"));
			if (b.has("challenged_online_artists_score")) c.scoresChallenged = text(b.get("challenged_online_artists_score"));
			c.updatedAt = Model.now();
			return ok(map());
		}
		case "GET users/#": return m.player(id) == null ? error(404, "Not found") : ok(m.profile(me, m.player(id)));
		case "GET users/#/stats": return m.player(id) == null ? error(404, "Not found") : ok(m.stats(m.player(id)));
		case "GET users/#/challenges": {
			Player p = m.player(id);
			if (p == null) return error(404, "Not found");
			int[] vs = m.headToHead(p, me);
			return ok(list(List.of(map("challenges_played", vs[0], "challenges_won", vs[1]))));
		}
		case "GET users/#/current_challenge": {
			for (Challenge c : m.challenges.values()) if (c.state < 3 && c.between(me.id, id)) return ok(m.challenge(c, me));
			return error(404, "No open challenge");
		}
		case "GET search/users": {
			String term = q.getOrDefault("q", "").trim().toLowerCase();
			List<Object> l = new ArrayList<>();
			for (Player p : m.players.values())
				// the searcher too: the app tells "this is you" itself
				if (!p.fake && p.username != null && !term.isEmpty() && (p.username.toLowerCase().contains(term)
						|| p.fullName().toLowerCase().contains(term) || term.equalsIgnoreCase(p.email))) l.add(m.profile(me, p));
			return ok(list(l));
		}
		case "GET search/followers": return followers(q);
		case "POST feedback": {
			if (str(b, "subject") == null && str(b, "message") == null) return error(400, "Empty feedback");
			m.feedback.add(b);
			return new GameServer.Res(201, map());
		}
		default: return error(404, "Not found");
		}
	}

	private GameServer.Res registerAnonymous(JsonObject b) {
		String device = str(b, "device_id");
		if (device == null || device.isEmpty()) return error(400, "No device_id");
		for (Player p : m.players.values()) if (device.equals(p.deviceId)) return ok(m.me(p));
		Player p = m.newPlayer(device);
		p.platform = b.has("platform") ? b.get("platform").getAsInt() : 0;
		return new GameServer.Res(201, m.me(p));
	}

	/** Turns the anonymous player of the token (or of the device) into a user. Errors name the field, as RegisterActivity reads them. */
	private GameServer.Res register(JsonObject b, Player me) {
		String username = str(b, "username"), email = str(b, "email"), password = str(b, "password"), code = str(b, "registration_code");
		if (me == null) for (Player p : m.players.values()) if (p.deviceId != null && p.deviceId.equals(str(b, "device_id"))) me = p;
		if (me == null) return error(401, "Unauthorized");
		if (username == null || email == null || password == null || username.isEmpty() || email.isEmpty() || password.isEmpty())
			return error(400, "Missing fields");
		Player taken = m.byUsername(username);
		if (taken != null && taken != me) return invalid("username", "This username is already taken");
		for (Player p : m.players.values())
			if (p != me && email.equalsIgnoreCase(p.email)) return invalid("email", "This address is already registered");
		if (code != null && m.players.values().stream().noneMatch(p -> code.equalsIgnoreCase(p.code)))
			return invalid("registration_code", "Unknown registration code");
		me.username = username;
		me.email = email;
		me.password = password;
		me.dateRegistered = me.lastLogin = Model.now();
		if (b.has("platform")) me.platform = b.get("platform").getAsInt();
		return new GameServer.Res(201, m.me(me));
	}

	/** Profile edit: first_name, last_name, twitter_username, email, and avatar as base64 image bytes (avatar_content_type, default image/jpeg). */
	private GameServer.Res updateMe(Player me, JsonObject b) {
		String email = str(b, "email");
		if (email != null) {
			for (Player p : m.players.values())
				if (p != me && email.equalsIgnoreCase(p.email)) return invalid("email", "This address is already registered");
			me.email = email;
		}
		if (b.has("first_name")) me.firstName = str(b, "first_name");
		if (b.has("last_name")) me.lastName = str(b, "last_name");
		if (b.has("twitter_username")) me.twitter = str(b, "twitter_username");
		if (str(b, "avatar") != null) {
			me.avatar = Base64.getDecoder().decode(str(b, "avatar"));
			me.avatarType = b.has("avatar_content_type") ? str(b, "avatar_content_type") : "image/jpeg";
			me.avatarVersion++;
		}
		return ok(m.me(me));
	}

	private GameServer.Res challenges(Player me, String since, boolean finished) {
		List<Object> l = new ArrayList<>();
		for (Challenge c : m.challenges.values()) {
			boolean shown = finished ? c.state == 4 && (c.challenger == me.id || c.challenged == me.id)
					// the challenged player sees it once the challenger has played
					: c.state < 3 && (c.challenger == me.id || (c.challenged == me.id && c.resultsChallenger != null));
			if (shown && (since == null || c.updatedAt.compareTo(since) >= 0)) l.add(m.challenge(c, me));
		}
		return ok(list(l));
	}

	private GameServer.Res followers(Map<String, String> q) {
		List<Integer> wanted = new ArrayList<>();
		for (String a : q.getOrDefault("artist_id__in", q.getOrDefault("artist_id", "")).split(","))
			if (a.matches("\\d+")) wanted.add(Integer.valueOf(a));
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
		List<Object> l = new ArrayList<>();
		for (Player p : m.players.values()) {
			if (p.username == null || p.fake || l.size() >= limit || wanted.stream().noneMatch(p.artists::contains)) continue;
			String last = "";
			for (Challenge c : m.challenges.values()) if (c.challenger == p.id || c.challenged == p.id) last = c.createdAt;
			l.add(map("id", p.id, "full_name", p.fullName(), "username", p.username, "email", p.email, "twitter_username", p.twitter,
					"total_played_challenges", m.stats(p).get("total_played_challenges"), "platform", p.platform,
					"artists", new ArrayList<>(p.artists), "avatar_type", 0, "external_avatar", "", "last_login", p.lastLogin,
					"last_challenge_date", last, "avatar", m.avatar(p)));
		}
		return ok(list(l));
	}

	/** Game types carry purchased as 0/1, question types as a boolean (as the app's classes declare them). */
	private List<Object> items(List<JsonObject> all, Set<Integer> bought, String since, boolean asInt) {
		List<Object> l = new ArrayList<>();
		for (JsonObject o : all) {
			if (since != null && o.get("updated_at").getAsString().compareTo(since) < 0) continue;
			JsonObject c = o.deepCopy();
			boolean purchased = bought.contains(o.get("id").getAsInt());
			if (asInt) c.addProperty("purchased", purchased ? 1 : 0);
			else c.addProperty("purchased", purchased);
			l.add(c);
		}
		return l;
	}

	/** Unlocks an item when the player has the coins (400 otherwise). The app takes the coins itself with PUT me/currency. */
	private GameServer.Res purchase(Player me, List<JsonObject> all, Set<Integer> bought, int id) {
		for (JsonObject o : all) {
			if (o.get("id").getAsInt() != id) continue;
			if (!bought.contains(id) && me.coins < o.get("in_game_price").getAsInt()) return error(400, "Not enough coins");
			bought.add(id);
			return ok(map("purchased", true));
		}
		return error(404, "Not found");
	}

	private Challenge mine(int id, Player me) {
		Challenge c = m.challenges.get(id);
		return c != null && (c.challenger == me.id || c.challenged == me.id) ? c : null;
	}

	private static void putInts(Map<String, Integer> into, JsonObject b) {
		for (Map.Entry<String, JsonElement> e : b.entrySet())
			if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()) into.put(e.getKey(), e.getValue().getAsInt());
	}

	/** The app sends score arrays but reads them back as strings. */
	private static String text(JsonElement e) {
		return e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String str(JsonObject b, String key) {
		return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : null;
	}

	private static JsonObject json(String body) {
		return body == null || body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
	}

	private static GameServer.Res ok(Object o) {
		return new GameServer.Res(200, o);
	}

	/** A refused field: the body names it. */
	private static GameServer.Res invalid(String field, String message) {
		return new GameServer.Res(400, map(field, List.of(message)));
	}

	private static GameServer.Res error(int code, String message) {
		return new GameServer.Res(code, map("error", message));
	}
}
