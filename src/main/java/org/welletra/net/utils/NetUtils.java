/*
 * Builds request parameters for the game server. getMap starts a JSON parameter set holding the
 * query type under "type", then copies only the attributes that type needs from the caller's map.
 * Registration takes its locale from the device language through isRussia, and the places and
 * scores requests turn a count into a type list through getTypeValue. A type that matches none of
 * the branches yields parameters that hold only the type.
 */
package org.welletra.net.utils;

import com.google.resting.component.RequestParams;
import com.google.resting.component.impl.json.JSONRequestParams;

import java.util.HashMap;
import java.util.Locale;

public class NetUtils {

	public static final String TAG = NetUtils.class.getSimpleName();
	

	/**
	 * True when the default Locale's language is "ru", ignoring case; any other language gives
	 * false.
	 */
	public static boolean isRussia() {
		Locale locale = Locale.getDefault();
		final String language = locale.getLanguage();
		if (language.equalsIgnoreCase("ru")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * type_query must be non-null because equals is called on it. attr must be non-null for every
	 * recognised type, and a key missing from attr is passed on to map.add as null.
	 */
	public static RequestParams getMap(String type_query,
			HashMap<String, String> attr) {
		RequestParams map = new JSONRequestParams();

		// MANDATORY!
		map.add(NetConstants.JSON_FIELD_TYPE, type_query);

		// Only the first matching branch runs, and each branch adds a fixed set of keys.
		if (type_query.equals(NetConstants.JSON_TYPE_AUTHORIZATION)) {

			// login/password

			map.add(NetConstants.KEY_MAP_LOGIN, attr.get(NetConstants.KEY_MAP_LOGIN));
			map.add(NetConstants.KEY_MAP_PASSWORD,
					attr.get(NetConstants.KEY_MAP_PASSWORD));

		} else if (type_query.equals(NetConstants.JSON_TYPE_BEST_PLAYERS)) {

			// game

			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));

		} else if (type_query.equals(NetConstants.JSON_TYPE_NEWS)) {

			// game/locale/id_date

			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));
			map.add(NetConstants.KEY_MAP_LOCALE,
					attr.get(NetConstants.KEY_MAP_LOCALE));
			map.add(NetConstants.KEY_MAP_ID_DATE,
					attr.get(NetConstants.KEY_MAP_ID_DATE));

		} else if (type_query.equals(NetConstants.JSON_TYPE_REGISTRATION)) {

			// login/password/email

			final String locale = NetUtils.isRussia() ? "ru" : "en";

			map.add(NetConstants.KEY_MAP_LOGIN, attr.get(NetConstants.KEY_MAP_LOGIN));
			map.add(NetConstants.KEY_MAP_PASSWORD,
					attr.get(NetConstants.KEY_MAP_PASSWORD));
			map.add(NetConstants.KEY_MAP_EMAIL,
					attr.get(NetConstants.KEY_MAP_EMAIL));
			map.add(NetConstants.KEY_MAP_LOCALE, locale);
		} else if (type_query.equals(NetConstants.JSON_TYPE_SUBMIT_SCORE)) {

			// game/login/type_game/score

			map.add(NetConstants.KEY_MAP_LOGIN, attr.get(NetConstants.KEY_MAP_LOGIN));
			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));
			map.add(NetConstants.KEY_MAP_TYPE_GAME,
					attr.get(NetConstants.KEY_MAP_TYPE_GAME));
			map.add(NetConstants.KEY_MAP_SCORE,
					attr.get(NetConstants.KEY_MAP_SCORE));

		} else if (type_query.equals(NetConstants.JSON_TYPE_REVIEW)) {

			// game/review/rate

			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));
			map.add(NetConstants.KEY_MAP_REVIEW,
					attr.get(NetConstants.KEY_MAP_REVIEW));
			map.add(NetConstants.KEY_MAP_RATE,
					attr.get(NetConstants.KEY_MAP_RATE));

		} else if (type_query.equals(NetConstants.JSON_TYPE_PLACES)) {

			// game/login/count

			map.add(NetConstants.KEY_MAP_LOGIN, attr.get(NetConstants.KEY_MAP_LOGIN));
			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));
			// The count must parse as an int, otherwise Integer.parseInt throws
			// NumberFormatException (also when it is null). For example, a count of 3 is sent as
			// "0,1,2,-1".
			map.add(NetConstants.KEY_MAP_TYPE_GAME,
					getTypeValue(Integer.parseInt(attr
							.get(NetConstants.KEY_MAP_COUNT))));
		} else if (type_query.equals(NetConstants.JSON_TYPE_SCORES)) {

			// game/login/count

			map.add(NetConstants.KEY_MAP_LOGIN, attr.get(NetConstants.KEY_MAP_LOGIN));
			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));
			// Built the same way as places: count becomes the type_game list.
			map.add(NetConstants.KEY_MAP_TYPE_GAME,
					getTypeValue(Integer.parseInt(attr
							.get(NetConstants.KEY_MAP_COUNT))));
		} else if (type_query.equals(NetConstants.JSON_TYPE_ACHIEVEMENTS)) {

			// game/login/achieve

			map.add(NetConstants.KEY_MAP_LOGIN, attr.get(NetConstants.KEY_MAP_LOGIN));
			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));
			map.add(NetConstants.KEY_MAP_ACHIEVE,
					attr.get(NetConstants.KEY_MAP_ACHIEVE));
		} else if (type_query
				.equals(NetConstants.JSON_TYPE_SUBMIT_SCORE_AND_LEVEL)) {

			// game/login/type_game/score/level

			map.add(NetConstants.KEY_MAP_LOGIN, attr.get(NetConstants.KEY_MAP_LOGIN));
			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));
			// Unlike places and scores, type_game is copied here as given, with no expansion.
			map.add(NetConstants.KEY_MAP_TYPE_GAME, attr
					.get(NetConstants.KEY_MAP_TYPE_GAME));
			map.add(NetConstants.KEY_MAP_SCORE,
					attr.get(NetConstants.KEY_MAP_SCORE));
			map.add(NetConstants.KEY_MAP_LEVEL,
					attr.get(NetConstants.KEY_MAP_LEVEL));

		} else if (type_query.equals(NetConstants.JSON_TYPE_SYNC)) {

			// login/game

			map.add(NetConstants.KEY_MAP_LOGIN, attr.get(NetConstants.KEY_MAP_LOGIN));
			map.add(NetConstants.KEY_MAP_GAME,
					attr.get(NetConstants.KEY_MAP_GAME));

		} else if (type_query.equals(NetConstants.JSON_TYPE_OTHER_GAMES)) {

			// locale

			map.add(NetConstants.KEY_MAP_LOCALE,
					attr.get(NetConstants.KEY_MAP_LOCALE));

		}

		return map;
	}

	/**
	 * Lists 0 to count-1, each followed by a comma, and always ends with -1. A count of 2 gives
	 * "0,1,-1", and a count of zero or less gives "-1".
	 */
	private static String getTypeValue(int count) {
		String types = "";
		for (int i = 0; i < count; i++)
			types += i + ",";
		return types + "-1";
	}

}
