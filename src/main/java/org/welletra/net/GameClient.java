/*
 * Sends form-encoded POST requests to one game server and reports each result to an Android
 * Handler as a Message. Request methods follow one pattern: most first check an online flag and,
 * when offline, send MSG_INTERNET_ERROR at once on the caller's thread. Each then builds
 * RequestParams with NetUtils.getMap from an action name plus the caller's attributes, and starts
 * a new thread that runs post. That thread hands the reply to a JSONParser method and sends a
 * message whose what code reports the outcome and whose bundle holds the parsed items under
 * "data". post prefixes the server address, encodes the parameters with getJSONParams and trims
 * any leading HTML before the reply is parsed.
 */
package org.welletra.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.resting.Resting;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.RequestParams;
import com.google.resting.component.content.ContentType;
import com.google.resting.component.impl.ServiceResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.welletra.net.items.AchievementItem;
import org.welletra.net.items.BestPlayersItem;
import org.welletra.net.items.NewsItem;
import org.welletra.net.items.PlacesItem;
import org.welletra.net.items.SyncItem;
import org.welletra.net.utils.ItemsCollection;
import org.welletra.net.utils.NetConstants;
import org.welletra.net.utils.NetUtils;

public class GameClient {

	/**
	 * Created by whichever getInstance overload runs first and then shared by both, so every
	 * caller gets the same object.
	 */
	private static GameClient instance;
	public static final String TAG = GameClient.class.getSimpleName();

	/**
	 * getInstance метод
	 * 
	 * @return возвращает инстанс для доступа к другим методам этого класса
	 */
	public static GameClient getInstance() {
		if (instance == null)
			instance = new GameClient(null);
		return instance;
	}

	/**
	 * Получение инстанса с хэндлером
	 * 
	 * @param handler
	 *            - хэндлер сообщений
	 * @return инстанс
	 */
	public static GameClient getInstance(Handler handler) {
		// When an instance already exists the handler is ignored, and the constructor does not
		// keep it either, so replies only reach the handler passed to each request method.
		if (instance == null)
			instance = new GameClient(handler);
		return instance;
	}

	/**
	 * GameClient
	 * 
	 * @param handler
	 *            - хэндлер сообщений (не используется)
	 */
	private GameClient(Handler handler) {
	}

