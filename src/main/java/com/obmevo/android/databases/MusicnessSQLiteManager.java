/*
 * Keeps the app's local SQLite store behind static methods: an API response cache, the signed-in
 * user's row and counters, artists with albums, songs and media, purchasable game and question
 * types, played games and their questions, achievements, online challenges with opponent profiles,
 * and a queue of pending service updates. Most methods run one cycle: open() loads the writable
 * database into the shared mDB field, queries run, then close() releases it. Helpers named
 * WithoutOpen, deletePurchasableItem, deleteUpdate and the getPurchasableItemIdBy lookups skip
 * that cycle and need a caller that has already opened mDB. Readers map cursor columns by
 * position, so the column order in createTables is binding.
 */
package com.obmevo.android.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevo.android.classes.APIChallenge;
import com.obmevo.android.classes.APIChallengeResults;
import com.obmevo.android.classes.APIMe;
import com.obmevo.android.classes.APIUserPublicProfile;
import com.obmevo.android.classes.Achievement;
import com.obmevo.android.classes.Album;
import com.obmevo.android.classes.AppUser;
import com.obmevo.android.classes.Artist;
import com.obmevo.android.classes.GameQuestion;
import com.obmevo.android.classes.GameType;
import com.obmevo.android.classes.Media;
import com.obmevo.android.classes.OnlineGame;
import com.obmevo.android.classes.PlayedGame;
import com.obmevo.android.classes.QuestionType;
import com.obmevo.android.classes.ServiceUpdateItem;
import com.obmevo.android.classes.Song;
import com.obmevo.android.global.Constants;
import com.obmevo.android.global.GameBuilder;
import com.obmevo.android.global.GlobalFunctions;
import com.obmevo.android.util.AlbumReleaseDateComparator;
import com.obmevo.android.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-object state; every field and data method is static. The data methods are static
 * synchronized, which locks this class object, so no two of them overlap across threads, and
 * createInstance locks the same object. getInstance, open, close and isOpen take no lock of their
 * own.
 */
public class MusicnessSQLiteManager {
	
	/**
	 * Single object handed out by getInstance; created lazily in createInstance and never
	 * replaced.
	 */
	private static MusicnessSQLiteManager instance;
	/**
	 * Built once, on the first open(), from the stored context and reused by every later open().
	 */
	private static DatabaseHelperAPI mDBHelper;
	/**
	 * Connection shared by all queries. open() sets it to the helper's writable database and
	 * close() closes it without clearing the field, so methods that skip open() work only while a
	 * caller holds it open.
	 */
	private static SQLiteDatabase mDB;
	//INCREMENT DATABASE VERSION IN CASE YOU CHANGE SOMETHING IN THE DATABASE AND NEED TO BE UPDATED	
	private static final String DB_NAME = "musicness.db";
	/**
	 * Version given to the helper; a stored database with a lower version makes the helper call
	 * onUpgrade when it is next opened.
	 */
	private static final Integer DB_VERSION = 4;
	
	/**
	 * Values of the gameachievement type column, whose schema default is 1. getAchievement parses
	 * the message text maps for type 1 and the share text maps for type 2, and applies a different
	 * artist rule to each.
	 */
	public static final int GAMEACHIEVEMENT_TYPE_MESSAGE = 1;
	public static final int GAMEACHIEVEMENT_TYPE_SHARE = 2;
	
	/**
	 * Local database API Cache table
	 */
	private static final String APICACHE = "apicache";
	/**
	 * Cache columns sit at positions 0 to 3 in createTables order; the cache readers fetch id at
	 * 0, response at 2 and timestamp at 3 by position, so adding a column before them shifts those
	 * reads.
	 */
	private static final String AP_ID = "id";
	private static final String AP_URL = "url";
	private static final String AP_RESPONSE = "response";
	private static final String AP_TIMESTAMP = "timestamp";
	
	/**
	 * Local database ME (APIMe)
	 */
	private static final String USER = "user";
	private static final String US_ID = "id";
	/**
	 * Set to 1 by insertOrUpdateMe; the counter updates and readers below select the signed-in
	 * user's row with isMe = 1 and pass over any other user rows.
	 */
	private static final String US_ISME = "isMe";
	private static final String US_FIRSTNAME = "firstName";
	private static final String US_LASTNAME = "lastName";
	private static final String US_CREATEDAT = "createdAt";
	private static final String US_LEVEL = "level";
	private static final String US_EMAIL = "email";
	private static final String US_DEVICEID = "deviceID";
	private static final String US_DATEREGISTERED = "dateRegistered";
	private static final String US_USERNAME = "username";
	private static final String US_LASTLOGIN = "lastlogin";
	private static final String US_CURRENCY = "currency";
	private static final String US_TWITTERUSERNAME = "twitterUsername";
	private static final String US_REGISTRATIONCODE = "registrationCode";
	private static final String US_VIP = "vip";
	private static final String US_BASICPUSH = "basicPush";
	private static final String US_NONBASICPUSH = "nonBasicPush";
	private static final String US_AVATAR = "avatar";
	private static final String US_ISREGISTERED = "isRegistered";
	/**
	 * In the table these counters occupy positions 19 to 26 in the order totalAnswers,
	 * totalCorrectAnswers, totalOnlineAnswers, totalOnlineCorrectAnswers, totalOnlineGamesWon,
	 * totalOnlinePlayedGames, totalPlayedGames, maxScore; there totalPlayedGames comes before
	 * maxScore, unlike the order of these constants. The getNumberOf readers and getMaxScoreUser
	 * fetch them by those positions.
	 */
	private static final String US_TOTALANSWERS = "totalAnswers";
	private static final String US_TOTALCORRECTANSWERS = "totalCorrectAnswers";
	private static final String US_TOTALONLINEANSWERS = "totalOnlineAnswers";
	private static final String US_TOTALONLINECORRECTANSWERS = "totalOnlineCorrectAnswers";
	private static final String US_TOTALONLINEGAMESWON = "totalOnlineGamesWon";
	private static final String US_TOTALONLINEPLAYEDGAMES = "totalOnlinePlayedGames";
	private static final String US_MAXSCORE = "maxScore";
	private static final String US_TOTALPLAYEDGAMES = "totalPlayedGames";
	
	
	
	/**
	 * Local database ARTIST
	 */
	private static final String ARTIST = "artist";
	/**
	 * Artist columns are read by position 0 to 17 in createTables order; artwork is position 16,
	 * which the artist readers do not read, and the online score is position 17.
	 */
	private static final String AR_ID = "id";
	private static final String AR_IMAGEURL = "imageUrl";
	private static final String AR_INVALIDALBUMSIDS = "invalidAlbumsIDs";
	private static final String AR_INVALIDSONGSIDS = "invalidSongsIDs";
	private static final String AR_ITUNESURL = "iTunesUrl";
	private static final String AR_LASTACHIEVEMENTSUPDATEDATE = "lastAchievementsUpdateDate";
	private static final String AR_LASTUPDATEDATE = "lastUpdateDate"; 
	private static final String AR_MAXSCORE = "maxScore";
	private static final String AR_NAME= "name";
	private static final String AR_NUMBEROFCORRECTQUESTIONS = "numberOfCorrectQuestions";
	private static final String AR_NUMBEROFFOLLOWERS = "numberOfFollowers";
	private static final String AR_NUMBEROFPLAYEDGAMES = "numberOfPlayedGames";
	private static final String AR_NUMBEROFQUESTIONS = "numberOfQuestions";
	private static final String AR_SCORE = "score";
	private static final String AR_TWITTERACCOUNT = "twitterAccount";
	private static final String AR_USERPOSITIONINTOP = "userPositionInTop";
	private static final String AR_ARTWORK = "artwork";	
	/**
	 * The string itself is the stored column name and exists in databases already on devices as
	 * written; the artist readers fetch it at position 17.
	 */
	private static final String AR_ONLINESCORE = "onliceScore";
	
	
	/**
	 * Local database APMedia
	 */
	private static final String MEDIA = "media";
	/**
	 * The table orders these as id, url, localUrl, type, so position 1 is url and 2 is localUrl;
	 * the media readers pass position 2 to the Media constructor before position 1.
	 */
	private static final String ME_ID = "id";
	private static final String ME_URL = "url";
	private static final String ME_TYPE = "type";
	private static final String ME_LOCALURL = "localUrl";
	
	
	
	/**
	 * Local database ALBUM
	 */
	private static final String ALBUM = "album";
	/**
	 * Album rows are read as id, iTunesUrl, name, numberOfSongs, releaseDate, artist, artwork at
	 * positions 0 to 6; artist holds the artist id and artwork a media id.
	 */
	private static final String AL_ID = "id";
	private static final String AL_ITUNESURL = "iTunesUrl";
	private static final String AL_NAME = "name";
	private static final String AL_NUMBEROFSONGS = "numberOfSongs";
	private static final String AL_RELEASEDATE = "releaseDate";
	private static final String AL_ARTWORK = "artwork";
	private static final String AL_ARTIST = "artist";
		
	/**
	 * Local database SONG
	 */
	private static final String SONG = "song";
	/**
	 * Song rows are read at positions 0 to 7 in the order id, iTunesUrl, name, previewUrl,
	 * releaseDate, songNumberInAlbum, artist, album; artist and album hold ids, not objects.
	 */
	private static final String SO_ID = "id";
	private static final String SO_ITUNESURL = "iTunesUrl";
	private static final String SO_NAME = "name";
	private static final String SO_PREVIEWURL = "previewUrl";
	private static final String SO_RELEASEDATE = "releaseDate";
	private static final String SO_SONGNUMBERINALBUM = "songNumberInAlbum";
	private static final String SO_ALBUM = "album";
	private static final String SO_ARTIST = "artist";
	
	
	/**
	 * Local database PURCHASABLE ITEM
	 */
	private static final String PURCHASABLEITEM = "purchasableitem";
	/**
	 * Autoincrement key of a table shared by game types and question types: each gametypeitem or
	 * questiontypeitem row points at one purchasable row, and the readers join them by hand.
	 * Positions 1 to 8 after this key feed the last eight constructor arguments of GameType and
	 * QuestionType.
	 */
	private static final String PI_ID = "_id";
	private static final String PI_ACTIVE = "active";
	private static final String PI_INGAMEPRICE = "inGamePrice";
	private static final String PI_ITEMDESCRIPTIONSTOLOCALIZE = "itemDescriptionsToLocalize";
	private static final String PI_PLAYERLEVEL = "playerLevel";
	private static final String PI_PURCHASED = "purchased";
	private static final String PI_SERVERIDENTIFIER = "serverIdentifier";	
	private static final String PI_SERVERORDER = "serverOrder";
	private static final String PI_TITLETYPENAMESTOLOCALIZE = "titleTypeNamesToLocalize";
	
	
	
	
	/**
	 * Local database QUESTION TYPE ITEM 
	 */
	private static final String QUESTIONTYPEITEM = "questiontypeitem";	
	/**
	 * Question type rows are id, questionType, scoreFactor, timeMultiplierFactor, withMedia,
	 * purchasableItem at positions 0 to 5; the readers take the purchasable item id from position
	 * 5.
	 */
	private static final String QT_ID = "id";
	private static final String QT_QUESTIONTYPE = "questionType";
	private static final String QT_SCOREFACTOR = "scoreFactor";
	private static final String QT_TIMEMULTIPLIERFACTOR = "timeMultiplierFactor";
	private static final String QT_WITHMEDIA = "withMedia";
	private static final String QT_PURCHASABLEITEM = "purchasableItem";
	
	
	/**
	 * Local database GAME TYPE ITEM
	 */
	private static final String GAMETYPEITEM = "gametypeitem";	
	/**
	 * Game type rows are id, baseScore, difficultLevel, maxTimeToAnswer, purchasableItem at
	 * positions 0 to 4; baseScore at 1 drives getMaxScoreFromMaxDifficultyLevel and position 4
	 * links to the purchasable row.
	 */
	private static final String GT_ID = "id";
	private static final String GT_BASESCORE = "baseScore";
	private static final String GT_DIFFICULTLEVEL = "difficultLevel";
	private static final String GT_MAXTIMETOANSWER = "maxTimeToAnswer";
	private static final String GT_PURCHASABLEITEM = "purchasableItem";
	
	
	
	/**
	 * Local database PLAYED GAME
	 */
	private static final String PLAYEDGAME = "playedgame";
	/**
	 * Autoincrement key; insertOrUpdatePlayedGame puts it only when the row already exists,
	 * otherwise SQLite assigns the next id and returns it to the caller.
	 */
	private static final String PG_ID = "id";
	private static final String PG_ALLOWEDQUESTIONTYPES = "allowedQuestionTypes";
	private static final String PG_FINISHED = "finished";
	private static final String PG_ISUPLOADED = "isUploaded";
	private static final String PG_PLAYDATE = "playDate";
	private static final String PG_TOTALSCORE = "totalScore";
	private static final String PG_TOTALTIME = "totalTime";
	private static final String PG_GAMETYPEITEM = "gameTypeItem";
	
	
	/**
	 * Local database GAMEQUESTION
	 */
	private static final String GAMEQUESTION = "gamequestion";
	/**
	 * game holds the played game id; deletePlayedGame and deleteAllQuestionsByPlayedGame remove
	 * questions by this column, and getAllGameQuestionsByPlayedGame selects by it.
	 */
	private static final String GQ_ID = "id";
	private static final String GQ_CORRECTLYANSWERED = "correctlyAnswered";
	private static final String GQ_RESPONSETIME = "responseTime";
	private static final String GQ_SCORE = "score";
	private static final String GQ_GAME = "game";
	private static final String GQ_QUESTIONTYPEITEM = "questionTypeItem";
	private static final String GQ_SONG = "song";
	
	
	
	/**
	 * Local database APPUSER 
	 */
	private static final String APPUSER = "appuser";
	private static final String AU_AVATARURL = "avatarUrl";
	private static final String AU_DEVICEID = "deviceID";
	private static final String AU_EMAIL = "email";
	private static final String AU_FIRSTNAME = "firstName";
	private static final String AU_FOLLOWERS = "followers";
	private static final String AU_FOLLOWING = "following";
	private static final String AU_FOLLOWINGARTISTS = "followingArtists";
	private static final String AU_ISBLOCKED = "isBlocked";
	private static final String AU_ISREGISTERED = "isRegistered";
	private static final String AU_ISREPORTED = "isReported";
	private static final String AU_LASTLOGIN = "lastLogin";
	private static final String AU_LASTNAME = "lastName";
	private static final String AU_MAXSCORE = "maxScore";
	private static final String AU_PLAYERLEVEL = "playerLevel";
	private static final String AU_TOPARTISTSSTATS = "topArtistsStats";
	private static final String AU_TOTALANSWERS = "totalAnswers";
	private static final String AU_TOTALCHALLENGES = "totalChallenges";
	private static final String AU_TOTALCHALLENGESVSUSER = "totalChallengesVSUser";
	private static final String AU_TOTALCHALLENGESWON = "totalChallengesWon";
	private static final String AU_TOTALCHALLENGESWONVSUSER = "totalChallengesWonVSUser";
	private static final String AU_TOTALCORRECTANSWERS = "totalCorrectAnswers";
	private static final String AU_TWITTERUSERNAME = "twitterUsername";
	private static final String AU_USERNAME = "username";
	/**
	 * Primary key and first column of appuser even though declared last here; as an INTEGER
	 * PRIMARY KEY it is the row id, so replace on the same user id overwrites the stored profile
	 * and returns that id.
	 */
	private static final String AU_USERID = "userID";
	
	
	/**
	 * Local database GAMEACHIEVEMENT  
	 */
	private static final String GAMEACHIEVEMENT = "gameachievement";	
	/**
	 * Primary key of gameachievement; replace on the same identifier overwrites the stored
	 * achievement, including its timesShown count, with the values passed in.
	 */
	private static final String GA_SERVERIDENTIFIER = "serverIdentifier";
	private static final String GA_ACHIEVEMENTID = "achievementId";
	private static final String GA_TYPE = "type";
	private static final String GA_ATTRIBUTESFORMESSAGETEXT = "attributesForMessageText";
	private static final String GA_ATTRIBUTESFORSHARETEXT = "attributesForShareText";
	/**
	 * This lower limit and GA_UPPERCORRECTQUESTIONLIMIT bound the number of correct answers for
	 * which an achievement qualifies; insertOrUpdateAchievement stores 0 and 10 when they are
	 * null.
	 */
	private static final String GA_LOWERCORRECTQUESTIONLIMIT = "lowerCorrectQuestionItem";
	private static final String GA_MESSAGETEXTSTOLOCALIZE = "messageTextsToLocalize";
	private static final String GA_SHARETEXTSTOLOCALIZE = "shareTextsToLocalize";
	private static final String GA_MINIMUMSCORE = "minimumScore";
	private static final String GA_PURCHASABLEITEMIDTOBUY = "purchasableItemIdToBuy";
	private static final String GA_TIMESSHOWN = "timesShown";
	private static final String GA_UPPERCORRECTQUESTIONLIMIT = "upperCorrectQuestionLimmit";
	private static final String GA_VALIDPURCHASABLEITEMSIDS = "validPurchasableItemsIds";
	private static final String GA_ARTISTSIDS = "artistsIds";
	

	/**
	 * Local database ONLINEGAME 
	 */
	private static final String ONLINEGAME = "onlinegame";
	/**
	 * Primary key of onlinegame, the challenge id; when a game has id -1 the column is left out
	 * and SQLite picks a new row id.
	 */
	private static final String OG_CHALLENGEID = "challengeID";
	private static final String OG_ARTISTS = "artists";
	private static final String OG_CREATEDBYUSER = "createdByUser";
	private static final String OG_DATECREATED = "dateCreated";
	private static final String OG_DATEUPDATED = "dateUpdated";
	private static final String OG_GAMESTATUS = "gameStatus";
	private static final String OG_HASNEWCHANGES = "hasNewChanges";
	private static final String OG_ISFRIENDLY = "isFriendly";	
	private static final String OG_ISFAKE = "isFake";
	private static final String OG_ISUPLOADED = "isUploaded";
	private static final String OG_OPPONENTANSWERSDATA = "opponentAnswersData";
	private static final String OG_OPPONENTFULLNAME = "opponentFullname";
	private static final String OG_OPPONENTGAMETYPE = "opponentGameType";
	private static final String OG_OPPONENTHASPAIDFORLOSTGAME = "opponentHastPaidForLostGame";
	private static final String OG_OPPONENTID = "opponentID";
	private static final String OG_OPPONENTONLINEARTISTSCORE = "opponentOnlineArtistScore";
	private static final String OG_OPPONENTORDEREDANSWERSDATA = "opponentOrderedAnswersData";
	private static final String OG_OPPONENTORDEREDONLINEARTISTSCORE = "opponentOrderedOnlineArtistScore";
	private static final String OG_OPPONENTQUESTIONTYPES = "opponentQuestionTypes";
	private static final String OG_OPPONENTTOTALSCORE = "opponentTotalScore";
	private static final String OG_OPPONENTUSERNAME = "opponentUsername";
	private static final String OG_USERANSWERSDATA = "userAnswersData";
	private static final String OG_USERGAMETYPE = "userGameType";
	private static final String OG_USERHASPAIDFORLOSTGAME = "userHasPaidForLostGame";
	private static final String OG_USERONLINEARTISTSCORE = "userOnlineArtistScore";
	private static final String OG_USERQUESTIONSTYPES = "userQuestionTypes";
	private static final String OG_USERTOTALSCORE = "userTotalScore";
	private static final String OG_WINNERID = "winnerID";	
	/**
	 * opponent and playedGame are the last two columns, positions 28 and 29, holding an appuser id
	 * and a playedgame id; getOnlineGame resolves them into objects after its cursor is closed.
	 */
	private static final String OG_OPPONENT = "opponent";
	private static final String OG_PLAYEDGAME = "playedGame";
	
	
	
	
	
	
	/**
	 * Local database UPDATES 
	 */
	private static final String UPDATES = "updates";
	/**
	 * Queue table: rows are id, name, type, url, extra at positions 0 to 4, and extra defaults to
	 * -1, the value checkIfUpdateInDB treats as no extra.
	 */
	private static final String UP_ID = "id";
	private static final String UP_URL = "url";
	private static final String UP_TYPE = "type";
	private static final String UP_NAME = "name";
	private static final String UP_EXTRA = "extra";
	
	
	/**
	 * Context kept from the first getInstance call; used to build the helper, to check the network
	 * in the cache lookup and to log parse failures.
	 */
	private static Context context;
	
