/*
 * Holds the values shared by the client's server protocol: the server address and query path, the
 * request type strings sent under the "type" field, the keys used in requests and replies, and
 * integer message codes. The MSG_ codes are distinct values from 1000 upward, with
 * MSG_INTERNET_ERROR at -1. The SERVER_MESSAGE_ values form a separate set numbered 1 to 5.
 * NetUtils.getMap reads the JSON_TYPE_ and KEY_MAP_ constants to decide which parameters go into
 * each request.
 */
package org.welletra.net.utils;

public final class NetConstants {

	/** Server address */
	public static String SERVER_ADDRESS = "https://game-server.example";

	/** Link for server query */
	public static String LINK = "/query.php";

	/**
	 * Payment method codes, numbered apart from the message codes, so a payment value must not be
	 * compared with a MSG_ code.
	 */
	public static final int PAID_IN_APP = 0;
	public static final int PAID_PAYPAL = 1;

	/** Message codes */
	public static final int MSG_INTERNET_ERROR = -1;
	/**
	 * Each MSG_ code must stay unique, and 1000 to 1029 are already taken across this class, so a
	 * new code needs a value outside that range.
	 */
	public static final int MSG_REGISTRATION_SUCCESS = 1000;
	public static final int MSG_REGISTRATION_FAIL_LOGIN_EXIST = 1001;
	public static final int MSG_AUTHORIZATION_SUCCESS = 1002;
	public static final int MSG_AUTHORIZATION_FAIL_LOGIN_NOT_EXIST = 1003;
	public static final int MSG_AUTHORIZATION_FAIL_LOGIN_OR_PASSWORD_WRONG = 1004;

	/** json field */
	public static final String JSON_FIELD_PLAYER = "player";
	public static final String JSON_FIELD_DATE = "date";
	/**
	 * A request type, not a field: getMap sends it as the "type" value and then adds login and
	 * password.
	 */
	public static final String JSON_TYPE_AUTHORIZATION = "authorization";
	public static final String JSON_FIELD_STATUS = "status";
	public static final String JSON_FIELD_MESSAGE = "message";
	/**
	 * Numbered 1 to 5 independently of the MSG_ codes, so the two sets share no meaning even where
	 * values could meet.
	 */
	public static final int SERVER_MESSAGE_SUCCESS = 1;
	public static final int SERVER_MESSAGE_FAIL = 2;
	public static final int SERVER_MESSAGE_LOGIN_EXIST = 3;
	public static final int SERVER_MESSAGE_LOGIN_NOT_EXIST = 4;
	public static final int SERVER_MESSAGE_INFO_WRONG = 5;

    public static final String DATA = "data";

	// News
	public static final String JSON_TYPE_NEWS = "news_v2";
	/**
	 * News results: one code when the news request succeeds and another when there is no news.
	 */
	public static final int MSG_NEWS_SUCCESS = 1005;
	public static final int MSG_NEWS_NO = 1006;
	public static final String JSON_FIELD_TITLE = "title";
	public static final String JSON_FIELD_ICON = "icon";
	public static final String JSON_FIELD_DESCRIPTION = "description";
	/**
	 * One link field for each store; TypeMarket below names the same stores plus Other.
	 */
	public static final String JSON_FIELD_MARKET_LINK = "market_link";
	public static final String JSON_FIELD_APIT_LINK = "apit_link";
	public static final String JSON_FIELD_GP_LINK = "gp_link";
	public static final String JSON_FIELD_SAM_LINK = "sam_link";
	public static final String JSON_FIELD_SLIDE_LINK = "slide_link";

	/**
	 * Declaration order fixes each constant's ordinal(), so reordering changes ordinal() and
	 * values() results.
	 */
	public enum TypeMarket {
		GooglePlay, Samsung, Slide, Apit, Other
	}

	// Scores

	public static final String JSON_TYPE_SCORES = "scores";
	public static final int MSG_SCORES_SUCCESS = 1007;

	/**
	 * Both submit types are handled by getMap. The second also sends level, and both copy
	 * type_game from the caller unchanged.
	 */
	public static final String JSON_TYPE_SUBMIT_SCORE = "submit_score_without_replay";
	public static final String JSON_TYPE_SUBMIT_SCORE_AND_LEVEL = "submit_score_and_level_without_replay";

	// Best players
	public static final String JSON_TYPE_BEST_PLAYERS = "best_players";
	public static final int MSG_BEST_PLAYERS_SUCCESS = 1008;

	// Invalidate image
	public static final int MSG_INVALIDATE_IMAGE = 1009;

