/*
 * Gathers the app's fixed strings and numbers in one static class: getRequestsURL builds on
 * getBaseURL, API paths go after it once their "#" is replaced, and OAuth paths go after the base
 * address alone. Because the addresses are read from system properties on each call, setting a
 * property changes every later URL without a restart; the other members are compile-time constants
 * used as keys, patterns, times and limits.
 */
package com.obmevo.android.global;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * App-wide constants: server addresses and endpoint paths, preference keys, filters, formats
 * and analytics names.
 * The server and the iTunes-search addresses are settings (Java system properties
 * "musicness.server" and "musicness.itunes"), read on every call and defaulting to this machine.
 * In URL templates "#" is replaced by the caller (an id, a date or a query).
 */
public class Constants {

	//SERVER
	public static String getBaseURL() {
		// The default is used only when the property is unset; a set value is returned unchanged,
		// with no check of its form, so a trailing slash in it gives a double slash in
		// getRequestsURL.
		return System.getProperty("musicness.server", "http://127.0.0.1:8080");
	}

	public static String getRequestsURL() {
		// For a base B the result is B + "/api/v1/", and a path such as "me/stats" then completes
		// it as B/api/v1/me/stats.
		return getBaseURL() + "/api/v1/";
	}

	/**
	 * The name is encoded as UTF-8 in form style, so "rock & roll" becomes "rock+%26+roll"; a null
	 * name throws NullPointerException.
	 */
	public static String getItunesFindArtists(String name) {
		return System.getProperty("musicness.itunes", "http://127.0.0.1:8080/itunes")
				+ "/search?entity=musicArtist&term=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
	}

	//OAUTH (appended to getBaseURL())
	public static final String CONSUMER_KEY = "musicness-android-key";
	public static final String CONSUMER_SECRET = "musicness-android-secret";
	/**
	 * These start with a slash so that, after a base B, the request token path becomes
	 * B/oauth/request_token, outside the /api/v1/ root.
	 */
	public static final String URL_OAUTH_REQUEST_TOKEN = "/oauth/request_token";
	public static final String URL_OAUTH_AUTHORIZE = "/oauth/authorize";
	public static final String URL_OAUTH_ACCESS_TOKEN = "/oauth/access_token";