	/**
	 * Double-checked creation: the second null check runs inside the class lock, so when two
	 * threads both pass the first check, only the first to take the lock creates the object.
	 */
	private static void createInstance() {
		if (instance == null) {
			synchronized (MusicnessSQLiteManager.class) {
				if (instance == null) {
					instance = new MusicnessSQLiteManager();
				}
			}
		}
	}

	/**
	 * Stores ctx only when no context is stored yet, so later calls cannot replace it; must run
	 * before the first open(), which builds the helper from this context.
	 */
	public static MusicnessSQLiteManager getInstance(Context ctx) {
		if(context==null){
			context=ctx;
		}
		createInstance();
		return instance;
	}
	
	/**
	 * Creates the helper on first use, then asks it for the writable database on every call; that
	 * call creates the tables through onCreate, or runs onUpgrade, when the stored file needs it.
	 */
	public static void open() {		
		if(mDBHelper==null){
			mDBHelper = new DatabaseHelperAPI(context);
		}
		mDB = mDBHelper.getWritableDatabase();
	}

	/**
	 * Closes the shared connection if one was ever opened; mDB keeps pointing at the closed object
	 * afterwards.
	 */
	public static void close() {
		if (mDB != null) {
			mDB.close();
		}
	}

	/**
	 * Needs open() to have run at least once, since mDB starts as null.
	 */
	public static boolean isOpen() {
		return mDB.isOpen();
	}
	
	
	
	/******* APICACHE FUNCTIONS ***********/
	
	public synchronized static void  emptyCache(){
		// Clears every cached response with one unconditional delete.
		open();		
	
		mDB.execSQL("delete from "+ APICACHE +";");
		
		close();		
	}
	
	public synchronized static void  insertOrUpdateResponseInCache(String url, String response){	
		// The lookup runs before this method's own open() because getIDResponseFromCache opens and
		// closes the connection itself. It returns -1 both when the url is missing and when its
		// row is stale while a network is available; in both cases a new row is inserted, so one
		// url can end up with several rows.
		int id = getIDResponseFromCache(url);
		
		ContentValues values = new ContentValues();
		
		open();
		if(id==-1){			
			values.put(AP_URL, url);
			values.put(AP_RESPONSE, response);
			values.put(AP_TIMESTAMP, Long.valueOf(System.currentTimeMillis())) ;
			
			mDB.insert(APICACHE, null, values);	
		}else{
			
			values.put(AP_URL, url);
			values.put(AP_RESPONSE, response);
			values.put(AP_TIMESTAMP, Long.valueOf(System.currentTimeMillis())) ;			
			
			// Rewrites url, response and timestamp of the found row, so its age restarts from now.
			mDB.update(APICACHE, values, AP_ID + " = "+id, null);	
		}
			
		close();
	}
	
	/**
	 * Returns the cached body for url, or an empty string when there is none or it is too old;
	 * callers cannot tell missing from expired.
	 */
	public synchronized static String  getResponseFromCache(String url){	
		String result ="";
		// Starts at Long.MAX_VALUE so that a url with no rows falls into the future-timestamp test
		// below and yields an empty string.
		long timestamp = Long.MAX_VALUE;
		String query = "select * from "+APICACHE+" where "+AP_URL+" = ?";	
		
		open();
		Cursor cur = mDB.rawQuery(query, new String[]{ String.valueOf(url) });
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				
				// With several rows for one url, the loop keeps the response and timestamp of the
				// last row the cursor returns.
				result = cur.getString(2);
				timestamp = cur.getLong(3);
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		// Rejects timestamps in the future, which includes the no-row case, and rows older than
		// DATABASE_EXPIRATION_TIME milliseconds. Example: saved 90000 ms ago with the constant at
		// 60000 gives 90000 > 60000, so the caller gets an empty string.
		if(timestamp>System.currentTimeMillis() ||
				System.currentTimeMillis() - timestamp > Constants.DATABASE_EXPIRATION_TIME){
			result = "";
		}
		return result;
	}
	
	
	/**
	 * Returns the id of the url's cache row for insertOrUpdateResponseInCache to update, or -1 to
	 * make it insert. Like the reader, it keeps the last matching row.
	 */
	public synchronized static int getIDResponseFromCache(String url){	
		int id =-1;
		// With no row the timestamp stays Long.MAX_VALUE, the subtraction below is negative and id
		// stays -1.
		long timestamp = Long.MAX_VALUE;
		String query = "select * from "+APICACHE+" where "+AP_URL+" = ?";	
		
		open();
		
		Cursor cur = mDB.rawQuery(query, new String[]{ String.valueOf(url) });
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				
				id = cur.getInt(0);
				timestamp = cur.getLong(3);
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		// A row older than DATA_EXPIRATION is reported as absent only while a network is
		// available; offline the old id is kept, so a write refreshes that row in place. This
		// constant differs from the one getResponseFromCache checks.
		if(System.currentTimeMillis() - timestamp > Constants.DATA_EXPIRATION && GlobalFunctions.isNetworkAvailable(context)){
			id = -1;
		}
		return id;
	}
	
	
	/******* APIME table FUNCTIONS ***********/	
	
	public synchronized static void  insertOrUpdateMe(APIMe apiMe){	
		// Builds the values first; the id is added only when inserting, because an update locates
		// the row by id. Columns not set here, such as avatar, nonBasicPush and the counters, keep
		// their stored values on update and take their schema defaults on insert.
		ContentValues values = new ContentValues();
		// Marks this row as the signed-in user, which every isMe = 1 query in this class relies
		// on.
		values.put(US_ISME, 1);	
		values.put(US_FIRSTNAME, apiMe.getFirst_name());
		values.put(US_LASTNAME, apiMe.getLast_name());
		values.put(US_CREATEDAT, apiMe.getCreated_at());
		values.put(US_LEVEL, apiMe.getLevel());
		values.put(US_EMAIL, apiMe.getEmail());
		values.put(US_DEVICEID, apiMe.getDevice_id());
		values.put(US_DATEREGISTERED, apiMe.getDate_registered());
		values.put(US_USERNAME, apiMe.getUsername());	
		values.put(US_LASTLOGIN,  apiMe.getLast_login());
		values.put(US_CURRENCY, apiMe.getCurrency());
		values.put(US_TWITTERUSERNAME,apiMe.getTwitter_username());
		values.put(US_REGISTRATIONCODE, apiMe.getRegistration_code());
		values.put(US_VIP, apiMe.isVip());
		values.put(US_BASICPUSH,  apiMe.isBasic_push());		
		
		// Runs before open() because checkIfUserExists opens and closes the connection on its own.
		boolean exists = checkIfUserExists(apiMe.getId());
	
		open();
		
		if(exists){
			mDB.update(USER, values, US_ID+" = "+apiMe.getId(), null);	
		}else{
			values.put(US_ID, apiMe.getId());	
			mDB.insert(USER, null, values);	
		}
		close();
	}
	
