// Stand-in for the game server and the iTunes search service, not the real ones: a plain HTTP
// server (JDK com.sun.net.httpserver) on a free loopback port. It answers the OAuth 1.0a steps
// as signpost drives them (signatures are not checked; the player is known by oauth_token), the
// REST API under /api/v1/ (Api), the iTunes artist search, generated PNG artwork and avatars,
// small preview files and plain store pages. State lives in memory (Model), seeded from seed.json.
// Runs and tests point the app at it with useFromApp().
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.server.Model.Album;
import standin.server.Model.Challenge;
import standin.server.Model.Note;
import standin.server.Model.Player;

public class GameServer {

	/** One answer: a status, a content type and the bytes. Objects other than byte[] and String go out as JSON. */
	static class Res {
		final int code;
		final String type;
		final byte[] bytes;

		Res(int code, String type, byte[] bytes) {
			this.code = code;
			this.type = type;
			this.bytes = bytes;
		}

		Res(int code, Object json) {
			this(code, "application/json; charset=utf-8", Model.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		}

		static Res text(int code, String text) {
			return new Res(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern ARTWORK = Pattern.compile("/artwork/(\\d+)/(\\d+)x(\\d+)bb\\.png");
	private static final Pattern PREVIEW = Pattern.compile("/preview/(\\d+)\\.m4a");
	private static final Pattern AVATAR = Pattern.compile("/media/avatars/(\\d+)_\\d+\\.\\w+");
	private static final Pattern STORE = Pattern.compile("/itunes/(artist|album)/(\\d+)");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Model model = Model.load();
	private final Api api = new Api(model);
	/** request token -> {secret, verifier, player id}; the last two are set by authorize. */
	private final Map<String, String[]> requestTokens = new HashMap<>();
	private final Map<String, Integer> accessTokens = new HashMap<>();
	private volatile boolean refuseRequestTokens, refuseAccessTokens, refuseAlbums;
	private final Map<String, Integer> failing = new HashMap<>();

	private GameServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "game-server-standin");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		model.base = url();
	}

	/** Starts a fresh server, seeded anew, on a free loopback port. */
	public static GameServer start() {
		try {
			return new GameServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	/** Points the app's settings (Constants) at this server: the game server and the iTunes search. */
	public GameServer useFromApp() {
		System.setProperty("musicness.server", url());
		System.setProperty("musicness.itunes", url() + "/itunes");
		return this;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	// ---- for tests: look at and prepare the server's state ----

	public Player player(String username) {
		synchronized (model) {
			return model.byUsername(username);
		}
	}

	/** Queues a notification for the player, listed by GET notifications/ until the app reports it read. */
	public Note addNotification(String username, int type, String text, String promoUrl) {
		synchronized (model) {
			return model.addNote(model.byUsername(username), type, Map.of("en", "Musicness"), Map.of("en", text), promoUrl);
		}
	}

	/** The notifications the server holds for the player, oldest first (read ones too). */
	public List<Note> notifications(String username) {
		synchronized (model) {
			int id = model.byUsername(username).id;
			return model.notes.stream().filter(n -> n.player == id).toList();
		}
	}

	/** A challenge already played by one player, announced to the other; returns its id. */
	public int challenge(String fromUsername, String toUsername) {
		synchronized (model) {
			return model.challengeWithResults(model.byUsername(fromUsername), model.byUsername(toUsername)).id;
		}
	}

	/** Another registered player who follows the artists and last logged in that many days ago. */
	public Player addPlayer(String username, String email, int platform, int daysAway, Integer... artists) {
		synchronized (model) {
			Player p = model.newPlayer(null);
			p.username = username;
			p.email = email;
			p.platform = platform;
			p.lastLogin = LocalDateTime.now().minusDays(daysAway).format(Model.DATE);
			p.artists.addAll(List.of(artists));
			return p;
		}
	}

	/** The challenges kept here, oldest first. */
	public List<Challenge> challenges() {
		synchronized (model) {
			return List.copyOf(model.challenges.values());
		}
	}

	/** From now on the server refuses every OAuth request token, as a server that is down for it would. */
	public void refuseRequestTokens() {
		refuseRequestTokens = true;
	}

	/** From now on the server refuses every OAuth access token, as a server that is down for it would. */
	public void refuseAccessTokens() {
		refuseAccessTokens = true;
	}

	/** While true the server answers every album request with an error, as a server that is down for it would. */
	public void refuseAlbums(boolean refuse) {
		refuseAlbums = refuse;
	}

	/** A new album of the artist, released now: the artist counts as updated from now on. */
	public void addAlbum(int artistId, int albumId, String name, String... songs) {
		synchronized (model) {
			Model.Artist artist = model.artists.get(artistId);
			Album album = new Album();
			album.id = albumId;
			album.name = name;
			album.date = Model.now().substring(0, 10);
			album.songs.addAll(Arrays.asList(songs));
			album.artist = artist;
			artist.albums.add(album);
			model.albums.put(albumId, album);
			artist.updatedAt = Model.now();
		}
	}

	/** The next `times` API requests "METHOD path" (path after /api/v1/) starting with the prefix fail with 503, as a busy server's would. */
	public void failNext(String requestPrefix, int times) {
		synchronized (model) {
			failing.put(requestPrefix, times);
		}
	}

	public List<JsonObject> feedback() {
		synchronized (model) {
			return List.copyOf(model.feedback);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			URI uri = ex.getRequestURI();
			Map<String, String> query = params(uri.getRawQuery());
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null) {
				Matcher m = OAUTH_PARAM.matcher(auth);
				while (m.find()) query.putIfAbsent(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
			synchronized (model) {
				res = route(ex.getRequestMethod(), uri.getPath(), query, body);
			}
		} catch (RuntimeException e) {
			res = new Res(400, Model.map("error", "Bad request: " + e));
		}
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.code, res.bytes.length == 0 ? -1 : res.bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(res.bytes);
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private Res route(String method, String path, Map<String, String> q, String body) {
		if (refuseAlbums && path.startsWith("/api/v1/albums/")) return Res.text(503, "Unavailable");
		if (path.startsWith("/api/v1/")) {
			Integer id = accessTokens.get(q.get("oauth_token"));
			String p = path.substring("/api/v1/".length()).replaceAll("/+$", "");
			for (Map.Entry<String, Integer> f : failing.entrySet())
				if ((method + " " + p).startsWith(f.getKey()) && f.getValue() > 0) {
					f.setValue(f.getValue() - 1);
					return Res.text(503, "Unavailable");
				}
			return api.route(method, p, q, body, id == null ? null : model.player(id));
		}
		switch (path.replaceAll("/+$", "")) {
		case "/oauth/request_token": {
			if (refuseRequestTokens) return Res.text(503, "Unavailable");
			String token = token(), secret = token();
			requestTokens.put(token, new String[] {secret, null, null});
			return form("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		}
		case "/oauth/authorize": {
			// by device id (anonymous, a GET) or by username and password (a POST form, keeping the password
			// out of the URL); the app reads "oauth_token=..&oauth_verifier=.."
			if (method.equals("POST")) q.putAll(params(body));
			String[] rt = requestTokens.get(q.get("oauth_token"));
			Player p = null;
			if (method.equals("POST")) {
				Player named = model.byUsername(q.get("username"));
				if (named != null && named.password != null && named.password.equals(q.get("password"))) p = named;
			} else if (q.get("device_id") != null) {
				for (Player each : model.players.values()) if (q.get("device_id").equals(each.deviceId)) p = each;
			}
			if (rt == null || p == null) return Res.text(401, "Not authorized");
			rt[1] = token();
			rt[2] = String.valueOf(p.id);
			p.lastLogin = Model.now();
			return Res.text(200, "oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + rt[1]);
		}
		case "/oauth/access_token": {
			if (refuseAccessTokens) return Res.text(503, "Unavailable");
			String[] rt = requestTokens.get(q.get("oauth_token"));
			if (rt == null || rt[1] == null || !rt[1].equals(q.get("oauth_verifier"))) return Res.text(401, "Not authorized");
			requestTokens.remove(q.get("oauth_token"));
			String token = token(), secret = token();
			accessTokens.put(token, Integer.valueOf(rt[2]));
			return form("oauth_token=" + token + "&oauth_token_secret=" + secret);
		}
		case "/itunes/search":
			return new Res(200, "text/javascript; charset=utf-8", model.search(q.get("term")).getBytes(StandardCharsets.UTF_8));
		default:
			return media(path);
		}
	}

	/** Artwork (one solid colour per album, any size asked for), avatars, previews and store pages. */
	private Res media(String path) {
		Matcher m;
		if ((m = ARTWORK.matcher(path)).matches() && model.albums.containsKey(Integer.valueOf(m.group(1))))
			return png(Integer.parseInt(m.group(1)), Math.min(600, Integer.parseInt(m.group(2))), Math.min(600, Integer.parseInt(m.group(3))));
		if ((m = AVATAR.matcher(path)).matches() && model.player(Integer.parseInt(m.group(1))) != null) {
			Player p = model.player(Integer.parseInt(m.group(1)));
			return p.avatar != null ? new Res(200, p.avatarType, p.avatar) : png(p.id, 120, 120);
		}
		if ((m = PREVIEW.matcher(path)).matches()) {
			int track = Integer.parseInt(m.group(1));
			Album al = model.albums.get(track / 100);
			// the device stand-in fakes playback, so any small bytes will do
			if (al != null && track % 100 >= 1 && track % 100 <= al.songs.size()) return new Res(200, "audio/mp4", new byte[1024]);
		}
		if ((m = STORE.matcher(path)).matches()) {
			int id = Integer.parseInt(m.group(2));
			String name = m.group(1).equals("album") ? (model.albums.containsKey(id) ? model.albums.get(id).name : null)
					: (model.artists.containsKey(id) ? model.artists.get(id).name : null);
			if (name != null) return new Res(200, "text/html; charset=utf-8", ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		return Res.text(404, "Not found");
	}

	private static Res png(int seed, int width, int height) {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		Arrays.fill(pixels, Color.HSBtoRGB((seed * 0.618034f) % 1f, 0.55f, 0.85f));
		image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Res(200, "image/png", out.toByteArray());
	}

	private static Res form(String body) {
		return new Res(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