	//API (appended to getRequestsURL())
	public static final String URL_UNIQUE_ID = "devices/unique_id";
	public static final String URL_REGISTER_ANONYMOUS = "register/anonymous";
	public static final String URL_REGISTER = "register";
	public static final String URL_REGISTRATIONGCM = "me/push_token";
	public static final String URL_ME = "me";
	public static final String URL_ME_STATS = "me/stats";
	public static final String URL_ME_ARTISTS = "me/artists";
	/**
	 * This and the other *_UPDATED_AT templates already open a query with "?", so any further
	 * parameter must be joined with "&".
	 */
	public static final String URL_ME_ARTISTS_UPDATED_AT = "me/artists?updated_at__gte=#";
	public static final String URL_ME_CURRENCY = "me/currency";
	public static final String URL_ME_PURCHASE_CURRENCY = "me/currency/purchase";
	public static final String URL_LAST_PLAYED_GAME = "me/last_played_game";
	/**
	 * API paths have no leading slash because getRequestsURL() ends with one; replacing "#" here
	 * with 42 gives "me/artists/42/stats".
	 */
	public static final String URL_ARTIST_STATS = "me/artists/#/stats";
	public static final String URL_ARTIST_POSITION = "me/artists/#/position";
	/**
	 * URL_ARTISTS, URL_ALBUMS and URL_NOTIFICATIONS end in a slash, unlike the other paths, so
	 * text appended to them lands after it.
	 */
	public static final String URL_ARTISTS = "artists/";
	public static final String URL_ARTIST_TOP = "artists/#/top";
	public static final String URL_FOLLOW_ARTIST = "artists/#/follow";
	public static final String URL_ALBUMS = "albums/";
	/**
	 * A bare parameter with no "?" or "&"; the caller supplies the separator that joins it to a
	 * path.
	 */
	public static final String URL_LIMITZERO = "limit=0";
	public static final String URL_GAMES = "games";
	public static final String URL_GAMES_UPDATED_AT = "games?updated_at__gte=#";
	public static final String URL_GAMES_PURCHASE = "games/#/purchase";
	public static final String URL_QUESTIONS = "questions";
	public static final String URL_QUESTIONS_UPDATED_AT = "questions?updated_at__gte=#";
	public static final String URL_QUESTION_PURCHASE = "questions/#/purchase";
	public static final String URL_ACHIEVEMENTS = "achievements";
	public static final String URL_ACHIEVEMENTS_UPDATED_AT = "achievements?updated_at__gte=#";
	public static final String URL_NOTIFICATIONS = "notifications/";
	public static final String URL_CHALLENGES = "challenges";
	public static final String URL_FAKE_CHALLENGES = "challenges/fake";
	public static final String URL_CHALLENGES_ACCEPT = "challenges/#/accept";
	public static final String URL_CHALLENGES_RESULTS = "challenges/#/results";
	public static final String URL_CHALLENGES_WINNER = "challenges/#/winner";
	public static final String URL_CHALLENGES_SCORES = "challenges/#/scores";
	/**
	 * Both challenge lists sit under me/ and carry an updated_at__gte parameter whose value
	 * replaces "#".
	 */
	public static final String URL_UNFINISHED_CHALLENGES = "me/challenges/unfinished?updated_at__gte=#";
	public static final String URL_FINISHED_CHALLENGES = "me/challenges/finished?updated_at__gte=#";
	public static final String URL_USERS_PUBLIC_PROFILE = "users/#";
	public static final String URL_USERS_STATS = "users/#/stats";
	public static final String URL_USERS_CHALLENGES = "users/#/challenges";
	public static final String URL_USERS_CURRENT_CHALLENGE = "users/#/current_challenge";
	/**
	 * The query is placed into q as given; nothing here encodes it, unlike the name in
	 * getItunesFindArtists.
	 */
	public static final String URL_SEARCH = "search/users?q=#";
	public static final String URL_SEARCH_FOLLOWERS = "search/followers";
	public static final String URL_FEEDBACK = "feedback";

	//GCM
	public static final String SENDER_ID = "musicness-sender-id";

	//FORMATS
	public static final String API_UPDATED_AT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * In a SimpleDateFormat pattern the quoted 'Z' is a literal letter, not a zone field, so a
	 * formatter built from it uses its own time zone unless one is set on it.
	 */
	public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	//FILTERS (whole-string regular expressions, String.matches)
	public static final String FILTER_USERNAME = "[A-Za-z0-9_.-]{3,30}";
	public static final String FILTER_EMAIL = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
	/**
	 * Only a minimum length of six characters of any kind; the dot does not match line
	 * terminators, so a password containing a newline fails.
	 */
	public static final String FILTER_PASSWORD = ".{6,}";
	// Album and song names left out of games: live takes, remixes, karaoke and the like
	public static final String FILTER_ALBUM_SONGS = "(?i).*\\b(live|remix|mix|karaoke|instrumental|acoustic|demo|commentary|interview|version)\\b.*";

	//ITUNES wrapperType values
	public static final String WRAPPERTYPE_ARTIST = "artist";
	/**
	 * These equal the wrapperType strings of iTunes rows, which tell the artist or collection row
	 * apart from track rows.
	 */
	public static final String WRAPPERTYPE_COLLECTION = "collection";
	public static final String WRAPPERTYPE_TRACK = "track";