	/**
	 * True when at least one user row has this id; the loop body only records that a row was seen.
	 */
	public synchronized static boolean  checkIfUserExists(Integer id){	
		String query = "SELECT * from "+USER+" WHERE "+US_ID+" = "+id;	
		boolean exists = false;
		
		open();
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				exists = true;
			} while(cur.moveToNext());
		}
	
		cur.close();
		
		close();
		
		return exists;
	}
	
	/**
	 * Points the user's avatar column at a media row id; getMe reads it back from position 17 and
	 * loads the media.
	 */
	public synchronized static void  updateMyAvatar(Integer mediaid, Integer user_id){	
		open();
		ContentValues values = new ContentValues();
		
		values.put(US_AVATAR, mediaid);
	
		mDB.update(USER, values, US_ID+" = "+user_id, null);	
	
		close();
	}
	
	/**
	 * Overwrites the signed-in user's total played games; changes nothing when no row has isMe =
	 * 1.
	 */
	public synchronized static void  updateMyTotalPlayedGames(Integer playedGames){	
		ContentValues values = new ContentValues();
		
		values.put(US_TOTALPLAYEDGAMES, playedGames);
		
		open();
		mDB.update(USER, values, US_ISME+" = 1", null);	
		close();
	}
	
	/**
	 * Adds inside SQL so the stored value is used without a separate read: with 7 stored and toAdd
	 * 3 the column becomes 10. A negative toAdd subtracts, and a null toAdd is concatenated as
	 * NULL and leaves the column NULL.
	 */
	public synchronized static void  updateMyTotalPlayedGamesAdding(Integer toAdd){	
		
		String query = "UPDATE "+USER+" SET "+US_TOTALPLAYEDGAMES+" = "+US_TOTALPLAYEDGAMES+" + " + toAdd + " WHERE "+US_ISME +" = 1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateMyTotalOnlineGamesWon(Integer onlineGamesWon){	
		ContentValues values = new ContentValues();
		
		values.put(US_TOTALONLINEGAMESWON, onlineGamesWon);
		
		open();
		mDB.update(USER, values, US_ISME+" = 1", null);	
		close();
	}
	
	/**
	 * Same in-place addition as updateMyTotalPlayedGamesAdding, applied to the online games won
	 * counter.
	 */
	public synchronized static void  updateMyTotalOnlineGamesWonAdding(Integer toAdd){	
		
		String query = "UPDATE "+USER+" SET "+US_TOTALONLINEGAMESWON+" = "+US_TOTALONLINEGAMESWON+" + " + toAdd + " WHERE "+US_ISME +" = 1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateMyTotalAnswers(Integer totalAnswers){	
		ContentValues values = new ContentValues();
		
		values.put(US_TOTALANSWERS, totalAnswers);
		
		open();
		mDB.update(USER, values, US_ISME+" = 1", null);	
		close();
	}
	
	public synchronized static void  updateMyTotalAnswersAdding(Integer toAdd){	
		
		String query = "UPDATE "+USER+" SET "+US_TOTALANSWERS+" = "+US_TOTALANSWERS+" + " + toAdd + " WHERE "+US_ISME +" = 1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateMyMaxScore(Integer maxscore){	
		ContentValues values = new ContentValues();
		
		values.put(US_MAXSCORE, maxscore);
		
		open();
		mDB.update(USER, values, US_ISME+" = 1", null);	
		close();
	}
	
	/**
	 * Raises the stored max score only when newScore is higher, in one statement: with 500 stored,
	 * 450 changes nothing and 620 stores 620.
	 */
	public synchronized static void  updateMyMaxScoreIfNeeded(Integer newScore){	
		
		String query = "UPDATE "+USER+" SET "+US_MAXSCORE+" = "+newScore + " WHERE "+US_ISME +" =  1 AND "+US_MAXSCORE +" < "+newScore;				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Adds toAdd to the currency column in SQL; for example 40 coins and toAdd -15 leaves 25.
	 */
	public synchronized static void  updateIncrementMyCoins(Integer toAdd){	
		
		String query = "UPDATE "+USER+" SET "+US_CURRENCY+" = "+US_CURRENCY+" + "+ toAdd + " WHERE "+US_ISME +" =  1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Sets currency to an absolute value, unlike updateIncrementMyCoins, which adds to it.
	 */
	public synchronized static void  updateMyCoins(Integer coins){	
		
		String query = "UPDATE "+USER+" SET "+US_CURRENCY+" = "+coins + " WHERE "+US_ISME +" =  1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateMyTotalCorrectAnswers(Integer correct){	
		ContentValues values = new ContentValues();
		
		values.put(US_TOTALCORRECTANSWERS, correct);
		
		open();
		mDB.update(USER, values, US_ISME+" = 1", null);	
		close();
	}
	
	public synchronized static void  updateMyTotalCorrectAnswersAdding(Integer toAdd){	
		
		String query = "UPDATE "+USER+" SET "+US_TOTALCORRECTANSWERS+" = "+US_TOTALCORRECTANSWERS+" + " + toAdd + " WHERE "+US_ISME +" = 1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateMyTotalOnlineAnswers(Integer totalOnlineAnswers){	
		ContentValues values = new ContentValues();
		
		values.put(US_TOTALONLINEANSWERS, totalOnlineAnswers);
		
		open();
		mDB.update(USER, values, US_ISME+" = 1", null);	
		close();
	}
	
	public synchronized static void  updateMyTotalOnlineAnswersAdding(Integer toAdd){	
		
		String query = "UPDATE "+USER+" SET "+US_TOTALONLINEANSWERS+" = "+US_TOTALONLINEANSWERS+" + " + toAdd + " WHERE "+US_ISME +" = 1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateMyTotalOnlineCorrectAnswers(Integer correct){	
		ContentValues values = new ContentValues();
		
		values.put(US_TOTALONLINECORRECTANSWERS, correct);
		
		open();
		mDB.update(USER, values, US_ISME+" = 1", null);	
		close();
	}
	
	public synchronized static void  updateMyTotalOnlineCorrectAnswersAdding(Integer toAdd){	
		
		String query = "UPDATE "+USER+" SET "+US_TOTALONLINECORRECTANSWERS+" = "+US_TOTALONLINECORRECTANSWERS+" + " + toAdd + " WHERE "+US_ISME +" = 1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateMyTotalOnlinePlayedGames(Integer number){	
		ContentValues values = new ContentValues();
		
		values.put(US_TOTALONLINEPLAYEDGAMES, number);
		
		open();
		mDB.update(USER, values, US_ISME+" = 1", null);	
		close();
	}
	
	public synchronized static void  updateMyTotalOnlinePlayedGamesAdding(Integer toAdd){	
		
		String query = "UPDATE "+USER+" SET "+US_TOTALONLINEPLAYEDGAMES+" = "+US_TOTALONLINEPLAYEDGAMES+" + " + toAdd + " WHERE "+US_ISME +" = 1";				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Loads the isMe = 1 row as an APIMe, or returns null when there is none; the avatar media is
	 * loaded after the cursor and connection are closed, because getMedia opens and closes on its
	 * own.
	 */
	public synchronized static APIMe getMe(){
		String query = "select * from "+USER+" where "+US_ISME+ " = 1";	
		APIMe apiMe = null;
		Integer mediaid = -1;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
			
			
			// Arguments follow createTables order: position 0 is id, 1 (isMe) is skipped, 2 to 13
			// run from firstName to registrationCode, and 14 and 15 become the vip and basicPush
			// booleans by comparing with 1; the last three arguments are null.
			apiMe = new APIMe(cur.getInt(0),cur.getString(2),cur.getString(3),cur.getString(4),
							  cur.getInt(5),cur.getString(6),cur.getString(7),cur.getString(8),
							  cur.getString(9),cur.getString(10),cur.getInt(11),cur.getString(12),
							  cur.getString(13),cur.getInt(14)==1,cur.getInt(15)==1,null,null, null);	
			
			// Avatar media id from position 17; it stays -1 when no row was found, which skips the
			// media lookup below.
			mediaid = cur.getInt(17);	
			
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		if(!mediaid.equals(-1)){
			apiMe.setMedia(getMedia(mediaid));
		}
		
		return apiMe;
	}	
	
	
	/******* ARTIST table FUNCTIONS ***********/	
	
	public synchronized static void  insertOrUpdateArtist(Artist artist){	
		// Inserts the artist when getArtist finds no row, otherwise updates it. The values omit
		// numberOfCorrectQuestions, artwork and the online score, so an update keeps those stored
		// values while an insert gives them their schema defaults.
		ContentValues values = new ContentValues();
		
		// Serves as the existence test, although it also loads the artist's albums and their
		// media.
		Artist dbartist = getArtist(artist.getId());

		values.put(AR_ID, artist.getId());		
		values.put(AR_IMAGEURL, artist.getImageURL());	
		values.put(AR_INVALIDALBUMSIDS, artist.getInvalidAlbumsIds());	
		values.put(AR_INVALIDSONGSIDS, artist.getInvalidSongsIds());	
		values.put(AR_ITUNESURL, artist.getiTunesUrl());	
		values.put(AR_LASTACHIEVEMENTSUPDATEDATE, artist.getLastAchievementsUpdateDate());			
		values.put(AR_LASTUPDATEDATE, artist.getLastUpdateDate());
		values.put(AR_MAXSCORE, artist.getMaxScore());
		values.put(AR_NAME, artist.getName());
		values.put(AR_NUMBEROFQUESTIONS, artist.getNumberOfQuestions());
		values.put(AR_NUMBEROFFOLLOWERS, artist.getNumberOfFollowers());
		values.put(AR_NUMBEROFPLAYEDGAMES,artist.getNumberOfPlayedGames());
		values.put(AR_NUMBEROFQUESTIONS,artist.getNumberOfQuestions());
		values.put(AR_SCORE,artist.getScore());
		values.put(AR_TWITTERACCOUNT,artist.getTwitterAccount());
		values.put(AR_USERPOSITIONINTOP,artist.getUserPositionInTop());
		
		if(dbartist==null){
			open();	
			// replace on an id with no row acts as a plain insert.
			mDB.replace(ARTIST, null, values);	
			close();
		}else{
			open();	
			mDB.update(ARTIST, values, AR_ID+" = "+artist.getId(), null);		
			close();
		}
	}
	
	/**
	 * Returns the stored lastUpdateDate text, or an empty string when the artist has no row.
	 */
	public synchronized static String getLastUpdateArtist(Integer artistId){
		String lastupdate = "";
		String query = "select "+AR_LASTUPDATEDATE+" from "+ARTIST+" WHERE "+AR_ID+" = "+artistId;	
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				lastupdate = cur.getString(0);
			
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		
		return lastupdate;
	}
	
	public synchronized static String getArtistName(Integer artistId){
		String name = "";
		String query = "select "+AR_NAME+" from "+ARTIST+" WHERE "+AR_ID+" = "+artistId;	
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				name = cur.getString(0);
			
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		
		return name;
	}
	
	/**
	 * Loads the top artist ids by score, then each full artist through getArtist, keeping the
	 * score order.
	 */
	public synchronized static ArrayList<Artist> getArtistsOnTop(Integer number){	
		ArrayList<Artist> artists = new ArrayList<Artist>();

		ArrayList<Integer> artistsIds = new ArrayList<Integer>(); 
	
		artistsIds = getAllArtistsIdsOnTop(number);
		for(int i=0; i<artistsIds.size(); i++){
			artists.add(getArtist(artistsIds.get(i)));
		}
		
		return artists;
	}
	
	public synchronized static ArrayList<Integer> getAllArtistsIdsOnTop(Integer number){	
		// number must not be null, since toString is called on it; a value of 5 yields the five
		// highest-scoring artist ids.
		String query = "select "+AR_ID+" from "+ARTIST+" ORDER BY score DESC LIMIT "+number.toString();
		
		ArrayList<Integer> artistsIds = new ArrayList<Integer>(); 
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				artistsIds.add(cur.getInt(0));

			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();		
		return artistsIds;
	}
	
	public synchronized static ArrayList<Integer> getAllArtistsIds(){	
		String query = "select "+AR_ID+" from "+ARTIST+" ORDER BY score DESC";
		
		ArrayList<Integer> artistsIds = new ArrayList<Integer>(); 
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				artistsIds.add(cur.getInt(0));

			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();		
		return artistsIds;
	}
	
	/**
	 * Returns the full artist with albums, artwork and album back-references, or null when no row
	 * has this id.
	 */
	public synchronized static Artist getArtist(Integer id){	
		String query = "select * from "+ARTIST+" where "+AR_ID+" = "+id;	
		Artist artist = null;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	

				
				// Positions 0 to 15 go to the constructor in column order; 16 (artwork) is not
				// read, and 17, the online score, is set just below.
				artist = new Artist(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3),
						cur.getString(4), cur.getLong(5), cur.getString(6),
						cur.getInt(7), cur.getString(8), cur.getInt(9),
						cur.getInt(10), cur.getInt(11), cur.getInt(12), cur.getInt(13),
						cur.getString(14), cur.getInt(15));
				
				// Albums arrive already sorted by AlbumReleaseDateComparator, each with its
				// artwork media loaded.
				artist.setAlbums(getAllAlbumsByArtist(artist.getId()));
				artist.setOnlineScore(cur.getInt(17));
				// The artist's artwork is taken from the first album in that sorted list when it
				// has artwork media; otherwise it stays as the constructor left it.
				if(artist.getAlbums()!=null && artist.getAlbums().size()>0 && artist.getAlbums().get(0)!=null &&
						artist.getAlbums().get(0).getArtworkMedia()!=null){
						artist.setArtwork(artist.getAlbums().get(0).getArtworkMedia());
				}
				
				// Sets each album's artist to this object so code holding an album can reach its
				// artist; the list is rebuilt with the same albums in the same order.
				if(artist.getAlbums()!=null){
					ArrayList<Album> albums = new ArrayList<Album>();
					for(int i=0;i<artist.getAlbums().size();i++){
						Album album = artist.getAlbums().get(i);
						album.setArtist(artist);
						albums.add(album);
					}
					
					artist.setAlbums(albums);
				}
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		return artist;
		
			
	}
	
	/**
	 * Returns every artist ordered by name, built like getArtist but without setting each album's
	 * artist back-reference.
	 */
	public synchronized static ArrayList<Artist> getAllArtists(){	
		String query = "select * from "+ARTIST+" ORDER BY name";
		
		ArrayList<Artist> artists = new ArrayList<Artist>();
		Artist artist;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				 artist = new Artist(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3),
						cur.getString(4), cur.getLong(5), cur.getString(6),
						cur.getInt(7), cur.getString(8), cur.getInt(9),
						cur.getInt(10), cur.getInt(11), cur.getInt(12), cur.getInt(13),
						cur.getString(14), cur.getInt(15));
				
				artist.setAlbums(getAllAlbumsByArtist(artist.getId()));	
				artist.setOnlineScore(cur.getInt(17));
				if(artist.getAlbums()!=null && artist.getAlbums().size()>0 && artist.getAlbums().get(0)!=null &&
						artist.getAlbums().get(0).getArtworkMedia()!=null){
						artist.setArtwork(artist.getAlbums().get(0).getArtworkMedia());
				}
				artists.add(artist);
				
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		return artists;	
	}
	
	/**
	 * Removes the artist's songs, then its albums, then the artist row itself.
	 */
	public synchronized static void deleteArtist(Integer id){	
		open();	
		mDB.delete(SONG, SO_ARTIST+" = "+id, null);
		mDB.delete(ALBUM, AL_ARTIST+" = "+id, null);
		mDB.delete(ARTIST, AR_ID+" = "+id, null);
		close();		
	}
	
	/**
	 * An empty where clause deletes every row; songs and albums go before artists, as in
	 * deleteArtist.
	 */
	public synchronized static void deleteAllArtists(){	
		open();	
		mDB.delete(SONG, "", null);
		mDB.delete(ALBUM, "", null);
		mDB.delete(ARTIST, "", null);
		close();		
	}
	
	public synchronized static void deleteAllUpdates(){	
		open();	
		mDB.delete(UPDATES, "", null);
		close();		
	}
	
	public synchronized static void deleteMe(){	
		open();	
		mDB.delete(USER, "", null);
		close();		
	}
	
	/**
	 * Stores the time of the last achievements update as a number, which the artist readers fetch
	 * back as a long from position 5.
	 */
	public synchronized static void updateAchievementUpdateDate(int artistId, Long millis){	
		open();
		
		ContentValues values = new ContentValues();
		values.put(AR_LASTACHIEVEMENTSUPDATEDATE, millis);
		
		mDB.update(ARTIST,  values,  AR_ID+ " = ?", new String[]{ String.valueOf(artistId)});	
		close();		
	}
	
	
	
	/******* ALBUM table FUNCTIONS ***********/	
	
	public synchronized static void  insertOrUpdateAlbum(Album album){		
		// Writes the album with replace keyed on its id, so an existing row is rewritten as a
		// whole; the artist column holds the artist id, not an artist object.
		ContentValues values = new ContentValues();
		
		values.put(AL_ID, album.getId());
		values.put(AL_ITUNESURL, album.getiTunesUrl());
		values.put(AL_NAME, album.getName());
		values.put(AL_NUMBEROFSONGS, album.getNumberOfSongs());
		values.put(AL_RELEASEDATE, album.getReleaseDate());	
		values.put(AL_ARTIST, album.getArtistId());		
		values.put(AL_ARTIST, album.getArtistId());	
		// -1 marks an album with no artwork; the column is then left out, and since replace
		// rewrites the whole row, a stored artwork link is not carried over.
		if(album.getArtwork() != -1){
			values.put(AL_ARTWORK, album.getArtwork());			
		}
		
		open();
		mDB.replace(ALBUM, null, values);	
		close();
	}
	
	/**
	 * Deletes the album's songs first, then the album.
	 */
	public synchronized static void deleteAlbum(Integer id){	
		open();	
		mDB.delete(SONG, SO_ALBUM+" = "+id, null);
		mDB.delete(ALBUM, AL_ID+" = "+id, null);
		close();		
	}
	
	public synchronized static void deleteSong(Integer id){	
		open();	
		mDB.delete(SONG, SO_ID+" = "+id, null);
		close();		
	}
	
	/**
	 * Returns the artist's albums with artwork media attached, sorted by
	 * AlbumReleaseDateComparator, or an empty list when there are none. Each getMedia call opens
	 * and closes the connection itself.
	 */
	public synchronized static ArrayList<Album> getAllAlbumsByArtist(Integer artistId){		
		String query = "select * from "+ALBUM+" where "+AL_ARTIST+" = "+artistId;
		ArrayList<Album> albums = new ArrayList<Album>();
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				
				Album album = new Album(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getInt(3),
										cur.getString(4), cur.getInt(5), cur.getInt(6));
				album.setArtworkMedia(getMedia(album.getArtwork()));
				albums.add(album);
			
				
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		Collections.sort(albums,new AlbumReleaseDateComparator());
		
		return albums;			
	}
	
	
	/**
	 * Adds one inside SQL, so no prior read is needed: 12 correct becomes 13. No row changes when
	 * the artist id is unknown.
	 */
	public synchronized static void  updateArtistNumberOfCorrectQuestionsAddingOne(Integer artistId){	
		String query = "UPDATE "+ARTIST+" SET "+AR_NUMBEROFCORRECTQUESTIONS+" = "+AR_NUMBEROFCORRECTQUESTIONS+" + 1"
				+" WHERE "+AR_ID +" = "+artistId;				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Sets the count outright, unlike the AddingOne variant.
	 */
	public synchronized static void  updateArtistNumberOfCorrectQuestions(Integer artistId, Integer number){	
		String query = "UPDATE "+ARTIST+" SET "+AR_NUMBEROFCORRECTQUESTIONS+" = "+number
				+" WHERE "+AR_ID +" = "+artistId;					
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateArtistNumberOfQuestionsAddingOne(Integer artistId){	
		String query = "UPDATE "+ARTIST+" SET "+AR_NUMBEROFQUESTIONS+" = "+AR_NUMBEROFQUESTIONS+" + 1"
				+" WHERE "+AR_ID +" = "+artistId;				
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateArtistNumberOfQuestions(Integer artistId, Integer number){	
		String query = "UPDATE "+ARTIST+" SET "+AR_NUMBEROFQUESTIONS+" = "+number
				+" WHERE "+AR_ID +" = "+artistId;					
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateArtistNumberOfPlayedGamesAddingOne(Integer artistId){	
		String query = "UPDATE "+ARTIST+" SET "+AR_NUMBEROFPLAYEDGAMES+" = "+AR_NUMBEROFPLAYEDGAMES+" + 1"
				+" WHERE "+AR_ID +" = "+artistId;	
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateArtistNumberOfPlayedGames(Integer artistId, Integer number){	
		String query = "UPDATE "+ARTIST+" SET "+AR_NUMBEROFPLAYEDGAMES+" = "+number
				+" WHERE "+AR_ID +" = "+artistId;					
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateArtistScore(Integer artistId, Integer score){	
		String query = "UPDATE "+ARTIST+" SET "+AR_SCORE+" = "+score
				+" WHERE "+AR_ID +" = "+artistId;	
		open();
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void  updateArtistOnlineScore(Integer artistId, Integer score){	
		String query = "UPDATE "+ARTIST+" SET "+AR_ONLINESCORE+" = "+score
				+" WHERE "+AR_ID +" = "+artistId;	
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Seeds the online score only while it is still 0: with 0 stored, 300 sets 300; with 120
	 * stored, nothing changes. updateArtistOnlineScore overwrites unconditionally.
	 */
	public synchronized static void  updateArtistOnlineScoreIfNeeded(Integer artistId, Integer score){	
		String query = "UPDATE "+ARTIST+" SET "+AR_ONLINESCORE+" = "+score
				+" WHERE "+AR_ID +" = "+artistId +" AND " + AR_ONLINESCORE+" = 0";	
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Adds toAdd to the stored online score in SQL: 120 plus 30 stores 150.
	 */
	public synchronized static void  updateArtistOnlineScoreAdding(Integer artistId, Integer toAdd){	
		String query = "UPDATE "+ARTIST+" SET "+AR_ONLINESCORE+" = "+AR_ONLINESCORE+" + "+toAdd
				+" WHERE "+AR_ID +" = "+artistId;	
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Writes the user's position and the number of users in the top list in one statement;
	 * users_in_top goes into the numberOfFollowers column.
	 */
	public synchronized static void  updateArtistPosition(Integer artistId, Integer position, Integer users_in_top){	
		String query = "UPDATE "+ARTIST+" SET "+AR_USERPOSITIONINTOP+" = "+position + " , "+AR_NUMBEROFFOLLOWERS + " = "+users_in_top
				+" WHERE "+AR_ID +" = "+artistId;	
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Keeps the higher of the stored and new max score: stored 800, new 750 leaves 800; new 900
	 * stores 900.
	 */
	public synchronized static void  updateArtistMaxScoreIfNeeded(Integer artistId, Integer newScore){	
		String query = "UPDATE "+ARTIST+" SET "+AR_MAXSCORE+" = "+newScore
				+" WHERE "+AR_ID +" = "+artistId +" AND " + AR_MAXSCORE+" < "+newScore;	
		open();
		mDB.execSQL(query);	
		close();
	}
	
	/**
	 * Returns the album with artwork media and its full artist, or null for an unknown id.
	 * getArtist loads every album of that artist too, so one album lookup pulls the artist's whole
	 * album list.
	 */
	public synchronized static Album getAlbum(Integer id){		
		String query = "select * from "+ALBUM+" where "+AL_ID+" = "+id;
		Album album = null;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				
				album = new Album(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getInt(3),
										cur.getString(4), cur.getInt(5), cur.getInt(6));
				
				album.setArtworkMedia(getMedia(album.getArtwork()));
				
				Artist artist =  getArtist(album.getArtistId());
				if(artist!=null){
					album.setArtist(artist);
				}
				
			
				
			} while(cur.moveToNext());
		}
	
		cur.close();
		
		close();
		
		return album;			
	}
	
	/******* MEDIA table FUNCTIONS ***********/
	
	public synchronized static Integer insertOrUpdateMedia(Media media){		
		// Inserts a new media row when getMedia finds none for this id and returns the id SQLite
		// assigns, since the id column is not among the values; otherwise updates the row and
		// returns the given id.
		ContentValues values = new ContentValues();
		
		Media dbmedia = getMedia(media.getId());
		
		values.put(ME_LOCALURL, media.getLocalUrl());
		values.put(ME_URL, media.getUrl());
		values.put(ME_TYPE, media.getType());
		
		Integer id;
	
		if(dbmedia==null){
			open();
			// insert returns the new row id as a long, or -1 on failure, which the caller then
			// receives.
			id = (int) mDB.insert(MEDIA, null, values);	
			close();			
		}else{
			open();
			mDB.update(MEDIA, values, ME_ID+" = "+media.getId(), null);	
			id = media.getId();
			close();
		}
		
		return id;
	}
	
	/**
	 * Returns the media row or null; the constructor receives position 2 (localUrl) before
	 * position 1 (url).
	 */
	public synchronized static Media getMedia(Integer id){		
		String query = "select * from "+MEDIA + " where "+ME_ID+" = "+id;
		Media media = null;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{			
				media = new Media(cur.getInt(0), cur.getString(2), cur.getString(1), cur.getString(3));		
			} while(cur.moveToNext());
		}
	
		cur.close();	
		
		close();
		
		return media;		
	}
	
	/**
	 * Same lookup for callers that already hold the connection open, such as
	 * getAllSongsFromArtist; it neither opens nor closes mDB.
	 */
	public synchronized static Media getMediaWithoutOpen(Integer id){		
		String query = "select * from "+MEDIA + " where "+ME_ID+" = "+id;
		
		Media media = null;
		
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{			
				media = new Media(cur.getInt(0), cur.getString(2), cur.getString(1), cur.getString(3));		
				
			} while(cur.moveToNext());
		}
	
		cur.close();		
		return media;		
	}
	
	
	
	
	/******* SONG table FUNCTIONS ***********/	
	
	public synchronized static void  insertOrUpdateSong(Song song){		
		// Writes the song with replace keyed on its id, overwriting every column of an existing
		// row.
		ContentValues values = new ContentValues();
		
		values.put(SO_ID, song.getId());
		values.put(SO_ITUNESURL, song.getiTunesUrl());
		values.put(SO_NAME, song.getName());
		values.put(SO_PREVIEWURL, song.getPreviewUrl());
		values.put(SO_RELEASEDATE, song.getReleaseDate());
		values.put(SO_SONGNUMBERINALBUM, song.getSongNumberInAlbum());		
		values.put(SO_ARTIST, song.getArtistId());		
		values.put(SO_ALBUM, song.getAlbumId());	
		
		open();
		mDB.replace(SONG, null, values);	
		close();
	}
	
	/**
	 * Returns the song with album and artist attached, or null. The artist object comes from the
	 * album, so a song whose album row is missing gets neither link even though its artist id is
	 * stored.
	 */
	public synchronized static Song getSong(Integer id){		
		String query = "select * from "+SONG + " where "+SO_ID+" = "+id;
		Song song = null;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{			
				song = new Song(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3),
						cur.getString(4), cur.getInt(5), cur.getInt(6), cur.getInt(7));
				
				Album album = getAlbum(song.getAlbumId());
				if(album!=null){
					song.setAlbum(album);
					song.setArtist(album.getArtist());
				}
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		
		return song;
		
			
	}
	
	/**
	 * Returns every song of the artist, each with its own album lookup; n songs cost n getAlbum
	 * calls, each of which also loads the artist.
	 */
	public synchronized static ArrayList<Song> getAllSongsByArtist(Integer id){		
		String query = "select * from "+SONG + " where "+SO_ARTIST+" = "+id;
		
		ArrayList<Song> songs = new ArrayList<Song>();
		Song song;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{			
				 song = new Song(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3),
						cur.getString(4), cur.getInt(5), cur.getInt(6), cur.getInt(7));
				
				 Album album = getAlbum(song.getAlbumId());
					if(album!=null){
						song.setAlbum(album);
						song.setArtist(album.getArtist());
					}
					
				 songs.add(song);
				
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		return songs;
	}
	
	/**
	 * Returns the album's songs with only their stored ids; no album or artist objects are
	 * attached.
	 */
	public synchronized static ArrayList<Song> getAllSongsByAlbum(Integer id){	
		String query = "select * from "+SONG + " where "+SO_ALBUM+" = "+id;
		
		ArrayList<Song> songs = new ArrayList<Song>();
		Song song;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{			
				 song = new Song(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3),
						cur.getString(4), cur.getInt(5), cur.getInt(6), cur.getInt(7));
				 
				 
				 songs.add(song);
				
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		return songs;
	}
	
	/**
	 * Points the album's artwork column at a media id, such as one returned by
	 * insertOrUpdateMedia.
	 */
	public synchronized static void  updateArtwork(Integer mediaid, Integer albumid){	
		ContentValues values = new ContentValues();
		
		values.put(AL_ARTWORK, mediaid);
		
		open();
		mDB.update(ALBUM, values, AL_ID + " = "+albumid, null);	
		close();
	}
	
	
	
	
	
	/******* GAME TYPE ITEM table FUNCTIONS ***********/	
	
	public synchronized static void deletePurchasableItem(Integer id){			
		// Neither opens nor closes mDB; insertOrUpdateGameType and insertOrUpdateQuestionType call
		// it after opening.
		mDB.delete(PURCHASABLEITEM, PI_ID+" = "+id, null);
		
	}
	
	
	/**
	 * Returns the purchasable item id linked to the game type, or null when the game type has no
	 * row; reads mDB without opening it.
	 */
	public synchronized static Integer getPurchasableItemIdByGameTypeId(Integer id){		
		Integer result = null;
		
		Cursor cursor = mDB.query(GAMETYPEITEM, new String[] { GT_PURCHASABLEITEM }, GT_ID+ " =?",
				new String[] { String.valueOf(id) }, null, null, null);
		
		
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		
		cursor.close();		
		return result;
	}
	
	
	/**
	 * Replaces the game type's purchasable row and then the game type row inside one open/close
	 * pair. The old purchasable row is deleted first; because the values carry no _id, replace
	 * always inserts a fresh row with a new autoincrement id.
	 */
	public synchronized static void  insertOrUpdateGameType(GameType gameType){		
		open();
		Integer oldpurchasableitem = getPurchasableItemIdByGameTypeId(gameType.getId());
		if(oldpurchasableitem!=null){
			deletePurchasableItem(oldpurchasableitem);
		}
		ContentValues values = new ContentValues();
		
		//Insert PURCHASABLE ITEM					
		values.put(PI_ACTIVE, gameType.getActive());
		values.put(PI_INGAMEPRICE, gameType.getIngamePrice());
		values.put(PI_ITEMDESCRIPTIONSTOLOCALIZE, gameType.getItemDescriptionsToLocalize());
		values.put(PI_PLAYERLEVEL, gameType.getPlayerLevel());
		values.put(PI_PURCHASED, gameType.getPurchased());			
		// No serverOrder is stored for game types, so their purchasable rows hold NULL there;
		// getAllGameTypes orders by serverIdentifier instead.
		values.put(PI_SERVERIDENTIFIER, gameType.getServerIdentifier());	
		values.put(PI_TITLETYPENAMESTOLOCALIZE, gameType.getTitleTypeNamesToLocalize());	
		
		Integer purchasableitem = (int) mDB.replace(PURCHASABLEITEM, null, values);	
		
		// -1 means the purchasable write failed; the game type row is then not written.
		if(purchasableitem != -1){
		
			values.clear();
			//Insert GAME TYPE
			values.put(GT_ID, gameType.getId());
			values.put(GT_BASESCORE, gameType.getBaseScore());
			values.put(GT_DIFFICULTLEVEL, gameType.getDifficultLevel());
			values.put(GT_MAXTIMETOANSWER, gameType.getMaxTimeToAnswer());
			// Links the game type to the purchasable row just created.
			values.put(GT_PURCHASABLEITEM, purchasableitem);
			
			mDB.replace(GAMETYPEITEM, null, values);	
		
		}
		
		close();
	}
	
	/**
	 * Returns baseScore of the chosen row plus 20 percent, truncated; for example, 100 gives
	 * 120.0, returned as 120. With no game type rows it returns 1. The loop keeps the value from
	 * the last row read, the highest difficulty level.
	 */
	public synchronized static Integer getMaxScoreFromMaxDifficultyLevel(){
		String queryGame = "select * from "+GAMETYPEITEM+" ORDER BY "+GT_DIFFICULTLEVEL+" ASC";		
		open();
		Cursor cur = mDB.rawQuery(queryGame, null);
		
		Double maxscore = 1.0;
		
		if(cur.getCount()>0){
			
			cur.moveToFirst();		
			do{
				
				
				maxscore = cur.getInt(1) + cur.getInt(1)*0.2;		
				
				
			} while(cur.moveToNext());
		}		
		close();		
		return maxscore.intValue();
	}
	
	/**
	 * Returns game types ordered by their purchasable item's serverIdentifier, all under one
	 * open/close pair.
	 */
	public synchronized static ArrayList<GameType> getAllGameTypes(){	
		ArrayList<GameType> gameTypes = new ArrayList<GameType>();
		// The purchasable table also holds question-type rows; their ids find no game type in the
		// inner query and add nothing.
		String query = "select * from purchasableitem ORDER BY "+ PI_SERVERIDENTIFIER;
		ArrayList<Integer> orderedPurchasableItemIDs = new ArrayList<Integer>();	
		
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				orderedPurchasableItemIDs.add(cur.getInt(0));
			} while(cur.moveToNext());
		}
		
		if(orderedPurchasableItemIDs.size()>0){
			
			for(int i=0; i < orderedPurchasableItemIDs.size(); i++){
				String queryGame = "select * from "+GAMETYPEITEM+" WHERE "+GT_PURCHASABLEITEM+ " = " + String.valueOf(orderedPurchasableItemIDs.get(i));		
				
				Cursor curint = mDB.rawQuery(queryGame, null);
				
				if(curint.getCount()>0){
					
					curint.moveToFirst();		
					do{
						
						
						Integer gametypeid = curint.getInt(0);	
						
						// The WithoutOpen variant fits here because the connection is already open
						// for the outer cursors.
						GameType gameType = getGameTypeWithoutOpen(gametypeid);
						
						if(gameType!=null){
							gameTypes.add(gameType);
						}
						
					} while(curint.moveToNext());
				}
				curint.close();
				
			}
			
			
		}
		
		cur.close();		
		close();
		
		return gameTypes;
		
	}
	
	/**
	 * Joins one game type row with its purchasable row and parses the two localization strings
	 * into maps; needs mDB open and returns null when either row is missing.
	 */
	public synchronized static GameType getGameTypeWithoutOpen(Integer id){	
		String queryGameType =  "select * from "+GAMETYPEITEM +" where "+GT_ID +" = "+id;
		GameType gameType = null;	
				
		Cursor cur =mDB.rawQuery(queryGameType, null);		
		
		if(cur.getCount()>0){
			
			cur.moveToFirst();		
			do{
				Integer purchasableitemid = cur.getInt(4);		
				String queryPurchasableitem = "select * from "+PURCHASABLEITEM + " where "+PI_ID+" = "+purchasableitemid;		
				
				
				Cursor cur2 =mDB.rawQuery(queryPurchasableitem, null);
				
				if(cur2.getCount()>0){
					
					cur2.moveToFirst();		
					do{
						// Game type positions 0 to 3 come first, then purchasable positions 1 to
						// 8, skipping its _id.
						gameType = new GameType(cur.getInt(0), cur.getInt(1), cur.getInt(2), cur.getInt(3),
								cur2.getInt(1), cur2.getInt(2), cur2.getString(3), cur2.getInt(4),
								cur2.getInt(5), cur2.getInt(6), cur2.getInt(7), cur2.getString(8));	
						
						Type maptype = new TypeToken<Map<String, String>>() {}.getType();
					    Gson gson = new Gson();
					    
					    // A malformed JSON string is logged and the game type is still returned;
					    // if the first map parses and the second fails, only the first is set.
					    try{
					    
						    Map<String, String> map = null;
						    
						    if(gameType.getItemDescriptionsToLocalize()!=null && !gameType.getItemDescriptionsToLocalize().equals("")){
						    	map = gson.fromJson(gameType.getItemDescriptionsToLocalize(), maptype);	
						    	gameType.setItemDescriptions(map);
						    }
						    
						    if(gameType.getTitleTypeNamesToLocalize()!=null && !gameType.getTitleTypeNamesToLocalize().equals("")){
						    	map = gson.fromJson(gameType.getTitleTypeNamesToLocalize(), maptype);	
						    	gameType.setTitleTypeNames(map);
						    }
					    }catch(Exception e){
					    	Util.logwtf(context, "Failed to parse Gson ItemDescriptionsToLocalize or TitleTypeNamesToLocalize");
					    }
						
					} while(cur2.moveToNext());
				}
				cur2.close();
			} while(cur.moveToNext());
		}
		cur.close();
		
		return gameType;
	}
		
	/**
	 * Same join as getGameTypeWithoutOpen, but it opens and closes the connection itself.
	 */
	public synchronized static GameType getGameType(Integer id){	
		String queryGameType =  "select * from "+GAMETYPEITEM +" where "+GT_ID +" = "+id;
		GameType gameType = null;	
		
		open();
		Cursor cur =mDB.rawQuery(queryGameType, null);		
		
		if(cur.getCount()>0){
			
			cur.moveToFirst();		
			do{
				Integer purchasableitemid = cur.getInt(4);		
				String queryPurchasableitem = "select * from "+PURCHASABLEITEM + " where "+PI_ID+" = "+purchasableitemid;		
				
				
				Cursor cur2 =mDB.rawQuery(queryPurchasableitem, null);
				
				if(cur2.getCount()>0){
					
					cur2.moveToFirst();		
					do{
						gameType = new GameType(cur.getInt(0), cur.getInt(1), cur.getInt(2), cur.getInt(3),
								cur2.getInt(1), cur2.getInt(2), cur2.getString(3), cur2.getInt(4),
								cur2.getInt(5), cur2.getInt(6), cur2.getInt(7), cur2.getString(8));	
				
						Type maptype = new TypeToken<Map<String, String>>() {}.getType();
					    Gson gson = new Gson();
					    
					    try{
					    
						    Map<String, String> map = null;
						    
						    if(gameType.getItemDescriptionsToLocalize()!=null && !gameType.getItemDescriptionsToLocalize().equals("")){
						    	map = gson.fromJson(gameType.getItemDescriptionsToLocalize(), maptype);	
						    	gameType.setItemDescriptions(map);
						    }
						    
						    if(gameType.getTitleTypeNamesToLocalize()!=null && !gameType.getTitleTypeNamesToLocalize().equals("")){
						    	map = gson.fromJson(gameType.getTitleTypeNamesToLocalize(), maptype);	
						    	gameType.setTitleTypeNames(map);
						    }
					    }catch(Exception e){
					    	Util.logwtf(context, "Failed to parse Gson ItemDescriptionsToLocalize or TitleTypeNamesToLocalize");
					    }
						
					} while(cur2.moveToNext());
				}
				cur2.close();
			} while(cur.moveToNext());
		}
		cur.close();
		
		close();
		
		return gameType;
	}
	
/**
 * Finds the game type id for a difficulty level, taking the last row when several share it, and
 * loads it through getGameType after closing, since that method opens its own connection. Returns
 * null when no level matches.
 */
public synchronized static GameType getGameTypeByDifficultLevel(Integer difficultLevel){	
		
		String queryGameType =  "select "+GT_ID+" from "+GAMETYPEITEM +" where "+GT_DIFFICULTLEVEL +" = "+difficultLevel;
		Integer gameTypeId=null;
		GameType gameType = null;	
		
		open();
		Cursor cur =mDB.rawQuery(queryGameType, null);		
		
		if(cur.getCount()>0){			
			cur.moveToFirst();		
			do{
				gameTypeId = cur.getInt(0);
			} while(cur.moveToNext());
		}
		cur.close();
		
		close();
		
		if(gameTypeId!=null){
			gameType = getGameType(gameTypeId);
		}
		
		return gameType;
	}
	
	
	
	
	
	
	/******* QUESTION TYPE ITEM table FUNCTIONS ***********/	
	
	
	public synchronized static ArrayList<QuestionType> getAllQuestionTypes(){	
		// Returns question types ordered by their purchasable item's serverOrder; purchasable rows
		// that belong to game types find no question type and add nothing.
		ArrayList<QuestionType> questionTypes = new ArrayList<QuestionType>();
		String query = "select * from purchasableitem ORDER BY "+ PI_SERVERORDER;
		ArrayList<Integer> orderedPurchasableItemIDs = new ArrayList<Integer>();	
		
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				orderedPurchasableItemIDs.add(cur.getInt(0));
			} while(cur.moveToNext());
		}
		
		if(orderedPurchasableItemIDs.size()>0){
			
			for(int i=0; i < orderedPurchasableItemIDs.size(); i++){
				String queryGame = "select * from "+QUESTIONTYPEITEM+" WHERE "+QT_PURCHASABLEITEM+ " = " + String.valueOf(orderedPurchasableItemIDs.get(i));		
				
				Cursor curint = mDB.rawQuery(queryGame, null);
				
				if(curint.getCount()>0){
					
					curint.moveToFirst();		
					do{
						
						
						Integer questiontypeid = curint.getInt(0);	
						
						QuestionType questionType = getQuestionTypeWithoutOpen(questiontypeid);
						
						if(questionType!=null){
							questionTypes.add(questionType);
						}
						
					} while(curint.moveToNext());
				}
				curint.close();
				
			}
			
			
		}
		
		cur.close();		
		close();
		
		return questionTypes;
		
	}
	
	
	/**
	 * Loads artist, albums and songs under a single open, so album artwork goes through
	 * getMediaWithoutOpen. Each song gets the artist and its album matched in memory, and the
	 * artist receives the album list and artwork.
	 */
	public synchronized static ArrayList<Song> getAllSongsFromArtist(Integer artistId){	
		
		ArrayList<Song> songs = new ArrayList<Song>();
		ArrayList<Album> albums = new ArrayList<Album>();
		Artist artist = null;
	
		String querySongs = "select * from "+SONG + " where "+SO_ARTIST+" = "+artistId;
		String queryArtist = "select * from "+ARTIST+ " where "+AR_ID+" = "+artistId;
		String queryAlbums = "select * from "+ALBUM+ " where "+AL_ARTIST+ " = "+artistId;

		open();
		Cursor cur = mDB.rawQuery(queryArtist, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	

				
				artist = new Artist(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3),
						cur.getString(4), cur.getLong(5), cur.getString(6),
						cur.getInt(7), cur.getString(8), cur.getInt(9),
						cur.getInt(10), cur.getInt(11), cur.getInt(12), cur.getInt(13),
						cur.getString(14), cur.getInt(15));
				// Position 17 is the online score column.
				artist.setOnlineScore(cur.getInt(17));
			} while(cur.moveToNext());
		}
	
		cur.close();

		// Albums stay in query order here, not sorted by release date as in getAllAlbumsByArtist.
		Cursor cur2 = mDB.rawQuery(queryAlbums, null);
		if(cur2.getCount()>0){		
			cur2.moveToFirst();		
			do{			
				Album album = new Album(cur2.getInt(0),cur2.getString(1),cur2.getString(2),cur2.getInt(3),
										cur2.getString(4), cur2.getInt(5), cur2.getInt(6));
				 
				album.setArtworkMedia(getMediaWithoutOpen(album.getArtwork()));
				album.setArtist(artist);
				albums.add(album);		
				
			} while(cur2.moveToNext());
		}
	
		cur2.close();
		
		
		Cursor cur3 = mDB.rawQuery(querySongs, null);
		if(cur3.getCount()>0){		
			cur3.moveToFirst();		
			do{			
				 Song song = new Song(cur3.getInt(0), cur3.getString(1), cur3.getString(2), cur3.getString(3),
						cur3.getString(4), cur3.getInt(5), cur3.getInt(6), cur3.getInt(7));			
				 
				
				// Linear search for the song's album among the loaded ones; a song whose album id
				// is not among them keeps no album.
				for(int i=0; i<albums.size();i++){
					Album auxalbum = albums.get(i);
					 if(song.getAlbumId().equals(auxalbum.getId())){
						 song.setAlbum(auxalbum);
						 break;
					 }
				}
								
				song.setArtist(artist);
					
				songs.add(song);
				
				
				
			} while(cur3.moveToNext());
		}
	
		cur3.close();		
		
		close();
		
		// Requires the artist row to exist; without it artist is still null at this point.
		artist.setAlbums(albums);
		
		if(artist.getAlbums()!=null && artist.getAlbums().size()>0 && artist.getAlbums().get(0)!=null &&
				artist.getAlbums().get(0).getArtworkMedia()!=null){
				artist.setArtwork(artist.getAlbums().get(0).getArtworkMedia());
		}
		
		return songs;	
	}
	
	
	
	
	/******* GAME QUESTION table FUNCTIONS ***********/	

	
	
	public synchronized static void  insertOrUpdateGameQuestion(GameQuestion gameQuestion){	
		// Looks up the played game first; when it exists its id goes into the game column,
		// otherwise the question is stored with no game link.
		PlayedGame bdplayedgame = getPlayedGame(gameQuestion.getGameId());
		
		ContentValues values = new ContentValues();
		
		
		if(bdplayedgame!=null){
			values.put(GQ_GAME, bdplayedgame.getId());
		}	
		
		values.put(GQ_CORRECTLYANSWERED, gameQuestion.getCorrectlyAnswered());
		values.put(GQ_RESPONSETIME, gameQuestion.getResponseTime());
		values.put(GQ_SCORE, gameQuestion.getScore());
		values.put(GQ_QUESTIONTYPEITEM, gameQuestion.getQuestionTypeId());
		values.put(GQ_SONG, gameQuestion.getSongId());
		
		
			
		open();
		// The values never contain the question id, so replace cannot hit an existing key and each
		// call adds a new row with a fresh autoincrement id.
		mDB.replace(GAMEQUESTION, null, values);	
		close();
	}
	
	/**
	 * Removes every question row linked to the played game.
	 */
	public synchronized static void deleteAllQuestionsByPlayedGame(Integer playedGameId){	
		open();	
		mDB.delete(GAMEQUESTION, GQ_GAME+" = "+playedGameId, null);
		close();		
	}


	/**
	 * Loads the question row, then, each under its own open/close, the song, the question type and
	 * the played game. The id must exist, since the setters below work on the loaded object.
	 */
	public synchronized static GameQuestion getGameQuestion(Integer gameQuestionId){	
		String query = "select * from "+GAMEQUESTION+" where "+GQ_ID+" = "+gameQuestionId;
		GameQuestion gameQuestion = null;	
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{
				
				// Positions follow the table: id, correctlyAnswered, responseTime read as a
				// double, score, game, questionTypeItem, song.
				gameQuestion = new GameQuestion(cur.getInt(0), cur.getInt(1), cur.getDouble(2),
						cur.getInt(3), cur.getInt(4), cur.getInt(5),cur.getInt(6));
			
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		Song song = getSong(gameQuestion.getSongId());
		gameQuestion.setSong(song);		
		
		
		// getQuestionTypeWithoutOpen needs an open connection, so it gets its own open/close pair
		// here.
		open();	
		QuestionType questionType = getQuestionTypeWithoutOpen(gameQuestion.getQuestionTypeId());
		gameQuestion.setQuestionType(questionType);
		close();
		
		// getPlayedGame builds all questions of that game as new objects, so the attached game
		// holds copies rather than this instance.
		PlayedGame game = getPlayedGame(gameQuestion.getGameId());
		gameQuestion.setGame(game);
		
		return gameQuestion;
	}
	
	/**
	 * Finds the played game id stored on the online game, then loads its questions; returns an
	 * empty list when the challenge has no row.
	 */
	public synchronized static ArrayList<GameQuestion> getAllGameQuestionsByOnlineGame(Integer onlineGame){
		String query = "select "+OG_PLAYEDGAME+ " from "+ONLINEGAME +" where "+OG_CHALLENGEID+" = " +onlineGame;
		Integer playedGameId=null;	
		
		open();
		Cursor cur =mDB.rawQuery(query, null);		
		
		if(cur.getCount()>0){			
			cur.moveToFirst();		
			do{
				playedGameId = cur.getInt(0);
			} while(cur.moveToNext());
		}
		cur.close();
		
		close();
		
		
		ArrayList<GameQuestion> questions = new ArrayList<GameQuestion>();	
			
		
		if(playedGameId!=null){
			questions = getAllGameQuestionsByPlayedGame(playedGameId);
		}
	
	
		return questions;	
	}
	
	/**
	 * Position 19 is totalAnswers in the user table; 0 when there is no isMe row.
	 */
	public synchronized static Integer getNumberOfQuestions(){
			
		String query = "select * from "+USER + " WHERE "+US_ISME+" = 1 ";
		Integer number = 0;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			
			number = cur.getInt(19);		
		}
		
		cur.close();
		
		close();

		return number;
	}
	
	/**
	 * Position 20 is totalCorrectAnswers.
	 */
	public synchronized static Integer getNumberOfCorrectQuestions(){
		
		String query = "select * from "+USER + " WHERE "+US_ISME+" = 1 ";
		Integer number = 0;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			
			number = cur.getInt(20);		
		}
		
		cur.close();
		
		close();

		return number;
	}
		
	/**
	 * Collects the raw question rows and closes, then adds song and question type to each. The
	 * second pass runs after the cursor is done because getSong and the open/close pair around
	 * getQuestionTypeWithoutOpen each close mDB.
	 */
	public synchronized static ArrayList<GameQuestion> getAllGameQuestionsByPlayedGame(Integer playedGameId){
		String query = "select * from "+GAMEQUESTION+" where "+GQ_GAME+" = "+playedGameId;	
		ArrayList<GameQuestion> gameQuestions = new ArrayList<GameQuestion>();	
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{
				GameQuestion gameQuestion = new GameQuestion(cur.getInt(0), cur.getInt(1), cur.getDouble(2),
						cur.getInt(3), cur.getInt(4), cur.getInt(5),cur.getInt(6));

				gameQuestions.add(gameQuestion);
				
			} while(cur.moveToNext());
		}
	
		cur.close();
		
		close();
		
		
		ArrayList<GameQuestion> questions = new ArrayList<GameQuestion>();	
			
		
		for(int i =0; i< gameQuestions.size(); i++){
			GameQuestion gq = gameQuestions.get(i);
			
		
			Song song = getSong(gq.getSongId());
			gq.setSong(song);
		
			
			open();
			QuestionType questionType = getQuestionTypeWithoutOpen(gq.getQuestionTypeId());
			gq.setQuestionType(questionType);	
			close();
			
			questions.add(gq);
			
		}	
	
		
	
		return questions;	
	}
	

	
	
	
	
	
	
	/******* GAME ACHIEVEMENT table FUNCTIONS ***********/
	

	public synchronized static void  insertOrUpdateAchievement(Achievement achievement){	

		// Stores an achievement with replace keyed on serverIdentifier, turning null limits and
		// score into numbers so the range query in getAchievement can compare them.
		ContentValues values = new ContentValues();
		
		values.put(GA_SERVERIDENTIFIER, achievement.getServerIdentifier());
		values.put(GA_TYPE, achievement.getType());
		values.put(GA_ACHIEVEMENTID, achievement.getAchievementId());
		
		values.put(GA_ATTRIBUTESFORMESSAGETEXT, achievement.getAttributesForMessageTextString());
		values.put(GA_ATTRIBUTESFORSHARETEXT, achievement.getAttributesForShareTextString());
		
		Integer lowerQuestion;
		Integer upperQuestion;
		Integer minimumScoreValue;
		
		// Missing limits become 0 and 10 and a missing minimum score becomes 0; an achievement
		// with none set matches any 0 to 10 correct answers and any non-negative score.
		if (achievement.getLowerCorrectQuestionLimit() == null){
		    lowerQuestion = 0;
		}else{
			lowerQuestion = achievement.getLowerCorrectQuestionLimit();
		}

		if (achievement.getUpperCorrectQuestionLimit() == null){
			upperQuestion = 10;
		}else{
			upperQuestion = achievement.getUpperCorrectQuestionLimit();
		}

		if (achievement.getMinimumScore() == null){
			minimumScoreValue = 0;
		}else{
			minimumScoreValue = achievement.getMinimumScore();
		}

		values.put(GA_LOWERCORRECTQUESTIONLIMIT, lowerQuestion);
		
		values.put(GA_MESSAGETEXTSTOLOCALIZE, achievement.getMessageTextsToLocalizeString());
		
		values.put(GA_MINIMUMSCORE, minimumScoreValue);
		values.put(GA_PURCHASABLEITEMIDTOBUY, achievement.getPurchasableItemIdToBuy());
		
		values.put(GA_SHARETEXTSTOLOCALIZE, achievement.getShareTextsToLocalizeString());
		
		values.put(GA_TIMESSHOWN, achievement.getTimesShown());
		
		values.put(GA_UPPERCORRECTQUESTIONLIMIT, upperQuestion);
		values.put(GA_VALIDPURCHASABLEITEMSIDS, achievement.getValidPurchasableItemIds());
		values.put(GA_ARTISTSIDS, achievement.getArtistsIds());
		
		open();
		mDB.replace(GAMEACHIEVEMENT, null, values);	
		
		close();

	}
	
	/**
	 * Returns the achievement with this server identifier, parsing only the two map strings that
	 * belong to its type; other types get no parsed maps. Returns null when no row matches.
	 */
	public synchronized static Achievement getAchievement(Integer achievementId){		
		String query = "select * from "+GAMEACHIEVEMENT+" where "+GA_SERVERIDENTIFIER+" = "+ achievementId;
		Achievement achievement = null;	
		
		open();
		Cursor cur =mDB.rawQuery(query, null);		
		
		if(cur.getCount()>0){
			
			cur.moveToFirst();				
			do{
				
				// Positions 0 to 13 follow the gameachievement column order from serverIdentifier
				// to artistsIds.
				achievement = new Achievement(cur.getInt(0), cur.getString(1),
						cur.getInt(2), cur.getString(3), cur.getString(4),
						cur.getInt(5), cur.getString(6), cur.getString(7),
						cur.getInt(8), cur.getInt(9), cur.getInt(10),
						cur.getInt(11), cur.getString(12), cur.getString(13));
				
				Type maptype = new TypeToken<Map<String, String>>() {}.getType();
				Gson gson = new Gson();
				
				
				
				if(achievement.getType().equals(GAMEACHIEVEMENT_TYPE_MESSAGE)){
				    if(achievement.getAttributesForMessageTextString()!=null && !achievement.getAttributesForMessageTextString().equals("")){
				    	Map<String, String> map = null;
				    	// A parse failure leaves map null, and null is then set on the
				    	// achievement.
				    	try{
				    		map = gson.fromJson(achievement.getAttributesForMessageTextString(), maptype);
				    	}catch(Exception e){}
				    	
				    	achievement.setAttributesForMessageText(map);				    	
				    }	
				    
				    if(achievement.getMessageTextsToLocalizeString()!=null && !achievement.getMessageTextsToLocalizeString().equals("")){
				    	Map<String, String> map = null;
				    	try{
				    		map = gson.fromJson(achievement.getMessageTextsToLocalizeString(), maptype);
				    	}catch(Exception e){}
				    	
				    	achievement.setMessageTextsToLocalize(map);				    	
				    }	    
				}else if(achievement.getType().equals(GAMEACHIEVEMENT_TYPE_SHARE)){					
					if(achievement.getAttributesForShareTextString()!=null && !achievement.getAttributesForShareTextString().equals("")){
				    	Map<String, String> map = null;
				    	try{
				    		map = gson.fromJson(achievement.getAttributesForShareTextString(), maptype);
				    	}catch(Exception e){}
				    	
				    	achievement.setAttributesForShareText(map);				    	
				    }	
				    
				    if(achievement.getShareTextsToLocalizeString()!=null && !achievement.getShareTextsToLocalizeString().equals("")){
				    	Map<String, String> map = null;
				    	try{
				    		map = gson.fromJson(achievement.getShareTextsToLocalizeString(), maptype);
				    	}catch(Exception e){}
				    	
				    	achievement.setShareTextsToLocalize(map);				    	
				    }						
				}				
				
			} while(cur.moveToNext());
		}
	
		
		return achievement;
		
			
	}
	
	/**
	 * Picks the least-shown achievement of the type whose correct-answer range contains
	 * correct_questions and whose minimum score is at most score, applies the artist rules, and
	 * counts the pick as shown. Returns null when nothing passes.
	 */
	public synchronized static Achievement getAchievement(List<Integer> lastArtistsPlayed, Integer type, Integer score, Integer correct_questions){		
		// Example: type 1, score 450 and 7 correct match rows with lower limit at most 7, upper
		// limit at least 7 and minimumScore at most 450, lowest timesShown first.
		String query = "select * " +
				"from "+GAMEACHIEVEMENT+" where "+GA_TYPE+" = "+ type+
				" AND "+GA_LOWERCORRECTQUESTIONLIMIT+" <= " + correct_questions +
				" AND "+GA_UPPERCORRECTQUESTIONLIMIT+" >= " + correct_questions +
				" AND "+GA_MINIMUMSCORE+" <= " + score +
				" ORDER BY "+GA_TIMESSHOWN;
		
		
		Achievement achievement = null;	
		
		open();
		Cursor cur =mDB.rawQuery(query, null);		
		
		if(cur.getCount()>0){
			
			cur.moveToFirst();				
			do{
				
				achievement = new Achievement(cur.getInt(0), cur.getString(1),
						cur.getInt(2), cur.getString(3), cur.getString(4),
						cur.getInt(5), cur.getString(6), cur.getString(7),
						cur.getInt(8), cur.getInt(9), cur.getInt(10),
						cur.getInt(11), cur.getString(12), cur.getString(13));
				
				Type maptype = new TypeToken<Map<String, String>>() {}.getType();
				Gson gson = new Gson();
				
				// Artist rules apply only when artistsIds holds something other than empty text or
				// the text null; otherwise the row is accepted as is.
				if(achievement.getArtistsIds() != null && !achievement.getArtistsIds().equals("") && !achievement.getArtistsIds().equals("null")){
					
					if(achievement.getType().equals(GAMEACHIEVEMENT_TYPE_MESSAGE)){
						
						if(!hasArtistValid(lastArtistsPlayed,achievement,  gson)){
							// Inside a do-while, continue jumps to the moveToNext test, so a
							// rejected row moves on to the next candidate.
							continue;
						}
						
					}else if(achievement.getType().equals(GAMEACHIEVEMENT_TYPE_SHARE)){				
						// share achievements tied to artists only fit games with no artist or one matching artist
						if(lastArtistsPlayed.size() > 1 || (lastArtistsPlayed.size() == 1 && !hasArtistValid(lastArtistsPlayed,achievement,  gson))){
							continue;
						}
					}
					
				}
				
				// Only the accepted row has its maps built; the break leaves the cursor on it, so
				// the isAfterLast check keeps it.
				achievement.calculateMaps();
				
				break;	
				
			} while(cur.moveToNext());
			// Past the last row, no candidate matched.
			if(cur.isAfterLast()) achievement = null;
		}
		
		cur.close();
		
		close();
		
		if(achievement!=null){
			// Counted after the cursor is closed, since updateAchievementTimesShown opens and
			// closes on its own; raising the count pushes this achievement behind others next
			// time, so counts 3 and 5 become 4 and 5.
			updateAchievementTimesShown(achievement.getServerIdentifier());
		}
		
		return achievement;
		
	}
	
	/**
	 * True when the achievement names no artists; otherwise true only if some id in its JSON array
	 * equals some id in lastArtistsPlayed. Example: "[4,9]" with played [9] gives true, with
	 * played [2] false; unparsable JSON gives false.
	 */
	private static boolean hasArtistValid(List<Integer> lastArtistsPlayed, Achievement achievement, Gson gson){
		boolean isValid = true;
			if(achievement.getArtistsIds() != null && !achievement.getArtistsIds().equals("") && !achievement.getArtistsIds().equals("null")){
				isValid = false;
				
				Type arrayIntType = new TypeToken<ArrayList<Integer>>() {}.getType();
				
				try{
					List<Integer> artists = gson.fromJson(achievement.getArtistsIds(), arrayIntType);
					
					for(Integer artist: artists){
						for(Integer lastArtist: lastArtistsPlayed){
							if(artist.equals(lastArtist)){
								isValid = true;
								// Exits only the inner loop; the outer loop goes on, but isValid
								// stays true.
								break;
							}
						}
					}						
					
				}catch(Exception e){e.printStackTrace();}
				
			}
		
		return isValid;
	}
	
		
	/**
	 * Adds one to timesShown in SQL for the given server identifier.
	 */
	public synchronized static void  updateAchievementTimesShown(Integer achievementid){	
		String query = "UPDATE "+GAMEACHIEVEMENT+" SET "+GA_TIMESSHOWN+" = "+GA_TIMESSHOWN+" + 1"
				+" WHERE "+GA_SERVERIDENTIFIER +" = "+achievementid;
				
		open();
		mDB.execSQL(query);			
		close();
	}
	
	

	
	

	/******* PLAYED GAME table FUNCTIONS ***********/
	

	public synchronized static Integer  insertOrUpdatePlayedGame(PlayedGame playedGame){	
		// Stores a played game and returns its row id. The id is put only when a row already
		// exists, so replace rewrites that row and returns the same id; otherwise SQLite assigns a
		// new id. -1 means the write failed.
		PlayedGame bdplayedgame = getPlayedGame(playedGame.getId());
		
		ContentValues values = new ContentValues();
		Integer id;
		
		if(bdplayedgame!=null){
			values.put(PG_ID, playedGame.getId());
		}	
		
		values.put(PG_ALLOWEDQUESTIONTYPES, playedGame.getAllowedQuestionTypesString());
		values.put(PG_FINISHED, playedGame.getFinished());
		values.put(PG_ISUPLOADED, playedGame.getUploaded());
		values.put(PG_PLAYDATE, playedGame.getPlayDate());
		values.put(PG_TOTALSCORE, playedGame.getTotalScore());
		values.put(PG_TOTALTIME, playedGame.getTotalTime());
		values.put(PG_GAMETYPEITEM, playedGame.getGameTypeId());

			
		open();
		id = (int) mDB.replace(PLAYEDGAME, null, values);	
		close();
		
		return id;
	}
	
	/**
	 * Stores a challenge and returns its row id. With updateUserData false and a stored row, the
	 * user's own fields keep their stored values while opponent and status fields come from
	 * onlineGame; with true, everything comes from onlineGame and its played game is rewritten.
	 */
	public synchronized static Integer  insertOrUpdateOnlineGame(OnlineGame onlineGame, boolean updateUserData){	
		ContentValues values = new ContentValues();
		Integer id=null;
		
		// Read before any write so the stored user fields and played game link can be carried
		// over.
		OnlineGame old = getOnlineGame(onlineGame.getId());

		// -1 marks a game with no server id yet; the key is left out and replace inserts a row
		// under a new id.
		if(!onlineGame.getId().equals(-1)){
			values.put(OG_CHALLENGEID, onlineGame.getId());
		}
		
		
		values.put(OG_ARTISTS, onlineGame.getArtists());
		values.put(OG_CREATEDBYUSER, onlineGame.isCreatedByUser() ? 1:0);
		values.put(OG_DATECREATED,onlineGame.getDateCreated());
		values.put(OG_DATEUPDATED,onlineGame.getDateUpdated());
		values.put(OG_GAMESTATUS,onlineGame.getGameStatus());
		values.put(OG_HASNEWCHANGES,onlineGame.isHasNewChanges() ? 1:0);
		values.put(OG_ISFRIENDLY,onlineGame.isFriendly() ? 1:0);
		values.put(OG_OPPONENTANSWERSDATA, onlineGame.getOpponentAnswersData());
		values.put(OG_OPPONENTFULLNAME, onlineGame.getOpponentFullName());	
		values.put(OG_OPPONENTGAMETYPE, onlineGame.getOpponentGameType());
		values.put(OG_OPPONENTHASPAIDFORLOSTGAME, onlineGame.isOpponentHasPaidForLostGame() ? 1:0);
		values.put(OG_OPPONENTID, onlineGame.getOpponentId());	
		values.put(OG_OPPONENTONLINEARTISTSCORE, onlineGame.getOpponentOnlineArtistScore());	
		values.put(OG_OPPONENTORDEREDANSWERSDATA, onlineGame.getOpponentOrderedAnswersData());
		values.put(OG_OPPONENTORDEREDONLINEARTISTSCORE, onlineGame.getOpponentOrderedOnlineArtistScore());
		values.put(OG_OPPONENTQUESTIONTYPES, onlineGame.getOpponentQuestionTypes());
		values.put(OG_OPPONENTTOTALSCORE, onlineGame.getOpponentTotalScore());
		values.put(OG_OPPONENTUSERNAME, onlineGame.getOpponentUsername());
		values.put(OG_ISFAKE, onlineGame.isFake());
		
		// Each of these pairs takes the stored value over the incoming one only when user data is
		// to be kept and a stored row exists.
		if(!updateUserData && old!=null){
			values.put(OG_ISUPLOADED, old.getUploaded());
		}else{
			values.put(OG_ISUPLOADED,onlineGame.getUploaded());
		}
		if(!updateUserData && old!=null){
			values.put(OG_USERGAMETYPE, old.getUserGameType());
		}else{
			values.put(OG_USERGAMETYPE, onlineGame.getUserGameType());
		}
		
		if(!updateUserData && old!=null){
			values.put(OG_USERTOTALSCORE, old.getUserTotalScore());
		}else{
			values.put(OG_USERTOTALSCORE, onlineGame.getUserTotalScore());
		}
		values.put(OG_USERHASPAIDFORLOSTGAME, onlineGame.isUserHasPaidForLostGame() ? 1:0);
		
		if(!updateUserData && old!=null){
			values.put(OG_USERONLINEARTISTSCORE, old.getUserOnlineArtistScore());
		}else{
			values.put(OG_USERONLINEARTISTSCORE, onlineGame.getUserOnlineArtistScore());
		}
		
		if(!updateUserData && old!=null){
			values.put(OG_USERQUESTIONSTYPES, old.getUserQuestionTypes());
		}else{
			values.put(OG_USERQUESTIONSTYPES, onlineGame.getUserQuestionTypes());
		}
		
		if(!updateUserData && old!=null){
			values.put(OG_USERANSWERSDATA, old.getUserAnswersData());
		}else{
			values.put(OG_USERANSWERSDATA, onlineGame.getUserAnswersData());
		}
		
		values.put(OG_WINNERID, onlineGame.getWinnerId());
		
		// opponent holds the appuser id; it is written only when an opponent object is present,
		// and replace leaves the column NULL otherwise.
		if(onlineGame.getOpponent()!=null){
			values.put(OG_OPPONENT, onlineGame.getOpponent().getId());
		}
		
		// Rewrites the played game: deletes the old one with its questions, inserts the new one,
		// writes its id back onto the object and inserts each question under that id.
		if(updateUserData && onlineGame.getPlayedGame()!=null){		
			
			if(old!=null && old.getPlayedGame()!=null){				
				// deletePlayedGame also removes that game's question rows.
				deletePlayedGame(old.getPlayedGame().getId());
			}		
			
			Integer playedGameId = insertOrUpdatePlayedGame(onlineGame.getPlayedGame());
			
			onlineGame.getPlayedGame().setId(playedGameId);
			
			if(onlineGame.getPlayedGame().getQuestions()!=null){				
				ArrayList<GameQuestion> questions = onlineGame.getPlayedGame().getQuestions();
				for(int questionIndex = 0; questionIndex < questions.size(); questionIndex++) {
					GameQuestion gameQuestion = questions.get(questionIndex);
					gameQuestion.setGame(onlineGame.getPlayedGame());
					gameQuestion.setGameId(playedGameId);
					// Each call adds a new question row, as insertOrUpdateGameQuestion never
					// reuses an id.
					insertOrUpdateGameQuestion(gameQuestion);		
				}
			}
			
			values.put(OG_PLAYEDGAME, playedGameId);
		}else if(old!=null && old.getPlayedGame()!=null){
			values.put(OG_PLAYEDGAME, old.getPlayedGame().getId());
		}
		
		open();
		// replace returns the row id as a long; in this INTEGER PRIMARY KEY table it equals the
		// challenge id when one was given.
		id = Long.valueOf(mDB.replace(ONLINEGAME, null, values)).intValue();	
		close();
		
		return id;
	}
	
	/**
	 * Returns the challenge or null; opponent and played game are loaded only when a row was read,
	 * after the cursor and connection are closed, since getAppUser and getPlayedGame open and
	 * close on their own.
	 */
	public synchronized static OnlineGame getOnlineGame(Integer id){
		String query = "select * from "+ONLINEGAME+" where "+OG_CHALLENGEID+" = "+id;
		OnlineGame game = null;	
		
		
		int userid = -1;
		int playedgameid = -1;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
					
					// Near the end the arguments leave column order: positions 22, 23 and 21 are
					// passed in that sequence to match the constructor's parameters.
					game = new OnlineGame(cur.getInt(0), //id
							   cur.getString(1), //artists
							   cur.getInt(2)!=0,  //createdbyuser
							   cur.getString(3),//datecreated 
							   cur.getString(4),//dateupdated
							   cur.getInt(5),//gamestatus
							   cur.getInt(6)!=0,//hasnewchanges
							   cur.getInt(7)!=0,//isFriendly
							   cur.getInt(8),//isUploaded 
							   cur.getString(9),//"opponentAnswersData 
							   cur.getString(10),//"opponentFullname, 													  
							   cur.getInt(11), //opponentGametype 													  
							   cur.getInt(12)!=0,//opponentHastPaidForLostGame 
							   cur.getInt(13), //opponentID 
							   cur.getString(14), //opponentOnlineArtistScore, 
							   cur.getString(15), //opponentOrderedAnswersData,													 
							   cur.getString(16), //opponentOrderedOnlineArtistScore,												 
							   cur.getString(17), //"opponentQuestionTypes 													  
							   cur.getInt(18),//opponentTotalScore 
							   cur.getString(19), //opponentUsername
							   cur.getInt(20), //userGameType
							   cur.getInt(22)!=0,//userHasPaidForLostGame 
							   cur.getString(23), //userOnlineArtistScore, 
							   cur.getString(21), //userAnswersData,	
							   cur.getString(24), //userQuestionTypes
							   cur.getInt(25), //usertotalScore;
							   cur.getInt(26), //winnerID;
							   cur.getInt(27)!=0, //isFake;
							   null, null);
					
					// Link ids come from positions 29 and 28, the last two columns.
					playedgameid = cur.getInt(29);
					userid = cur.getInt(28);
					
			} while(cur.moveToNext());
		}
		cur.close();
		close();
		
		if(game!=null && userid!=-1 && playedgameid!=-1){
			game.setOpponent(getAppUser(userid));
			game.setPlayedGame(getPlayedGame(playedgameid));
		}
		
		return game;
	}
	
	/**
	 * Same as getOnlineGame but selects the challenge by its playedGame column.
	 */
	public synchronized static OnlineGame getOnlineGameByPlayedGame(Integer id){
		String query = "select * from "+ONLINEGAME+" where "+OG_PLAYEDGAME+" = "+id;
		OnlineGame game = null;	
		
		
		int userid = -1;
		int playedgameid = -1;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
					
					game = new OnlineGame(cur.getInt(0), //id
							   cur.getString(1), //artists
							   cur.getInt(2)!=0,  //createdbyuser
							   cur.getString(3),//datecreated 
							   cur.getString(4),//dateupdated
							   cur.getInt(5),//gamestatus
							   cur.getInt(6)!=0,//hasnewchanges
							   cur.getInt(7)!=0,//isFriendly
							   cur.getInt(8),//isUploaded 
							   cur.getString(9),//"opponentAnswersData 
							   cur.getString(10),//"opponentFullname, 													  
							   cur.getInt(11), //opponentGametype 													  
							   cur.getInt(12)!=0,//opponentHastPaidForLostGame 
							   cur.getInt(13), //opponentID 
							   cur.getString(14), //opponentOnlineArtistScore, 
							   cur.getString(15), //opponentOrderedAnswersData,													 
							   cur.getString(16), //opponentOrderedOnlineArtistScore,												 
							   cur.getString(17), //"opponentQuestionTypes 													  
							   cur.getInt(18),//opponentTotalScore 
							   cur.getString(19), //opponentUsername
							   cur.getInt(20), //userGameType
							   cur.getInt(22)!=0,//userHasPaidForLostGame 
							   cur.getString(23), //userOnlineArtistScore, 
							   cur.getString(21), //userAnswersData,	
							   cur.getString(24), //userQuestionTypes
							   cur.getInt(25), //usertotalScore;
							   cur.getInt(26), //winnerID;
							   cur.getInt(27)!=0, //isFake;
							   null, null);
					
					playedgameid = cur.getInt(29);
					userid = cur.getInt(28);
					
			} while(cur.moveToNext());
		}
		cur.close();
		close();
		
		if(game!=null && userid!=-1 && playedgameid!=-1){
			game.setOpponent(getAppUser(userid));
			game.setPlayedGame(getPlayedGame(playedgameid));
		}
		
		return game;
	}
	
		
	/**
	 * Sets the upload progress value of one challenge; getNotUploadedChallenges later compares it
	 * with APIChallenge.UPLOADED_SCORES.
	 */
	public synchronized static void  setOnlineGameUploaded(Integer gameid, Integer value){	
		ContentValues values = new ContentValues();
		
		values.put(OG_ISUPLOADED, value);
		
		open();
		mDB.update(ONLINEGAME, values, OG_CHALLENGEID+" = "+gameid, null);	
		close();
		
		
	}
	
	/**
	 * Selects the challenge by its playedGame column, not by challenge id.
	 */
	public synchronized static void  setUserScoreOnlineGameWithGamePlayedId(Integer gamePlayedId, Integer score){	
		
		ContentValues values = new ContentValues();
		
		values.put(OG_USERTOTALSCORE, score);
		
		open();
		mDB.update(ONLINEGAME, values, OG_PLAYEDGAME+" = "+gamePlayedId, null);		
		close();
		
		
	}
	
	public synchronized static void  setUserAnswersDataWithGamePlayedId(Integer gamePlayedId, String answersData){	
		
		ContentValues values = new ContentValues();
		
		values.put(OG_USERANSWERSDATA, answersData);
		
		open();
		mDB.update(ONLINEGAME, values, OG_PLAYEDGAME+" = "+gamePlayedId, null);		
		close();
		
		
	}
	
	/**
	 * Stores the user's online artist score text on the challenge with this id.
	 */
	public synchronized static void  setUserOnlineArtistScore(Integer onlinegameId, String scores){	
		ContentValues values = new ContentValues();
		
		values.put(OG_USERONLINEARTISTSCORE, scores);
		
		open();
		mDB.update(ONLINEGAME, values, OG_CHALLENGEID+" = "+onlinegameId, null);		
		close();
		
	}
	
	public synchronized static void  setOpponentOnlineArtistsScore(Integer onlinegameId, String scores){	
		
		ContentValues values = new ContentValues();
		
		values.put(OG_OPPONENTONLINEARTISTSCORE, scores);
		
		open();
		mDB.update(ONLINEGAME, values, OG_CHALLENGEID+" = "+onlinegameId, null);		
		close();
		
	}
	

	
	/**
	 * Decides the winner once both players' answers are stored and writes winnerID, returning true
	 * when the signed-in user won. id is a challenge id when isOnlineGameId is true, else a played
	 * game id. Nothing is written when a condition below fails.
	 */
	public synchronized static boolean  calculateWinnerIfPossible(Integer id, boolean isOnlineGameId){	
		boolean winnerIsUser = false;
		OnlineGame og;
		if(isOnlineGameId){
			og = getOnlineGame(id);
		}else{
			og = getOnlineGameByPlayedGame(id);
		}
		
		// Needs a stored isMe row, since getMe returns null without one.
		Integer myId = getMe().getId();
		// Runs only when both answer strings are present, the opponent's is not an empty JSON
		// array and the user did not create the challenge.
		if(og!=null && og.getOpponentAnswersData()!=null && !og.getOpponentAnswersData().isEmpty() && !og.getOpponentAnswersData().equals("[]") &&
				og.getUserAnswersData()!=null && !og.getUserAnswersData().isEmpty() && !og.isCreatedByUser() ){
			
					
					Gson gson = new Gson();			
					
					Type arrayListResultsType = new TypeToken<ArrayList<APIChallengeResults>>() {}.getType();
					ArrayList<APIChallengeResults> userResults = null;
					// Unparsable answer data leaves the list null, which the size check below
					// rejects.
					try{
						userResults = gson.fromJson(og.getUserAnswersData(), arrayListResultsType);
					}catch(Exception e){}
					
					ArrayList<APIChallengeResults> opponentResults = null;
					try{
						opponentResults = gson.fromJson(og.getOpponentAnswersData(), arrayListResultsType);
					}catch(Exception e){}
					
					
					// Both players must have the same number of answers; 10 against 7 sets no
					// winner.
					if(opponentResults!=null && userResults!=null && opponentResults.size()==userResults.size()){
						
						Integer winnerId = -1;
						
						APIMe me = getMe();
					
						Integer userCorrect = Integer.valueOf(0);
						Integer opponentCorrect = Integer.valueOf(0);
						
						
						for(int i=0; i<userResults.size();i++){
							if(userResults.get(i).isCorrect()){
								userCorrect ++;
							}
						}
						
						
						for(int i=0; i<opponentResults.size();i++){						
							if(opponentResults.get(i).isCorrect()){
								opponentCorrect ++;
							}							
						}
						
						Integer userTotalScore = og.getUserTotalScore();
						Integer opponentTotalScore = og.getOpponentTotalScore();
						
						Integer userGameType = og.getUserGameType();
						Integer opponentGameType = og.getOpponentGameType();
						
						Integer opponentId = og.getOpponentId();
						
						boolean createdByUser = og.isCreatedByUser();
						
						
						GameType userGameTypeObject = getGameType(userGameType);
						GameType opponentGameTypeObject = getGameType(opponentGameType);
						
				
						// Higher total score wins; on equal scores the game type with the higher
						// difficulty level wins, and equal levels or a missing game type give the
						// win to the player who did not create the challenge. Example: 1200
						// against 1200 with levels 3 and 2 makes the user the winner.
						if(userTotalScore.intValue()>opponentTotalScore.intValue()){
							//user wins
							winnerId = me.getId();
						}else if(userTotalScore.intValue()<opponentTotalScore.intValue()){
							//opponent wins
							winnerId = opponentId;
						}else{
							
							if(userGameTypeObject!=null && opponentGameTypeObject!=null){

								if(userGameTypeObject.getDifficultLevel()>opponentGameTypeObject.getDifficultLevel()){
									
									winnerId = me.getId();	
								}else if(userGameTypeObject.getDifficultLevel()<opponentGameTypeObject.getDifficultLevel()){
									winnerId = opponentId;
								}else{									
									//we have a draw, the player who did not create the game wins.
									if(createdByUser){
									    winnerId = opponentId;
										}else{
										    winnerId = me.getId();
										}
									
								}
								
							}else{
								//we have a draw, the player who did not create the game wins.

									if(createdByUser){
									    winnerId = opponentId;
									}else{
									    winnerId = me.getId();
									}
								
							}
						}
						
		
						if(winnerId.equals(myId)){
							winnerIsUser = true;
						}
						
						// Stores the winner on the challenge row keyed by its challenge id.
						open();
						ContentValues values = new ContentValues();
						values.put(OG_WINNERID, winnerId);
						
						
						open();
						mDB.update(ONLINEGAME, values, OG_CHALLENGEID+" = "+og.getId(), null);
						close();
						
					}
					
					
		}
		
		return winnerIsUser;
	}
	
	
	/**
	 * Builds the answer list for a game, one object per question with a 1-based question_number.
	 * Wrong answers report time 0 and score 0; time is the response time divided by 10 and
	 * truncated, so 57 gives 5.
	 */
	public synchronized static JSONArray getUserAnswersDataJSON(Integer id, boolean isOnlineGameId){	
		ArrayList<GameQuestion> questions;
		if(isOnlineGameId)
			questions = getAllGameQuestionsByOnlineGame(id);
		else{
			questions = getAllGameQuestionsByPlayedGame(id);
		}
		
		JSONArray results = new JSONArray();
			
		try{			
			
			for(int i=0; i<questions.size(); i++){
				JSONObject resultsObject = new JSONObject();
				resultsObject.put("question_number", i+1);
				
				
				resultsObject.put("correct", questions.get(i).getCorrectlyAnswered().equals(0) ? false : true);	
				
				resultsObject.put("time", questions.get(i).getCorrectlyAnswered().equals(0) ? 0 : Double.valueOf(questions.get(i).getResponseTime()/10.0 ).intValue());
				resultsObject.put("score", questions.get(i).getCorrectlyAnswered().equals(0) ? 0 : questions.get(i).getScore().intValue());
				// Needs the question's song: a missing song throws, the exception is logged, and
				// the array built so far is returned.
				resultsObject.put("artist_id", questions.get(i).getSong().getArtistId());
				resultsObject.put("question_type", questions.get(i).getQuestionTypeId());
				// Falls back to a multiplier of 1.0 when the question type or its score factor is
				// missing.
				resultsObject.put("question_multiplier", questions.get(i).getQuestionType()!=null && questions.get(i).getQuestionType().getScoreFactor()!=null ? questions.get(i).getQuestionType().getScoreFactor() : 1.0);
				
				
				results.put(resultsObject);
			}	
			
		}catch(Exception e){
			Util.logwtf(context, "Failed to get UserAnswersDataJSON");
		}
			
		return results;
	}
	
	/**
	 * Selects challenges the user has not answered and did not create, plus every challenge the
	 * user created, then keeps those whose played game is missing or has fewer questions than
	 * GameBuilder.QUESTION_NUMBER_DEFAULT.
	 */
	public synchronized static ArrayList<OnlineGame> getPendingChallenges(){	
		
		// The == '' test matches only empty text; a NULL user answers column does not satisfy it.
		String query = "select * from "+ONLINEGAME+" WHERE ("+OG_USERANSWERSDATA+" == '' AND " +OG_CREATEDBYUSER +" = 0) OR "
				+"("+OG_CREATEDBYUSER +" = 1)";
		ArrayList<Integer> challengeids = new ArrayList<Integer>();	
		ArrayList<OnlineGame> challenges = new ArrayList<OnlineGame>();	
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{			
				challengeids.add(cur.getInt(0));				
			} while(cur.moveToNext());
		}
	
		cur.close();
		
		close();
		
		
		for(int i=0; i< challengeids.size(); i++){
			
			challenges.add(getOnlineGame(challengeids.get(i)));
		}
		
		ArrayList<OnlineGame> filteredChallenges = new ArrayList<OnlineGame>();
		
		for(int i=0; i<challenges.size(); i++){
			OnlineGame game = challenges.get(i);
			
			
			if(game.getPlayedGame() == null ||
			   game.getPlayedGame().getQuestions() == null || 
			   game.getPlayedGame().getQuestions().size()<GameBuilder.QUESTION_NUMBER_DEFAULT ){
				
				filteredChallenges.add(game);
			}
		}
	
		
		return filteredChallenges;
	}
	
	/**
	 * Returns the opponent id of every challenge where either side's answers are empty text; an
	 * opponent with several such challenges appears once per challenge.
	 */
	public synchronized static ArrayList<Integer> getUsersWithPendingChallenges(){	
		ArrayList<Integer> usersIds = new ArrayList<Integer>();
		String query = "select "+OG_OPPONENTID +" FROM "+ONLINEGAME+" WHERE "+OG_USERANSWERSDATA+ " == '' OR " 
				+OG_OPPONENTANSWERSDATA+ " == ''";
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{	
				usersIds.add(cur.getInt(0));
				
			} while(cur.moveToNext());
		}
		
		return usersIds;
	}
	
	/**
	 * Returns challenges where both sides have answers and the opponent's are not an empty JSON
	 * array, newest dateUpdated first, at most Constants.FINISHED_CHALLENGES_LIMIT; dateUpdated is
	 * text, so rows sort by string comparison.
	 */
	public synchronized static ArrayList<OnlineGame> getFinishedChallenges(){	
	
		String query = "select * from "+ONLINEGAME+" WHERE "+OG_USERANSWERSDATA+ " != '' AND " 
				+OG_OPPONENTANSWERSDATA +" != ''"
				+" AND " +OG_OPPONENTANSWERSDATA +" != '[]'"
				+" ORDER BY "+OG_DATEUPDATED + " DESC" +" LIMIT "+Constants.FINISHED_CHALLENGES_LIMIT;
		
	
		ArrayList<Integer> challengeids = new ArrayList<Integer>();	
		ArrayList<OnlineGame> challenges = new ArrayList<OnlineGame>();	
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{			
				challengeids.add(cur.getInt(0));				
			} while(cur.moveToNext());
		}
	
		cur.close();
		
		close();
		
		
		for(int i=0; i< challengeids.size(); i++){
			challenges.add(getOnlineGame(challengeids.get(i)));
		}
	
		
		return challenges;
	}
	

	/**
	 * Returns challenges whose isUploaded value is below APIChallenge.UPLOADED_SCORES, treating
	 * the column as an ordered progress value.
	 */
	public synchronized static ArrayList<OnlineGame> getNotUploadedChallenges(){
		
		String query = "select * from "+ONLINEGAME+" where "+OG_ISUPLOADED+" < "+APIChallenge.UPLOADED_SCORES;
		ArrayList<Integer> challengeids = new ArrayList<Integer>();	
		ArrayList<OnlineGame> challenges = new ArrayList<OnlineGame>();	
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{			
				challengeids.add(cur.getInt(0));				
			} while(cur.moveToNext());
		}
	
		cur.close();
		
		close();
		
		
		for(int i=0; i< challengeids.size(); i++){
			challenges.add(getOnlineGame(challengeids.get(i)));
		}
		
		return challenges;
	}
	
	
	
	
	/******* APPUSER table FUNCTIONS ***********/	

	
	public synchronized static Integer  insertOrUpdateAppUser(AppUser user){	
		// Writes an opponent profile with replace keyed on userID, overwriting all columns of a
		// stored profile; the returned row id equals the user id, or -1 on failure.
		ContentValues values = new ContentValues();
		
		values.put(AU_USERID, user.getId());		
		values.put(AU_AVATARURL, user.getAvatarURL());		
		values.put(AU_DEVICEID, user.getDeviceID());
		values.put(AU_EMAIL, user.getEmail());
		values.put(AU_FIRSTNAME, user.getFirstname());
		values.put(AU_FOLLOWERS, user.getFollowers());
		values.put(AU_FOLLOWING, user.getFollowing());		
		values.put(AU_FOLLOWINGARTISTS, user.getFollowingArtists());
		// Booleans are stored as 1 or 0; getAppUser turns them back with != 0.
		values.put(AU_ISBLOCKED, user.isBlocked() ? 1 : 0);
		values.put(AU_ISREGISTERED, user.isRegistered() ? 1 : 0);
		values.put(AU_ISREPORTED, user.isReported() ? 1 : 0);
		values.put(AU_LASTLOGIN, user.getLastLogin());
		values.put(AU_LASTNAME, user.getLastName());
		values.put(AU_MAXSCORE, user.getMaxScore());
		values.put(AU_PLAYERLEVEL, user.getPlayerLevel());
		values.put(AU_TOPARTISTSSTATS, user.getTopArtistsStats());
		values.put(AU_TOTALANSWERS, user.getTotalAnswers());
		values.put(AU_TOTALCHALLENGES, user.getTotalChallenges());
		values.put(AU_TOTALCHALLENGESVSUSER, user.getTotalChallengesVSUser());
		values.put(AU_TOTALCORRECTANSWERS, user.getTotalCorrectAnswers());
		values.put(AU_TOTALCHALLENGESWON, user.getTotalChallengesWon());
		values.put(AU_TOTALCHALLENGESWONVSUSER,user.getTotalChallengesWonVSUser());
		values.put(AU_TWITTERUSERNAME, user.getTwitterUsername());
		values.put(AU_USERNAME, user.getUsername());
	
		open();	
		Integer id = (int) mDB.replace(APPUSER, null, values);	
		close();
		
		return id;
	}
	
	/**
	 * Builds an opponent row from a public profile plus separately supplied totals. Fields the
	 * profile lacks are stored as empty text or 0, and isRegistered is always 0.
	 */
	public synchronized static Integer  insertOrUpdateAppUser(APIUserPublicProfile user, Integer totalAnswers, Integer totalChallengesVsUser, 
																Integer totalChallengesWonVsUser, Integer totalCorrectAnswers){	
		ContentValues values = new ContentValues();
		
		values.put(AU_USERID, user.getId());		
		
		// An avatar with a non-empty url stores that url; every other case stores empty text.
		if (user.getAvatar() !=null && user.getAvatar().getUrl()!=null && !user.getAvatar().getUrl().equals(""))
			values.put(AU_AVATARURL, user.getAvatar().getUrl());	
		else
			values.put(AU_AVATARURL, "");
			
		
		values.put(AU_DEVICEID, "");
		values.put(AU_EMAIL, user.getEmail());
		// The full name goes into both the first and the last name columns.
		values.put(AU_FIRSTNAME, user.getFull_name());
		values.put(AU_FOLLOWERS, ""); // don't know
 
		// following and followed artists are stored as their toString text, so both must be
		// non-null.
		values.put(AU_FOLLOWING, user.getFollowing().toString());
		values.put(AU_FOLLOWINGARTISTS, user.getFollowed_artists().toString()); 
		values.put(AU_ISBLOCKED, user.isIs_blocked() ? 1 : 0);
		values.put(AU_ISREGISTERED, 0); 
		values.put(AU_ISREPORTED, user.isIs_reported() ? 1 : 0);
		values.put(AU_LASTLOGIN, ""); 
		values.put(AU_LASTNAME, user.getFull_name());
		values.put(AU_MAXSCORE, 0); // don't know
		values.put(AU_PLAYERLEVEL, user.getLevel());
		values.put(AU_TOPARTISTSSTATS, ""); // don't know
		values.put(AU_TOTALANSWERS, totalAnswers);
		values.put(AU_TOTALCHALLENGES, user.getTotal_played_challenges());
		values.put(AU_TOTALCHALLENGESVSUSER, totalChallengesVsUser);
		values.put(AU_TOTALCORRECTANSWERS, totalCorrectAnswers);
		values.put(AU_TOTALCHALLENGESWON, user.getTotal_won_challenges());
		values.put(AU_TOTALCHALLENGESWONVSUSER,totalChallengesWonVsUser);
		values.put(AU_TWITTERUSERNAME, "");
		values.put(AU_USERNAME, user.getUsername());
	
		open();	
		Integer id = (int) mDB.replace(APPUSER, null, values);	
		close();
		
		return id;
	}
	
	/**
	 * Returns the profile with this user id or null; positions 0 to 23 follow the appuser column
	 * order and the ints at 8 to 10 become booleans.
	 */
	public synchronized static AppUser getAppUser(Integer id){	
		String query = "select * from "+APPUSER + " where "+ AU_USERID+" = "+ id;		
		AppUser user = null;	
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{
				
				user = new AppUser(cur.getInt(0),
								   cur.getString(1), //avatar url
								   cur.getString(2), //deviceid
								   cur.getString(3), //email
								   cur.getString(4),//firstname: user.full_name
								   cur.getString(5),//followers 
								   cur.getString(6),//following
								   cur.getString(7),//followedartists
								   cur.getInt(8)!=0, //isBlocked
								   cur.getInt(9)!=0, //isRegistered 
								   cur.getInt(10)!=0,//isReported 
								   cur.getString(11), //lastLogin 
								   cur.getString(12), //lastName 
								   cur.getInt(13), //maxscore 
								   cur.getInt(14), //playerLevel
								   cur.getString(15), //topArtistStats
								   cur.getInt(16), //totalAnswers 
								   cur.getInt(17), //totalChallenges
								   cur.getInt(18), //totalChallengesVSuser
								   cur.getInt(19), //totalChallengesWon
								   cur.getInt(20), //totalChallengesWon vs user
								   cur.getInt(21), //totalCorrectAnswers
								   cur.getString(22), //twitter username
								   cur.getString(23)); //username
				
			} while(cur.moveToNext());
			
		}
	
		cur.close();
		
		close();
		return user;
		
		
	}
	
	/**
	 * Returns every stored profile in query order, built like getAppUser.
	 */
	public synchronized static ArrayList<AppUser> getAllAppUser(){	
		
		ArrayList<AppUser> users = new ArrayList<AppUser>();
		String query = "select * from "+APPUSER;		
		AppUser user = null;	
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{
				
				user = new AppUser(cur.getInt(0),
								   cur.getString(1), //avatar url
								   cur.getString(2), //deviceid
								   cur.getString(3), //email
								   cur.getString(4),//firstname: user.full_name
								   cur.getString(5),//followers 
								   cur.getString(6),//following
								   cur.getString(7),//followedartists
								   cur.getInt(8)!=0, //isBlocked
								   cur.getInt(9)!=0, //isRegistered 
								   cur.getInt(10)!=0,//isReported 
								   cur.getString(11), //lastLogin 
								   cur.getString(12), //lastName 
								   cur.getInt(13), //maxscore 
								   cur.getInt(14), //playerLevel
								   cur.getString(15), //topArtistStats
								   cur.getInt(16), //totalAnswers 
								   cur.getInt(17), //totalChallenges
								   cur.getInt(18), //totalChallengesVSuser
								   cur.getInt(19), //totalChallengesWon
								   cur.getInt(20), //totalChallengesWon vs user
								   cur.getInt(21), //totalCorrectAnswers
								   cur.getString(22), //twitter username
								   cur.getString(23)); //username
				users.add(user);
				
				
			} while(cur.moveToNext());
			
		}
	
		cur.close();
		
		close();
		
		return users;
		
		
	}
	
	/**
	 * Position 26 is maxScore in the user table; 0 when there is no isMe row.
	 */
	public synchronized static Integer getMaxScoreUser(){	
		
		String query = "select * from "+USER + " WHERE "+US_ISME+" = 1 ";
		Integer score = 0;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
		
			score = cur.getInt(26);		
		}
		
		cur.close();
		
		close();

		return score;
	}
	
	
	/******* PLAYEDGAME table FUNCTIONS ***********/
	

	public synchronized static void  deletePlayedGame(Integer playedGameId){	
		
	
		// Deletes the game's questions before the game itself, so no question keeps a link to a
		// removed game.
		open();	
		mDB.delete(GAMEQUESTION, GQ_GAME+" = "+playedGameId, null);
		mDB.delete(PLAYEDGAME, PG_ID+" = "+playedGameId, null);
		close();
		
	}


	/**
	 * Returns the played game with all its questions, each pointing back at the returned object,
	 * or null for an unknown id. Questions load after close because
	 * getAllGameQuestionsByPlayedGame opens its own connection.
	 */
	public synchronized static PlayedGame getPlayedGame(Integer playedGameId){	
		
		String queryPlayedGame = "select * from "+PLAYEDGAME+" where "+PG_ID+" = "+playedGameId;
		PlayedGame playedGame = null;	
		
		open();
		Cursor cur = mDB.rawQuery(queryPlayedGame, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{
				
				// Positions follow the table: id, allowedQuestionTypes, finished, isUploaded,
				// playDate, totalScore, totalTime read as a double, gameTypeItem.
				playedGame = new PlayedGame(cur.getInt(0), cur.getString(1),
						cur.getInt(2), cur.getInt(3), cur.getString(4),
						cur.getInt(5), cur.getDouble(6), cur.getInt(7));
				
				
			} while(cur.moveToNext());
		}
	
		cur.close();		
		close();
		
		if(playedGame!=null){
			ArrayList<GameQuestion> questions = getAllGameQuestionsByPlayedGame(playedGame.getId());
			
			ArrayList<GameQuestion> newquestions = new ArrayList<GameQuestion>();
			
			for(int i=0; i< questions.size(); i++){
				GameQuestion q = questions.get(i);
				q.setGame(playedGame);
				newquestions.add(q);
			}
			
			
			playedGame.setQuestions(newquestions);
		
		}
	
		return playedGame;
	}

	/**
	 * Position 25 is totalPlayedGames.
	 */
	public synchronized static Integer getNumberOfPlayedGames(){	
		
		String query = "select * from "+USER +" WHERE "+ US_ISME+ " = 1 ";
		Integer number = 0;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			
			number =  cur.getInt(25);
			
		}
		
		cur.close();	
		close();
		return number;
	}
	
	/**
	 * Position 24 is totalOnlinePlayedGames.
	 */
	public synchronized static Integer getNumberOfOnlinePlayedGames(){	
		
		String query = "select * from "+USER +" WHERE "+ US_ISME+ " = 1 ";
		Integer number = 0;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			number = cur.getInt(24);	 
		}
		
		cur.close();	
		close();	
		return number;
	}
	
	/**
	 * Position 23 is totalOnlineGamesWon.
	 */
	public synchronized static Integer getNumberOfOnlineWonPlayedGames(){	
		
		String query = "select * from "+USER +" WHERE "+ US_ISME+ " = 1 ";
		Integer number = 0;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			number = cur.getInt(23);	 
		}
		
		cur.close();	
		close();	
		return number;
	}
	
	
	
	/******* QUESTION TYPE ITEM table FUNCTIONS ***********/	

	public synchronized static Integer getPurchasableItemIdByQuestionTypeId(Integer id){	
		
		// Mirror of getPurchasableItemIdByGameTypeId for question types: null when none, and mDB
		// must already be open.
		Integer result = null;
		
		Cursor cursor = mDB.query(QUESTIONTYPEITEM, new String[] { QT_PURCHASABLEITEM }, QT_ID+ " =?",
				new String[] { String.valueOf(id) }, null, null, null);
		
		
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		
		cursor.close();		
		return result;
	}
	
	
	public synchronized static void  insertOrUpdateQuestionType(QuestionType questionType){		
		
		// Same steps as insertOrUpdateGameType: the old purchasable row is deleted, a new one
		// inserted with a fresh id, and the question type row replaced to point at it, all under
		// one open/close.
		open();
		Integer oldpurchasableitem = getPurchasableItemIdByQuestionTypeId(questionType.getId());
		if(oldpurchasableitem!=null){
			deletePurchasableItem(oldpurchasableitem);
		}
		
		ContentValues values = new ContentValues();
		
		//Insert PURCHASABLE ITEM
		
			
		values.put(PI_ACTIVE, questionType.getActive());
		values.put(PI_INGAMEPRICE, questionType.getIngamePrice());
		values.put(PI_ITEMDESCRIPTIONSTOLOCALIZE, questionType.getItemDescriptionsToLocalize());
		values.put(PI_PLAYERLEVEL, questionType.getPlayerLevel());
		values.put(PI_PURCHASED, questionType.getPurchased());			
		values.put(PI_SERVERIDENTIFIER, questionType.getServerIdentifier());	
		// Unlike game types, question types store serverOrder, which getAllQuestionTypes sorts by.
		values.put(PI_SERVERORDER, questionType.getServerOrder());
		values.put(PI_TITLETYPENAMESTOLOCALIZE, questionType.getTitleTypeNamesToLocalize());	
		
		Integer purchasableitem = (int) mDB.replace(PURCHASABLEITEM, null, values);	
		
		// -1 from replace means the purchasable row was not written, so the question type row is
		// skipped.
		if(purchasableitem != -1){
		
			values.clear();
			//Insert QUESTIONTYPE
			values.put(QT_ID, questionType.getId());
			values.put(QT_QUESTIONTYPE, questionType.getQuestionType());
			values.put(QT_SCOREFACTOR, questionType.getScoreFactor());
			values.put(QT_TIMEMULTIPLIERFACTOR, questionType.getTimeMultiplierFactor());
			values.put(QT_WITHMEDIA, questionType.getWithMedia());
			values.put(QT_PURCHASABLEITEM, purchasableitem);
			
			mDB.replace(QUESTIONTYPEITEM, null, values);	
		
		}
		
		close();
	}
	
	/**
	 * Joins the question type row with its purchasable row and parses both localization maps;
	 * needs mDB open and returns null when either row is missing.
	 */
	public synchronized static QuestionType getQuestionTypeWithoutOpen(Integer id){	
		String queryQuestionType =  "select * from "+QUESTIONTYPEITEM +" where "+QT_ID +" = "+id;
		QuestionType questionType = null;	
				
		Cursor cur =mDB.rawQuery(queryQuestionType, null);			
		
		if(cur.getCount()>0){
			
			cur.moveToFirst();		
			do{
				Integer purchasableitemid = cur.getInt(5);
				
				String queryPurchasableitem = "select * from "+PURCHASABLEITEM + " where "+PI_ID+" = "+purchasableitemid;
								
				
				Cursor cur2 =mDB.rawQuery(queryPurchasableitem, null);	
				
				if(cur2.getCount()>0){
					
					cur2.moveToFirst();		
					do{
						// Question type positions 0 to 4 come first, with scoreFactor and
						// timeMultiplierFactor read as doubles, then purchasable positions 1 to 8.
						questionType = new QuestionType(cur.getInt(0), cur.getInt(1), cur.getDouble(2), cur.getDouble(3),
								cur.getInt(4), cur2.getInt(1), cur2.getInt(2), cur2.getString(3),
								cur2.getInt(4), cur2.getInt(5), cur2.getInt(6), cur2.getInt(7), cur2.getString(8));		
						
						Type maptype = new TypeToken<Map<String, String>>() {}.getType();
					    Gson gson = new Gson();

					    
					    try{
					    
					    
						    Map<String, String> map = null;
						    
						    if(questionType.getItemDescriptionsToLocalize()!=null && !questionType.getItemDescriptionsToLocalize().equals("")){
						    	map = gson.fromJson(questionType.getItemDescriptionsToLocalize(), maptype);	
						    	questionType.setItemDescriptions(map);
						    }
						    
						    if(questionType.getTitleTypeNamesToLocalize()!=null && !questionType.getTitleTypeNamesToLocalize().equals("")){
						    	map = gson.fromJson(questionType.getTitleTypeNamesToLocalize(), maptype);	
						    	questionType.setTitleTypeNames(map);
						    }
					    }catch(Exception e){
					    	Util.logwtf(context, "Failed to parse Gson ItemDescriptionsToLocalize or TitleTypeNamesToLocalize");
					    }
								    	    						
						
					} while(cur2.moveToNext());
				}
				cur2.close();
			} while(cur.moveToNext());
		}
		cur.close();
		
		return questionType;
	}
	
	
		
	/**
	 * Same join as getQuestionTypeWithoutOpen inside its own open/close pair.
	 */
	public synchronized static QuestionType getQuestionType(Integer id){	
		String queryQuestionType =  "select * from "+QUESTIONTYPEITEM +" where "+QT_ID +" = "+id;
		QuestionType questionType = null;	
		
		open();
		Cursor cur =mDB.rawQuery(queryQuestionType, null);			
		
		if(cur.getCount()>0){
			
			cur.moveToFirst();		
			do{
				Integer purchasableitemid = cur.getInt(5);
				
				String queryPurchasableitem = "select * from "+PURCHASABLEITEM + " where "+PI_ID+" = "+purchasableitemid;
								
				
				Cursor cur2 =mDB.rawQuery(queryPurchasableitem, null);	
				
				if(cur2.getCount()>0){
					
					cur2.moveToFirst();		
					do{
						questionType = new QuestionType(cur.getInt(0), cur.getInt(1), cur.getDouble(2), cur.getDouble(3),
								cur.getInt(4), cur2.getInt(1), cur2.getInt(2), cur2.getString(3),
								cur2.getInt(4), cur2.getInt(5), cur2.getInt(6), cur2.getInt(7), cur2.getString(8));		
						
						Type maptype = new TypeToken<Map<String, String>>() {}.getType();
					    Gson gson = new Gson();
					    try{
					    
						    Map<String, String> map = null;
						    
						    if(questionType.getItemDescriptionsToLocalize()!=null && !questionType.getItemDescriptionsToLocalize().equals("")){
						    	map = gson.fromJson(questionType.getItemDescriptionsToLocalize(), maptype);	
						    	questionType.setItemDescriptions(map);
						    }
						    
						    if(questionType.getTitleTypeNamesToLocalize()!=null && !questionType.getTitleTypeNamesToLocalize().equals("")){
						    	map = gson.fromJson(questionType.getTitleTypeNamesToLocalize(), maptype);	
						    	questionType.setTitleTypeNames(map);
						    }
					    }catch(Exception e){
					    	Util.logwtf(context, "Failed to parse Gson ItemDescriptionsToLocalize or TitleTypeNamesToLocalize");
					    }				    	    						
						
					} while(cur2.moveToNext());
				}
				cur2.close();
			} while(cur.moveToNext());
		}
		cur.close();
		
		close();
		
		return questionType;
	}
	
	
	/******* PURCHASABLE ITEM table FUNCTIONS ***********/	
	

	public synchronized static void setGamePurchased(Integer id){		
		open();
		
		// The subquery maps the game type id to its purchasable row id; for an unknown game type
		// it yields NULL, which matches no _id, so nothing changes.
		String query = "UPDATE "+PURCHASABLEITEM+" SET "+PI_PURCHASED+" = 1 WHERE "+PI_ID
				+" = ( SELECT "+GT_PURCHASABLEITEM+" FROM "+GAMETYPEITEM+" WHERE "+GT_ID+" = "+id+")";				
		
		
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void setQuestionPurchased(Integer id){		
		open();
		
		// Same mapping through questiontypeitem for a question type id.
		String query = "UPDATE "+PURCHASABLEITEM+" SET "+PI_PURCHASED+" = 1 WHERE "+PI_ID
				+" = ( SELECT "+QT_PURCHASABLEITEM+" FROM "+QUESTIONTYPEITEM+" WHERE "+QT_ID+" = "+id+")";				
		
		
		mDB.execSQL(query);	
		close();
	}
	
	public synchronized static void setGameNotPurchased(Integer id){	
		open();
		
		// Clears the purchased flag through the same subquery.
		String query = "UPDATE "+PURCHASABLEITEM+" SET "+PI_PURCHASED+" = 0 WHERE "+PI_ID
				+" = ( SELECT "+GT_PURCHASABLEITEM+" FROM "+GAMETYPEITEM+" WHERE "+GT_ID+" = "+id+")";				
		
		
		mDB.execSQL(query);	
		close();
		
	}
	
	public synchronized static void setQuestionNotPurchased(Integer id){	
		open();
		
		String query = "UPDATE "+PURCHASABLEITEM+" SET "+PI_PURCHASED+" = 0 WHERE "+PI_ID
				+" = ( SELECT "+QT_PURCHASABLEITEM+" FROM "+QUESTIONTYPEITEM+" WHERE "+QT_ID+" = "+id+")";				
		
		
		mDB.execSQL(query);	
		close();
	}
	
	
	
	/******* UPDATES table FUNCTIONS ***********/	
	
	public synchronized static LinkedList<ServiceUpdateItem> getAllUpdateItems(){		
		// Drains the queue: returns every pending update ordered by type descending, then by id,
		// deleting each row as it is read, so a second call returns only rows added since.
		String query = "select * from "+UPDATES + " ORDER BY "+UP_TYPE+" DESC ,"+UP_ID;
		
		LinkedList<ServiceUpdateItem> items = new LinkedList<ServiceUpdateItem>();
		Integer extra = -1;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		
		// A fresh cursor sits before the first row, so moveToNext both advances and ends the loop
		// on an empty result.
		while (cur.moveToNext()) {
			 // The constructor takes name from position 1, url from position 3 and type from
			 // position 2.
			 ServiceUpdateItem updateItem = new ServiceUpdateItem(cur.getString(1), cur.getString(3),
					cur.getString(2));
			 
			 // extra is the stored integer, -1 when none was given.
			 extra = cur.getInt(4);
			
			 updateItem.setExtra(extra);
			
			 Integer idToDelete = cur.getInt(0);				
				
			 if(!idToDelete.equals(-1)){
				 deleteUpdate(idToDelete);
			 }
				
				
				items.add(updateItem);
			
			
			
			}		
	
		
		cur.close();
		
		close();
		
		return items;
	}
	
	public synchronized static LinkedList<ServiceUpdateItem> getUploadUpdateItems(){		
		// Drains only rows of type upload, in id order, deleting each as it is read; other rows
		// stay queued.
		String query = "select * from "+UPDATES + " WHERE "+UP_TYPE+" = 'upload'"
				+ " ORDER BY "+UP_ID;
		LinkedList<ServiceUpdateItem> items = new LinkedList<ServiceUpdateItem>();
		Integer extra = -1;
		
		open();
		Cursor cur = mDB.rawQuery(query, null);
		
		while (cur.moveToNext()) {
			 ServiceUpdateItem updateItem = new ServiceUpdateItem(cur.getString(1), cur.getString(3),
					cur.getString(2));
			 
			 extra = cur.getInt(4);
			
			 updateItem.setExtra(extra);	
	
			 Integer idToDelete = cur.getInt(0);				
				
			 if(!idToDelete.equals(-1)){
				 deleteUpdate(idToDelete);
			 }			
				
				
			items.add(updateItem);
			
			
			}		
	
		
		cur.close();
		
		close();
		
		return items;
	}
	
	
	/**
	 * Counts queued rows by stepping through the cursor; 0 for an empty queue.
	 */
	public synchronized static Integer getNumberOfPendingUpdates(){	
		
		String query = "select * from "+UPDATES ;
		Integer number = 0;
		open();
		Cursor cur = mDB.rawQuery(query, null);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{
				
				number++;			
			} while(cur.moveToNext());
		}
		
		cur.close();	
		close();
		
		return number;
	}
	
	/**
	 * Uses mDB without opening it; the draining readers call it while their connection is open.
	 */
	public synchronized static void deleteUpdate(Integer id){			
		mDB.delete(UPDATES, UP_ID +" = "+id, null);
	
	}
	
	/**
	 * Duplicate test for the queue: without an extra, or for getUnfinishedChallenges, a row with
	 * the same name counts as a match; otherwise name and extra must both match. Example: name X
	 * with extra 5 is new when only X with extra 7 is stored.
	 */
	public synchronized static boolean checkIfUpdateInDB(ServiceUpdateItem updateItem){			
		
		boolean exists = false;
		String query ="";
		String[] args = new String[]{ String.valueOf(updateItem.getName()) };
	
		
		// getUnfinishedChallenges is matched on name alone whatever its extra, so at most one such
		// entry gets queued.
		if((updateItem.getExtra() == null || updateItem.getExtra().equals(-1)) || updateItem.getName().equals("getUnfinishedChallenges")){
			query = "select * from "+UPDATES+" where "+UP_NAME+ " = ?";
		}else if(updateItem.getExtra() != null && !updateItem.getExtra().equals(-1)){
			query = "select * from "+UPDATES+" where "+UP_NAME+ " = ?"+" AND "+UP_EXTRA+" = "+updateItem.getExtra();
		}
		
		
		open();
		Cursor cur = mDB.rawQuery(query, args);
		if(cur.getCount()>0){		
			cur.moveToFirst();		
			do{
				exists = true;						 
			} while(cur.moveToNext());
		}
	
		cur.close();	
		close();
		
		return exists;
	}
	
	/**
	 * Queues the update only when checkIfUpdateInDB finds no match; a null extra is left out so
	 * the column default -1 applies.
	 */
	public synchronized static void insertUpdate(ServiceUpdateItem updateItem){	
		
		
		
		boolean exists = checkIfUpdateInDB(updateItem);
		
		if(!exists){
			
			ContentValues values = new ContentValues();
			
			values.put(UP_NAME, updateItem.getName());
			values.put(UP_URL, updateItem.getUrl());
			values.put(UP_TYPE, updateItem.getType());
			
			if(updateItem.getExtra()!=null){
				values.put(UP_EXTRA, updateItem.getExtra());
			}	
			
			open();
			mDB.insert(UPDATES, null, values);	
			close();
		}
	}
	
	/**
	 * Adds each item in list order through insertUpdate, so an item repeated in the list is queued
	 * once.
	 */
	public synchronized static void insertUpdates(ArrayList<ServiceUpdateItem> serviceUpdateItems){	
		for(int i=0; i<serviceUpdateItems.size();i++){
			insertUpdate(serviceUpdateItems.get(i));
		}
	}
	
	
	
	
	
		

	