	/**
	 * Поток байт в строку
	 * 
	 * @param stream
	 *            - сообщение, полученное с сервера
	 * @return сообщение в виде строки
	 */
	public String generateString(InputStream stream) {

		// Decodes the stream as UTF-8 one line at a time, adding "\n" after every line, so
		// "a\r\nb" becomes "a\nb\n" and an empty stream gives "". A read error keeps the text read
		// so far.
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(stream, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Runs even after a read error, so the caller's stream is always closed once this
			// returns.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * метод формирования URL
	 * 
	 * @param url
	 *            - ссылочный аттрибут
	 * @return строка со ссылкой
	 */
	private String formatUrl(String url) {
		// The format puts SERVER_ADDRESS in front of url, so url must not hold a '%' of its own,
		// since String.format would read it as a specifier.
		String PRE_URL = "%s";
		return String.format(PRE_URL + url, NetConstants.SERVER_ADDRESS);
	}

	public static String getJSONParams(RequestParams map) {
		String resultStr = "";
		if (map == null)
			return resultStr;
		Iterator<NameValuePair> i = map.getRequestParams().iterator();
		int size = map.getRequestParams().size();
		int j = 0;
		while (i.hasNext()) {
			NameValuePair nameValPair = i.next();
			if (nameValPair != null) {
				try {
					// URLEncoder turns a space into '+', and String.valueOf turns a null value
					// into the text "null". Null pairs are skipped.
					resultStr += URLEncoder.encode(nameValPair.getName(), "UTF-8") + "="
							+ URLEncoder.encode(String.valueOf(nameValPair.getValue()), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// '&' goes only between pairs, names and values form-encoded. Example: pairs a=1
				// and b=x&y give "a=1&b=x%26y". A null map gives "".
				if (j < (size - 1))
					resultStr += "&";
				j++;
			}
		}
		// Each request's parameter names are written to the log at warning level, their values
		// hidden.
		Log.w(TAG, resultStr.replaceAll("=[^&]*", "=*"));
		return resultStr;
	}

	/**
	 * метод отправки сообщения методом POST
	 * 
	 * @param url
	 *            - ссылочный аттрибут
	 * @param params
	 *            - параметры запроса
	 * @return сообщение, полученное с сервера
	 */
	private String post(String url, RequestParams params) {
		String result = null;
		String url_final = formatUrl(url);
		List<Header> headerList = new ArrayList<Header>();
		// The body is sent as a form-urlencoded string, so this header describes it. The
		// ContentType argument below is passed to Resting separately.
		headerList.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
		ServiceResponse response = null;
		// An Error thrown by the call is caught and leaves response null, so post returns null.
		// Every caller below reads null as a failed request.
		try {
			response = Resting.post(url_final, 0, null, getJSONParams(params), EncodingTypes.UTF8, headerList,
					ContentType.APPLICATION_JSON);
		} catch (Error e) {
			e.printStackTrace();
		}
		if (response != null)
			result = response.getResponseString();
		if (result != null) {
			try {
				// indexOf returns the start of "</html>" and 7 is its length, so the cut keeps
				// only the text after the markup. When the marker is absent, the reply stays whole.
				if (result.indexOf("</html>") != -1)
					result = result.substring(result.indexOf("</html>") + 7);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Makes no online check. A null or empty list from the parser sends MSG_NEWS_NO, so an empty
	 * news list never counts as success.
	 */
	public void getNews(final Handler handler, HashMap<String, String> attr) {
		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("news_v2", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);
				ArrayList<NewsItem> arrayItems = JSONParser.getNews(s);
				if (arrayItems != null && arrayItems.size() != 0) {
					Message msg = new Message();
					msg.what = NetConstants.MSG_NEWS_SUCCESS;
					msg.getData().putSerializable("data", arrayItems);
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(NetConstants.MSG_NEWS_NO);
				}

			}
		};
		// Every request starts its own new thread, so calls made together run in parallel and
		// their messages can reach the handler in any order.
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Both SERVER_MESSAGE_FAIL and SERVER_MESSAGE_LOGIN_EXIST produce
	 * MSG_REGISTRATION_FAIL_LOGIN_EXIST. A -1 from the parser becomes MSG_INTERNET_ERROR, and any
	 * other code sends no message, so the handler may get no reply.
	 */
	public void registration(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("registration", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {

				String s = post(url, map);
				int msg_registration = JSONParser.registration(s);
				switch (msg_registration) {
				case NetConstants.SERVER_MESSAGE_SUCCESS:
					handler.sendEmptyMessage(NetConstants.MSG_REGISTRATION_SUCCESS);
					break;
				case NetConstants.SERVER_MESSAGE_FAIL:
					handler.sendEmptyMessage(NetConstants.MSG_REGISTRATION_FAIL_LOGIN_EXIST);
					break;
				case NetConstants.SERVER_MESSAGE_LOGIN_EXIST:
					handler.sendEmptyMessage(NetConstants.MSG_REGISTRATION_FAIL_LOGIN_EXIST);
					break;
				case -1:
					handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
					break;
				default:
					break;
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * SERVER_MESSAGE_FAIL and SERVER_MESSAGE_INFO_WRONG both produce
	 * MSG_AUTHORIZATION_FAIL_LOGIN_OR_PASSWORD_WRONG. As in registration, -1 means
	 * MSG_INTERNET_ERROR and unlisted codes send nothing.
	 */
	public void authorization(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("authorization", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);
				int msg_authorization = JSONParser.authorization(s);
				switch (msg_authorization) {
				case NetConstants.SERVER_MESSAGE_SUCCESS:
					handler.sendEmptyMessage(NetConstants.MSG_AUTHORIZATION_SUCCESS);
					break;
				case NetConstants.SERVER_MESSAGE_FAIL:
					handler.sendEmptyMessage(NetConstants.MSG_AUTHORIZATION_FAIL_LOGIN_OR_PASSWORD_WRONG);
					break;
				case NetConstants.SERVER_MESSAGE_LOGIN_NOT_EXIST:
					handler.sendEmptyMessage(NetConstants.MSG_AUTHORIZATION_FAIL_LOGIN_NOT_EXIST);
					break;
				case NetConstants.SERVER_MESSAGE_INFO_WRONG:
					handler.sendEmptyMessage(NetConstants.MSG_AUTHORIZATION_FAIL_LOGIN_OR_PASSWORD_WRONG);
					break;
				case -1:
					handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
					break;
				default:
					break;
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * The server reply is not read. MSG_SCORES_SUCCESS is sent once post returns, including when
	 * post returned null.
	 */
	public void submit_score(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("submit_score_without_replay", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				post(url, map);
				handler.sendEmptyMessage(NetConstants.MSG_SCORES_SUCCESS);

			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Like submit_score, MSG_REVIEW_SUCCESS follows every post call whatever the reply.
	 */
	public void submit_review(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("submit_review", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				post(url, map);
				handler.sendEmptyMessage(NetConstants.MSG_REVIEW_SUCCESS);

			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Only a null parse result counts as failure and is reported as MSG_INTERNET_ERROR. An empty
	 * list is still sent with MSG_PLACES_SUCCESS, unlike in getNews.
	 */
	public void places(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("places", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);
				ArrayList<PlacesItem> placesItems = JSONParser.getPlace(s);
				Message msg = new Message();
				if (placesItems != null) {
					msg.what = NetConstants.MSG_PLACES_SUCCESS;
					msg.getData().putSerializable("data", placesItems);
				} else {
					msg.what = NetConstants.MSG_INTERNET_ERROR;
				}
				handler.sendMessage(msg);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Uses the same message shape as places: a PlacesItem list under "data" with
	 * MSG_SCORES_SUCCESS. That code is also what submit_score sends without data, so the handler
	 * must check the bundle.
	 */
	public void scores(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("scores", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);
				ArrayList<PlacesItem> scoreItems = JSONParser.getScore(s);
				Message msg = new Message();
				if (scoreItems != null) {
					msg.what = NetConstants.MSG_SCORES_SUCCESS;
					msg.getData().putSerializable("data", scoreItems);
				} else {
					msg.what = NetConstants.MSG_INTERNET_ERROR;
				}
				handler.sendMessage(msg);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Sends an ItemsCollection rather than a list under "data". A null collection becomes
	 * MSG_INTERNET_ERROR.
	 */
	public void getBestPlayers(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("best_players", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);
				ItemsCollection<BestPlayersItem> players = JSONParser.getBestPlayers(s);
				Message msg = new Message();
				if (players != null) {
					msg.what = NetConstants.MSG_BEST_PLAYERS_SUCCESS;
					msg.getData().putSerializable("data", players);
				} else {
					msg.what = NetConstants.MSG_INTERNET_ERROR;
				}
				handler.sendMessage(msg);
			}
		};
		Thread t = new Thread(r);
		t.start();

	}

	/**
	 * Sends the same "best_players" action and the same MSG_BEST_PLAYERS_SUCCESS code as
	 * getBestPlayers and differs only in the parser applied. A handler cannot tell the two replies
	 * apart by what.
	 */
	public void getGeoBestPlayers(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("best_players", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);
				ItemsCollection<BestPlayersItem> players = JSONParser.getGeoBestPlayers(s);
				Message msg = new Message();
				if (players != null) {
					msg.what = NetConstants.MSG_BEST_PLAYERS_SUCCESS;
					msg.getData().putSerializable("data", players);
				} else {
					msg.what = NetConstants.MSG_INTERNET_ERROR;
				}
				handler.sendMessage(msg);
			}
		};
		Thread t = new Thread(r);
		t.start();

	}

	/**
	 * A null parse result is reported as MSG_SYNC_NULL rather than MSG_INTERNET_ERROR, so the
	 * handler sees a failed sync separately from being offline.
	 */
	public void sync(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("sync", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);
				ArrayList<SyncItem> syncItems = JSONParser.getSync(s);
				Message msg = new Message();
				if (syncItems != null) {
					msg.what = NetConstants.MSG_SYNC_SUCCESS;
					msg.getData().putSerializable("data", syncItems);
				} else {
					msg.what = NetConstants.MSG_SYNC_NULL;
				}
				handler.sendMessage(msg);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Like submit_score but with a different action name. The reply is ignored and
	 * MSG_SCORES_SUCCESS is always sent.
	 */
	public void submit_score_and_level(final Handler handler, HashMap<String, String> attr, boolean onlineStatus) {
		if (!onlineStatus) {
			handler.sendEmptyMessage(NetConstants.MSG_INTERNET_ERROR);
			return;
		}

		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("submit_score_and_level_without_replay", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				post(url, map);
				handler.sendEmptyMessage(NetConstants.MSG_SCORES_SUCCESS);

			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Makes no online check. When the parser returns null, no message is sent at all, so the
	 * handler hears only about a parsed result.
	 */
	public void submit_achievements(final Handler handler, HashMap<String, String> attr) {
		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("achievements", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);
				ArrayList<AchievementItem> achieve = JSONParser.getAchieve(s);
				if (achieve != null) {
					Message msg = new Message();
					msg.what = NetConstants.MSG_SUBMIT_ACHIEVEMENT;
					msg.getData().putSerializable("data", achieve);
					handler.sendMessage(msg);
				}

			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Makes no online check and does not parse the reply. The raw trimmed string goes out as
	 * msg.obj, and only a null from post produces MSG_OTHER_GAMES_FAIL.
	 */
	public void getOtherGames(final Handler handler, HashMap<String, String> attr) {
		final String url = NetConstants.LINK;
		final RequestParams map = NetUtils.getMap("other_games", attr);

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String s = post(url, map);

				Message msg = new Message();
				if (s != null) {
					msg.what = NetConstants.MSG_OTHER_GAMES_SUCCESS;
					msg.obj = s;
				} else {
					msg.what = NetConstants.MSG_OTHER_GAMES_FAIL;
				}
				handler.sendMessage(msg);

			}
		};
		Thread t = new Thread(r);
		t.start();
	}
}