	//TIMES (ms)
	public static final long UPDATE_TIME = 60 * 1000L;
	/**
	 * One hour: 60 * 60 * 1000 = 3,600,000 ms, the same span as DATABASE_EXPIRATION_TIME below.
	 */
	public static final long UPDATE_EXPIRATION_TIME = 60 * 60 * 1000L;
	public static final long DATABASE_EXPIRATION_TIME = 60 * 60 * 1000L;
	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, computed as a long because of the L suffix.
	 */
	public static final long DATA_EXPIRATION = 24 * 60 * 60 * 1000L;
	/**
	 * A boxed Long, unlike its neighbours; it unboxes where a long is needed, and == on it
	 * compares object identity.
	 */
	public static final Long ANIMATION_DURATION = 1000L;
	// The contest ended on 2014-06-30 00:00 UTC
	public static final long ATRESMEDIA_FINISH_CONTEST_TIME = 1404086400000L;

	//LIMITS
	public static final int ARTISTS_ON_TOP = 3;
	public static final int FINISHED_CHALLENGES_LIMIT = 20;

	//INTENT EXTRAS
	public static final String EXTRA_ARTIST_LIST = "extra_artist_list";

	//PREFERENCES
	public static final String PREFERENCES_MUSICNESS = "musicness_preferences";
	/**
	 * Each string below is the key a value is stored under; changing a string leaves values saved
	 * under the old one unread.
	 */
	public static final String PREFERENCES_FIRST_TIME = "first_time";
	public static final String PREFERENCES_VISITED_MAIN_ACTIVITY = "visited_main_activity";
	public static final String PREFERENCES_REGISTRATION_ID = "registration_id";
	public static final String PREFERENCES_APP_VERSION = "app_version";
	public static final String PREFERENCES_UNIQUE_ID = "unique_id";
	public static final String PREFERENCES_REGISTERED_AS = "registered_as";
	public static final String PREFERENCES_ANONYMOUS = "anonymous";
	public static final String PREFERENCES_USER = "user";
	public static final String PREFERENCES_ACCESS_TOKEN = "access_token";
	public static final String PREFERENCES_ACCESS_SECRET = "access_secret";
	public static final String PREFERENCES_REQUEST_TOKEN = "request_token";
	public static final String PREFERENCES_REQUEST_SECRET = "request_secret";
	public static final String PREFERENCES_AUTHORIZE_TOKEN = "authorize_token";
	public static final String PREFERENCES_AUTHORIZE_VERIFIER = "authorize_verifier";
	public static final String PREFERENCES_LAST_UPDATE_ME = "last_update_me";
	public static final String PREFERENCES_LAST_UPDATE_GAMES = "last_update_games";
	public static final String PREFERENCES_LAST_UPDATE_QUESTIONS = "last_update_questions";
	public static final String PREFERENCES_LAST_UPDATE_ACHIEVEMENTS = "last_update_achievements";
	public static final String PREFERENCES_GAMETYPES_UPDATE_DATE = "gametypes_update_date";
	public static final String PREFERENCES_QUESTIONTYPES_UPDATE_DATE = "questiontypes_update_date";
	public static final String PREFERENCES_ACHIEVEMENTS_UPDATE_DATE = "achievements_update_date";
	public static final String PREFERENCES_UNFINISHEDCHALLENGES_UPDATE_DATE = "unfinishedchallenges_update_date";
	public static final String PREFERENCES_FINISHEDCHALLENGES_UPDATE_DATE = "finishedchallenges_update_date";
	public static final String PREFERENCES_LAST_DOWNLOADED_ARTIST_DATE = "last_downloaded_artist_date";
	public static final String PREFERENCES_SERVICE_IS_DOWNLOADING_ARTISTS = "service_is_downloading_artists";
	public static final String PREFERENCES_DOWNLOADED_ONLINE_SCORE_V1_1 = "downloaded_online_score_v1_1";
	public static final String PREFERENCES_LAST_PLAYED_ARTISTS = "last_played_artists";
	public static final String PREFERENCES_LAST_PLAYED_GAMELEVEL = "last_played_gamelevel";
	public static final String PREFERENCES_LAST_PLAYED_QUESTIONTYPES = "last_played_questiontypes";
	public static final String PREFERENCES_FAKE_CHALLENGE_SENT = "fake_challenge_sent";
	public static final String PREFERENCES_CHALLENGE_EXPLANATION_SHOWN = "challenge_explanation_shown";
	public static final String PREFERENCES_POSTGAME_BENEFIT_SHOWN = "postgame_benefit_shown";
	public static final String PREFERENCES_POSTGAME_CHALLENGES_SHOWN = "postgame_challenges_shown";
	public static final String PREFERENCES_POSTGAME_INVITE_SHOWN = "postgame_invite_shown";
	public static final String PREFERENCES_RATED_APP_STORE = "rated_app_store";
	public static final String PREFERENCES_REPORT_DIALOG_SHOWN = "report_dialog_shown";
	public static final String PREFERENCES_ATRESMEDIA_PROMO_SHOWN = "atresmedia_promo_shown";
	public static final String PREFERENCES_ATRESMEDIA_VIP_BOUGHT = "atresmedia_vip_bought";
	public static final String PREFERENCES_ATRESMEDIA_CONTEST_VISITED_TIME = "atresmedia_contest_visited_time";