/**
 * Schema helper: SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored
 * version is lower than DB_VERSION, both from getWritableDatabase in open().
 */
private static class DatabaseHelperAPI extends SQLiteOpenHelper {
		
		
		public DatabaseHelperAPI(Context context) {
			// Name and version come from the constants above; the null argument selects the
			// default cursor factory.
			super(context, DB_NAME, null, DB_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {			
			
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
			
			// Upgrading reruns createTables. Every statement there uses IF NOT EXISTS, so an
			// upgrade creates only missing tables; a table already present keeps its old columns.
			if (oldVersion < newVersion){
				createTables(db);
			}
		}		
		
		/**
		 * Creates the fifteen tables. Column order here defines the cursor positions every reader
		 * uses, so inserting a column in the middle of a table shifts those reads; foreign keys
		 * are declared, and the delete methods remove child rows before parents.
		 */
		private void createTables(SQLiteDatabase db){
			
			//Apicache table	
			db.execSQL("CREATE TABLE IF NOT EXISTS "+APICACHE+" ("
					+AP_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+AP_URL+" TEXT, "
					+AP_RESPONSE+" TEXT,"
					+AP_TIMESTAMP+" LONG);");
			
			//User table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+USER+" ("
					+US_ID+" INTEGER PRIMARY KEY, "
					+US_ISME+" INTEGER DEFAULT 0, "
					+US_FIRSTNAME+" TEXT, "
					+US_LASTNAME+" TEXT, "
					+US_CREATEDAT+" TEXT, "
					+US_LEVEL+" INTEGER DEFAULT 0, "
					+US_EMAIL+" TEXT, "
					+US_DEVICEID+" TEXT, "
					+US_DATEREGISTERED+" TEXT, "
					+US_USERNAME+" TEXT, "
					+US_LASTLOGIN+" TEXT, "
					+US_CURRENCY+" INTEGER DEFAULT 0, "
					+US_TWITTERUSERNAME+" TEXT, "
					+US_REGISTRATIONCODE+" TEXT, "
					+US_VIP+" INTEGER DEFAULT 0, "
					+US_BASICPUSH+" INTEGER DEFAULT 0, "
					+US_NONBASICPUSH+" TEXT, "
					+US_AVATAR+" INTEGER, "
					+US_ISREGISTERED+" INTEGER DEFAULT 0, "
					+US_TOTALANSWERS+" INTEGER DEFAULT 0, "
					+US_TOTALCORRECTANSWERS+" INTEGER DEFAULT 0, "
					+US_TOTALONLINEANSWERS+" INTEGER DEFAULT 0, "
					+US_TOTALONLINECORRECTANSWERS+" INTEGER DEFAULT 0, "
					+US_TOTALONLINEGAMESWON+" INTEGER DEFAULT 0, "
					+US_TOTALONLINEPLAYEDGAMES+" INTEGER DEFAULT 0, "
					+US_TOTALPLAYEDGAMES+" INTEGER DEFAULT 0, "
					+US_MAXSCORE+" INTEGER DEFAULT 0,"
					+"FOREIGN KEY("+US_AVATAR+") REFERENCES "+MEDIA+"("+ME_ID+")"
					+");");		
			
			/*** We store the media**/
			//Media Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+MEDIA+" ("
					+ME_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ME_URL+" TEXT, "
					+ME_LOCALURL+" TEXT, "
					+ME_TYPE+" TEXT"
					+"); ");	
			
		
			
			
			//Artist Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ARTIST+" ("
					+AR_ID+" INTEGER PRIMARY KEY, "
					+AR_IMAGEURL+" TEXT, "
					+AR_INVALIDALBUMSIDS+" TEXT, "
					+AR_INVALIDSONGSIDS+" TEXT, "
					+AR_ITUNESURL+" TEXT, "
					+AR_LASTACHIEVEMENTSUPDATEDATE+" INTEGER DEFAULT 0, "
					+AR_LASTUPDATEDATE+" TEXT, "
					+AR_MAXSCORE+" INTEGER DEFAULT 0, "
					+AR_NAME+" TEXT, "
					+AR_NUMBEROFCORRECTQUESTIONS+" INTEGER DEFAULT 0, "
					+AR_NUMBEROFFOLLOWERS+" INTEGER DEFAULT 0, "
					+AR_NUMBEROFPLAYEDGAMES+" INTEGER DEFAULT 0, "
					+AR_NUMBEROFQUESTIONS+" INTEGER DEFAULT 0, "
					+AR_SCORE+" INTEGER DEFAULT 0, "					
					+AR_TWITTERACCOUNT+" TEXT, "
					+AR_USERPOSITIONINTOP+" INTEGER DEFAULT 0, "
					+AR_ARTWORK+" INTEGER, "
					+AR_ONLINESCORE+ " INTEGER DEFAULT 0, "
					+"FOREIGN KEY("+AR_ARTWORK+") REFERENCES "+MEDIA+"("+ME_ID+")"
					+");");	
				