	// Game updates
	public static final int MSG_GAME_UPDATE_SCORE = 1010;
	/**
	 * Game update events, numbered in sequence after the best players code.
	 */
	public static final int MSG_GAME_UPDATE_TURN = 1011;
	public static final int MSG_GAME_UPDATE_ELEMENTS = 1012;
	public static final int MSG_GAME_UPDATE_PLAYERS = 1013;
	public static final int MSG_GAME_FINISH_LEVEL = 1014;
	public static final int MSG_GAME_NEXT = 1015;
	public static final int MSG_GAME_UPDATE_TIME = 1016;
	/**
	 * Lies among the game codes but reports an empty best players result.
	 */
	public static final int MSG_NO_BEST_PLAYERS = 1017;

	/** json field */
	public static final String JSON_FIELD_ID_DATE = "id_date";
	/**
	 * Several of these share their string with a KEY_MAP_ constant: id_date, score, level and
	 * type_game are spelled the same in both sets.
	 */
	public static final String JSON_FIELD_SCORE = "score";
	public static final String JSON_FIELD_LEVEL = "level";
	public static final String JSON_FIELD_TYPE_GAME = "type_game";
	public static final String JSON_FIELD_TYPE = "type";
	public static final String JSON_FIELD_PLACE = "place";
	/**
	 * A request type: for places, getMap turns the caller's count into a comma-separated type_game
	 * list.
	 */
	public static final String JSON_TYPE_PLACES = "places";

	// /////////////////////////////////////////////////
	// Net SYNC Client
	// /////////////////////////////////////////////////

	public static final int MSG_SYNC_SUCCESS = 1018;
	/**
	 * Sync outcomes: success, or a null result.
	 */
	public static final int MSG_SYNC_NULL = 1019;

	public static final String JSON_TYPE_SYNC = "sync";
	public static final String JSON_FIELD_TYPE_UPDATE = "type_update";

	// /////////////////////////////////////////////////
	// Achievements
	// /////////////////////////////////////////////////

	public static final int MSG_VIEW_ACHIEVEMENTS = 1020;

	/**
	 * Achievements request type; its request carries login, game and the achieve value.
	 */
	public static final String JSON_TYPE_ACHIEVEMENTS = "achievements";
	public static final String JSON_FIELD_ACHIEVE = "achieve";
	public static final String JSON_FIELD_DESC_UPDATE = "description_update";
	public static final int MSG_GET_ACHIEVEMENT = 1021;
	
	// /////////////////////////////////////////////////
	// Tutorial
	// /////////////////////////////////////////////////
	
	public static final int MSG_GAME_VISIBLE_TUTORIAL = 1022;
	/**
	 * Show and hide tutorial events, kept next to each other.
	 */
	public static final int MSG_GAME_INVISIBLE_TUTORIAL = 1023;

	public static final int MSG_BUY = 1024;

	// /////////////////////////////////////////////////
	// Get Places
	// /////////////////////////////////////////////////

	public static final int MSG_PLACES_SUCCESS = 1025;

	public static final int MSG_SUBMIT_ACHIEVEMENT = 1026;

	public static final int MSG_OTHER_GAMES_SUCCESS = 1027;
	public static final String JSON_TYPE_OTHER_GAMES = "other_games";
	/**
	 * Registration type; getMap adds the locale itself instead of reading it from the caller's
	 * map.
	 */
	public static final String JSON_TYPE_REGISTRATION = "registration";
	public static final String JSON_TYPE_REVIEW = "submit_review";
	public static final int MSG_REVIEW_SUCCESS = 1028;
	public static final int MSG_OTHER_GAMES_FAIL = 1029;

	/**
	 * Keys that getMap looks up in the caller's attribute map. Most are sent under the same name,
	 * but count is never sent itself and is expanded into type_game.
	 */
	public static final String KEY_MAP_LOGIN = "login";
	public static final String KEY_MAP_PASSWORD = "password";
	public static final String KEY_MAP_EMAIL = "email";
	public static final String KEY_MAP_LOCALE = "locale";
	public static final String KEY_MAP_GAME = "game";
	public static final String KEY_MAP_ID_DATE = "id_date";
	public static final String KEY_MAP_REVIEW = "review";
	public static final String KEY_MAP_RATE = "rate";
	public static final String KEY_MAP_COUNT = "count";
	public static final String KEY_MAP_SCORE = "score";
	public static final String KEY_MAP_LEVEL = "level";
	public static final String KEY_MAP_TYPE_GAME = "type_game";
	public static final String KEY_MAP_ACHIEVE = "achieve";


}