	//LOCALYTICS events, attribute keys and values
	public static final String LOCALYTICS_FIRST_TIME = "First time";
	public static final String LOCALYTICS_LOGGED = "Logged";
	public static final String LOCALYTICS_CREATED_ACCOUNT = "Created account";
	public static final String LOCALYTICS_FAILED_TO_CREATE_ACCOUNT = "Failed to create account";
	public static final String LOCALYTICS_FAILED_TO_CREATE_ACCOUNT_ERROR = "Error";
	public static final String LOCALYTICS_LOCAL_GAME_CREATED = "Local game created";
	public static final String LOCALYTICS_BUY_FEATURE = "Buy feature";
	public static final String LOCALYTICS_BUY_FEATURE_CATEGORY_KEY = "Category";
	public static final String LOCALYTICS_BUY_FEATURE_CATEGORY_VALUE = "Game-Question item";
	public static final String LOCALYTICS_BUY_FEATURE_ITEM_PURCHASED_KEY = "Item purchased";
	/**
	 * A String.format pattern: formatting it with 12 gives "Item 12".
	 */
	public static final String LOCALYTICS_BUY_FEATURE_ITEM_PURCHASED_VALUE = "Item %s";
	public static final String LOCALYTICS_SHARE = "Share";
	public static final String LOCALYTICS_SHARE_PLATFORM = "Platform";
	public static final String LOCALYTICS_SHARE_PLATFORM_FACEBOOK = "Facebook";
	public static final String LOCALYTICS_SHARE_PLATFORM_TWITTER = "Twitter";
	public static final String LOCALYTICS_SHARE_PLATFORM_UNKNOWN = "Unknown";
	public static final String LOCALYTICS_SHARE_ACTION = "Action";
	public static final String LOCALYTICS_SHARE_ACTION_BUTTON_PRESSED = "Button pressed";
	public static final String LOCALYTICS_SHARE_ACTION_SHARED = "Shared";
	public static final String LOCALYTICS_SHARE_PLACE = "Place";
	public static final String LOCALYTICS_SHARE_PLACE_GAME_RESULT = "Game result";
	public static final String LOCALYTICS_SHARE_PLACE_HELP_SHARE_APP = "Help - Share app";
	public static final String LOCALYTICS_SHARE_PLACE_INVITATION_CODE = "Invitation code";
	public static final String LOCALYTICS_SHARE_PLACE_PROFILE = "Profile";
	public static final String LOCALYTICS_SHARE_N_CORRECT_QUESTIONS = "Number of correct questions";
	public static final String LOCALYTICS_SHARE_PERCENT_CORRECT_QUESTIONS = "Percent of correct questions";
	public static final String LOCALYTICS_SHARE_N_GAMES = "Number of games";
}