			//Album Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ALBUM+" ("
					+AL_ID+" INTEGER PRIMARY KEY, "
					+AL_ITUNESURL+" TEXT, "
					+AL_NAME+" TEXT, "
					+AL_NUMBEROFSONGS+" INTEGER DEFAULT 0, "
					+AL_RELEASEDATE+" TEXT, "					
					+AL_ARTIST+" INTEGER, "				
					+AL_ARTWORK+" INTEGER, "
					+"FOREIGN KEY("+AL_ARTIST+") REFERENCES "+ARTIST+"("+AR_ID+"),"	
					+"FOREIGN KEY("+AL_ARTWORK+") REFERENCES "+MEDIA+"("+ME_ID+")"					
					+");");	
			
	
			//Song Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+SONG+" ("
					+SO_ID+" INTEGER PRIMARY KEY, "
					+SO_ITUNESURL+" TEXT, "
					+SO_NAME+" TEXT, "
					+SO_PREVIEWURL+" TEXT, "
					+SO_RELEASEDATE+" TEXT, "					
					+SO_SONGNUMBERINALBUM+" INTEGER, "
					+SO_ARTIST+" INTEGER, "				
					+SO_ALBUM+" INTEGER, "
					+"FOREIGN KEY("+SO_ARTIST+") REFERENCES "+ARTIST+"("+AR_ID+"),"	
					+"FOREIGN KEY("+SO_ALBUM+") REFERENCES "+ALBUM+"("+AL_ID+")"				
					+");");	
			
			//Purchasable Item Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PURCHASABLEITEM+" ("
					+PI_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+PI_ACTIVE+" INTEGER, "					
					+PI_INGAMEPRICE+" INTEGER, "
					+PI_ITEMDESCRIPTIONSTOLOCALIZE+" TEXT, "					
					+PI_PLAYERLEVEL+" INTEGER, "					
					+PI_PURCHASED+" INTEGER DEFAULT 0, "			
					+PI_SERVERIDENTIFIER+" INTEGER, "
					+PI_SERVERORDER+" INTEGER, "						
					+PI_TITLETYPENAMESTOLOCALIZE+" TEXT" 						
					+"); ");	
			
			//Question Type ITEM Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+QUESTIONTYPEITEM+" ("
					+QT_ID+" INTEGER PRIMARY KEY, "
					+QT_QUESTIONTYPE+" INTEGER, "					
					+QT_SCOREFACTOR+" REAL, "
					+QT_TIMEMULTIPLIERFACTOR+" REAL, "					
					+QT_WITHMEDIA+" INTEGER DEFAULT 0, "		
					+QT_PURCHASABLEITEM+" INTEGER, "
					+"FOREIGN KEY("+QT_PURCHASABLEITEM+") REFERENCES "+PURCHASABLEITEM+"("+PI_ID+")"						
					+");");	
			
			//Game Type ITEM Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+GAMETYPEITEM+" ("
					+GT_ID+" INTEGER PRIMARY KEY, "
					+GT_BASESCORE+" INTEGER, "					
					+GT_DIFFICULTLEVEL+" INTEGER, "										
					+GT_MAXTIMETOANSWER+" INTEGER, "		
					+GT_PURCHASABLEITEM+" INTEGER, "
					+"FOREIGN KEY("+GT_PURCHASABLEITEM+") REFERENCES "+PURCHASABLEITEM+"("+PI_ID+")"						
					+");");	
			
			//Played Game Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PLAYEDGAME+" ("
					+PG_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+PG_ALLOWEDQUESTIONTYPES+" TEXT, "					
					+PG_FINISHED+" INTEGER DEFAULT 0, "
					+PG_ISUPLOADED+" INTEGER DEFAULT 0, "					
					+PG_PLAYDATE+" TEXT, "
					+PG_TOTALSCORE+" INTEGER DEFAULT 0, "
					+PG_TOTALTIME+" REAL DEFAULT 0, "
					+PG_GAMETYPEITEM+" INTEGER, "
					+"FOREIGN KEY("+PG_GAMETYPEITEM+") REFERENCES "+GAMETYPEITEM+"("+GT_ID+")"	
					+");");				
			
			
			//GameQuestion Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+GAMEQUESTION+" ("
					+GQ_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+GQ_CORRECTLYANSWERED+" INTEGER DEFAULT 0, "
					+GQ_RESPONSETIME+" INTEGER DEFAULT 0, "
					+GQ_SCORE+" REAL DEFAULT 0, "
					+GQ_GAME+" INTEGER, "
					+GQ_QUESTIONTYPEITEM+" INTEGER, "
					+GQ_SONG+" INTEGER, "
					+"FOREIGN KEY("+GQ_GAME+") REFERENCES "+PLAYEDGAME+"("+PG_ID+"), "
					+"FOREIGN KEY("+GQ_QUESTIONTYPEITEM+") REFERENCES "+QUESTIONTYPEITEM+"("+QT_ID+"), "
					+"FOREIGN KEY("+GQ_SONG+") REFERENCES "+SONG+"("+SO_ID+")"					
					+");");	
						
			
			//GameAchievement Table		
			db.execSQL("CREATE TABLE IF NOT EXISTS "+GAMEACHIEVEMENT+" ("
					
					
					+GA_SERVERIDENTIFIER+" INTEGER PRIMARY KEY, "
					+GA_ACHIEVEMENTID+" TEXT, "
					+GA_TYPE+" INTEGER DEFAULT 1, "
					+GA_ATTRIBUTESFORMESSAGETEXT+" TEXT, "
					+GA_ATTRIBUTESFORSHARETEXT+" TEXT, "					
					+GA_LOWERCORRECTQUESTIONLIMIT+" INTEGER, "
					+GA_MESSAGETEXTSTOLOCALIZE+" TEXT, "
					+GA_SHARETEXTSTOLOCALIZE+" TEXT, "
					+GA_MINIMUMSCORE+" INTEGER, "
					+GA_PURCHASABLEITEMIDTOBUY+" INTEGER, "					
					+GA_TIMESSHOWN+" INTEGER, "
					+GA_UPPERCORRECTQUESTIONLIMIT+" INTEGER, "
					+GA_VALIDPURCHASABLEITEMSIDS+" TEXT, "	
					+GA_ARTISTSIDS+" TEXT "	
					+");");	
			
			
			//AppUser Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+APPUSER+" ("
					+AU_USERID+" INTEGER PRIMARY KEY, "
					+AU_AVATARURL+" TEXT, "
					+AU_DEVICEID+" TEXT, "
					+AU_EMAIL+" TEXT, "
					+AU_FIRSTNAME+" TEXT, "
					+AU_FOLLOWERS+" TEXT, "		
					
					+AU_FOLLOWING+" TEXT, "		
					+AU_FOLLOWINGARTISTS+" TEXT, "			
					+AU_ISBLOCKED+" INTEGER DEFAULT 0, "					
					+AU_ISREGISTERED+" INTEGER DEFAULT 0, "						
					+AU_ISREPORTED+" INTEGER DEFAULT 0, "					
					 
					
					+AU_LASTLOGIN+" TEXT, "
					+AU_LASTNAME+" TEXT, "
					+AU_MAXSCORE+" INTEGER DEFAULT 0, "
					+AU_PLAYERLEVEL+" INTEGER DEFAULT 0, "
					+AU_TOPARTISTSSTATS+" TEXT, "
					 
					+AU_TOTALANSWERS+" INTEGER DEFAULT 0, "
					+AU_TOTALCHALLENGES+" INTEGER DEFAULT 0, "
					+AU_TOTALCHALLENGESVSUSER+" INTEGER DEFAULT 0, "
					+AU_TOTALCHALLENGESWON+" INTEGER DEFAULT 0, "
					+AU_TOTALCHALLENGESWONVSUSER+" INTEGER DEFAULT 0, "	
					
					
					+AU_TOTALCORRECTANSWERS+" INTEGER DEFAULT 0, "
					+AU_TWITTERUSERNAME+" TEXT, "		
					
					+AU_USERNAME+" TEXT"	 
					+");");		
			
			//OnlineGame Table
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ONLINEGAME+" ("
					
					
					+OG_CHALLENGEID+" INTEGER PRIMARY KEY, "
					+OG_ARTISTS+" TEXT, "
					+OG_CREATEDBYUSER+" INTEGER DEFAULT 0, "
					+OG_DATECREATED+" TEXT, "
					+OG_DATEUPDATED+" TEXT, "	
					
					+OG_GAMESTATUS+" INTEGER DEFAULT 0, "		
					+OG_HASNEWCHANGES+" INTEGER DEFAULT 0, "			
					+OG_ISFRIENDLY +" INTEGER DEFAULT 0, "					
					+OG_ISUPLOADED +" INTEGER DEFAULT 0, "	
					+OG_OPPONENTANSWERSDATA+" TEXT, "
					
					+OG_OPPONENTFULLNAME+" TEXT, "
					+OG_OPPONENTGAMETYPE +" INTEGER DEFAULT 0, "		
					
					+OG_OPPONENTHASPAIDFORLOSTGAME+" INTEGER DEFAULT 0, "					
					+OG_OPPONENTID+" INTEGER, "	
					
					+OG_OPPONENTONLINEARTISTSCORE+" TEXT, "
					+OG_OPPONENTORDEREDANSWERSDATA +" TEXT, "		
					
					+OG_OPPONENTORDEREDONLINEARTISTSCORE+" TEXT, "
					
					+OG_OPPONENTQUESTIONTYPES+" TEXT, "
					
					+OG_OPPONENTTOTALSCORE+" INTEGER DEFAULT 0, "
					+OG_OPPONENTUSERNAME +" TEXT, "		
					+OG_USERGAMETYPE+" INTEGER DEFAULT 0, "					
					+OG_USERANSWERSDATA+" TEXT, "	
					
					
						
						
					+OG_USERHASPAIDFORLOSTGAME+" INTEGER DEFAULT 0, "
					+OG_USERONLINEARTISTSCORE +" TEXT, "		
					
					+OG_USERQUESTIONSTYPES+" TEXT, "
					
					+OG_USERTOTALSCORE+" INTEGER DEFAULT 0, "
					+OG_WINNERID+" INTEGER, "	
					
					+OG_ISFAKE+" INTEGER DEFAULT 0, "
					+OG_OPPONENT+" INTEGER, " //OPPONENT APPUSER ID
					+OG_PLAYEDGAME+" INTEGER, " //PLAYEDGAME ID
					+"FOREIGN KEY("+OG_OPPONENT+") REFERENCES "+APPUSER+"("+AU_USERID+"), "	
					+"FOREIGN KEY("+OG_PLAYEDGAME+") REFERENCES "+PLAYEDGAME+"("+PG_ID+")"	
					+");");		
			
			//Updates Table	
			db.execSQL("CREATE TABLE IF NOT EXISTS "+UPDATES+" ("
					+UP_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+UP_NAME+" TEXT, "
					+UP_TYPE+" TEXT, "
					+UP_URL+" TEXT, "
					+UP_EXTRA+" INTEGER DEFAULT -1 "				
					+");");	
		}
		
		
	}

}
