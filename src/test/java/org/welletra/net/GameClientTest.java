package org.welletra.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.welletra.net.items.AchievementItem;
import org.welletra.net.items.BestPlayersItem;
import org.welletra.net.items.NewsItem;
import org.welletra.net.items.OtherGamesItem;
import org.welletra.net.items.PlacesItem;
import org.welletra.net.items.SyncItem;
import org.welletra.net.utils.ItemsCollection;
import org.welletra.net.utils.NetConstants;
import org.welletra.standin.GameServerStandIn;

/** Each job through GameClient, as the app calls it, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
// the net package stands apart from the app, so the plain Application is enough
@Config(application = Application.class)
public class GameClientTest {

	private static final String GAME = "tarabanya";
	private final List<Message> replies = new ArrayList<Message>();
	private final GameClient client = GameClient.getInstance();
	private Handler handler;
	private String serverAddress;

	@Before
	public void setUp() throws IOException {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) takes a copy, because the looper recycles the original once
				// handleMessage returns.
				replies.add(Message.obtain(msg));
			}
		};
		serverAddress = NetConstants.SERVER_ADDRESS;
		NetConstants.SERVER_ADDRESS = GameServerStandIn.start(0);
	}

	@After
	public void tearDown() {
		GameServerStandIn.stop();
		NetConstants.SERVER_ADDRESS = serverAddress;
	}

	private Message next() throws InterruptedException {
		// Waits up to ten seconds. idle() delivers what has been posted to the main looper, and
		// the 5 ms sleep lets a reply posted from another thread arrive between rounds.
		long end = System.currentTimeMillis() + 10000;
		while (replies.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertFalse("no reply", replies.isEmpty());
		// Replies are taken oldest first.
		return replies.remove(0);
	}

	@SuppressWarnings("unchecked")
	private static <T> T data(Message msg) {
		return (T) msg.getData().getSerializable("data");
	}

	/**
	 * Reads the arguments as alternating key and value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static HashMap<String, String> attr(String... pairs) {
		HashMap<String, String> attr = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			attr.put(pairs[i], pairs[i + 1]);
		return attr;
	}

	@Test
	public void news() throws Exception {
		client.getNews(handler, attr("game", GAME, "locale", "en", "id_date", "0"));
		Message msg = next();
		assertEquals(1005, msg.what);
		ArrayList<NewsItem> news = data(msg);
		assertEquals(2, news.size());
		NewsItem item = news.get(1);
		assertEquals("New backgrounds", item.getTitle());
		assertEquals("Seven backgrounds to choose. Read more", item.getDescription());
		assertEquals(NetConstants.SERVER_ADDRESS + "/news/2", item.getLink());
		assertEquals("Faster start", item.getDescUpdate(1));

		// nothing newer than the last seen news: reported as 1006
		client.getNews(handler, attr("game", GAME, "locale", "en", "id_date", "2"));
		assertEquals(1006, next().what);
	}

	@Test
	public void registrationAndAuthorization() throws Exception {
		HashMap<String, String> tom = attr("login", "tom", "password", "p1", "email", "tom@example.com");
		client.registration(handler, tom, true);
		// Expected codes: 1000 for a first registration, 1001 for the same details again, 1002 for
		// the right password, 1004 for a wrong one, 1003 for a login never registered, and -1 when
		// the last argument is false.
		assertEquals(1000, next().what);
		client.registration(handler, tom, true);
		assertEquals(1001, next().what);
		client.authorization(handler, tom, true);
		assertEquals(1002, next().what);
		client.authorization(handler, attr("login", "tom", "password", "p2"), true);
		assertEquals(1004, next().what);
		client.authorization(handler, attr("login", "ann", "password", "p1"), true);
		assertEquals(1003, next().what);
		client.authorization(handler, tom, false);
		assertEquals(-1, next().what);

		// values are form-encoded: a password with & and = arrives whole
		client.registration(handler, attr("login", "eve", "password", "a&b=c+d%", "email", "eve@example.com"), true);
		assertEquals(1000, next().what);
		// A password matching only up to the ampersand is refused, which shows the stored value
		// was not cut at &.
		client.authorization(handler, attr("login", "eve", "password", "a&x"), true);
		assertEquals(1004, next().what);
		client.authorization(handler, attr("login", "eve", "password", "a&b=c+d%"), true);
		assertEquals(1002, next().what);
		// and no password reaches the log
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameClient.TAG))
			assertFalse(item.msg, item.msg.contains("p1") || item.msg.contains("a&x"));
	}

	@Test
	public void replyWithoutMarkupIsReadWhole() throws Exception {
		// A bare loopback server on a free port answers every path with a fixed JSON body and its
		// exact length; the client must still turn message 1 into 1000.
		HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		plain.createContext("/", exchange -> {
			byte[] body = "{\"registration\":[{\"message\":1}]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		plain.start();
		// Points the client at this server only; tearDown restores the real address afterwards.
		NetConstants.SERVER_ADDRESS = "http://127.0.0.1:" + plain.getAddress().getPort();
		try {
			client.registration(handler, attr("login", "sam", "password", "p", "email", "s@example.com"), true);
			assertEquals(1000, next().what);
		} finally {
			plain.stop(0);
		}
	}

	@Test
	public void scoresPlacesAndBestPlayers() throws Exception {
		// Two players score 70 and 50 in type 0, and the second also scores 9 at level 3 in type
		// 1.
		client.submit_score(handler, attr("login", "amy", "game", GAME, "type_game", "0", "score", "70"), true);
		assertEquals(1007, next().what);
		client.submit_score(handler, attr("login", "tom", "game", GAME, "type_game", "0", "score", "50"), true);
		assertEquals(1007, next().what);
		client.submit_score_and_level(handler,
				attr("login", "tom", "game", GAME, "type_game", "1", "score", "9", "level", "3"), true);
		assertEquals(1007, next().what);

		HashMap<String, String> tom = attr("login", "tom", "game", GAME, "count", "2");
		client.scores(handler, tom, true);
		Message msg = next();
		assertEquals(1007, msg.what);
		ArrayList<PlacesItem> scores = data(msg);
		// In a scores reply getPlace() holds the score: 50 for type 0, then 9 for type 1.
		assertEquals(50, scores.get(0).getPlace());
		assertEquals(9, scores.get(1).getPlace());
		assertEquals(1, scores.get(1).getGame());

		client.places(handler, tom, true);
		msg = next();
		assertEquals(1025, msg.what);
		ArrayList<PlacesItem> places = data(msg);
		// In a places reply the same field holds the rank: 50 loses to 70 in type 0, giving 2, and
		// 9 is alone in type 1, giving 1.
		assertEquals(2, places.get(0).getPlace());
		assertEquals(1, places.get(1).getPlace());

		client.getBestPlayers(handler, attr("game", GAME), true);
		msg = next();
		assertEquals(1008, msg.what);
		ItemsCollection<BestPlayersItem> best = data(msg);
		// Page 0 lists 70 then 50. After next(), the type 1 group shows with subtitle "0" (type
		// minus one) and first score 9.
		assertEquals("amy", best.getFirst().getName());
		assertEquals(50, best.getList().get(1).getScore());
		best.next();
		assertEquals("0", best.getSubtitle());
		assertEquals(9, best.getFirst().getScore());

		client.getGeoBestPlayers(handler, attr("game", GAME), true);
		msg = next();
		assertEquals(1008, msg.what);
		ItemsCollection<BestPlayersItem> geo = data(msg);
		// Geo lists are read by type number: type 0 holds both players, type 1 only the one with
		// 9.
		assertEquals(2, geo.getList(0).size());
		assertEquals("tom", geo.getList(1).get(0).getName());
		assertEquals(9, geo.getList(1).get(0).getScore());
	}

	@Test
	public void sync() throws Exception {
		client.submit_score_and_level(handler,
				attr("login", "tom", "game", GAME, "type_game", "0", "score", "40", "level", "2"), true);
		assertEquals(1007, next().what);
		// The reply carries the score 40 and level 2 from the submission just made.
		client.sync(handler, attr("login", "tom", "game", GAME), true);
		Message msg = next();
		assertEquals(1018, msg.what);
		SyncItem item = ((ArrayList<SyncItem>) data(msg)).get(0);
		assertEquals(40, item.getScoreServer());
		assertEquals(2, item.getLevelServer());

		// a player the server holds nothing for
		client.sync(handler, attr("login", "ann", "game", GAME), true);
		assertEquals(1019, next().what);
	}

	@Test
	public void achievements() throws Exception {
		client.submit_achievements(handler, attr("login", "tom", "game", GAME, "achieve", "3"));
		Message msg = next();
		assertEquals(1026, msg.what);
		AchievementItem item = ((ArrayList<AchievementItem>) data(msg)).get(0);
		// The reply echoes achievement 3 with status 1.
		assertEquals(3, item.getAchieve());
		assertEquals(1, item.getStatus());
	}

	@Test
	public void review() throws Exception {
		client.submit_review(handler, attr("game", GAME, "review", "Cute pet", "rate", "5"), true);
		assertEquals(1028, next().what);
	}

	@Test
	public void otherGames() throws Exception {
		client.getOtherGames(handler, attr("locale", "en"));
		Message msg = next();
		assertEquals(1027, msg.what);
		// This reply carries raw JSON in msg.obj rather than a parsed list under "data", so the
		// test parses it itself.
		ArrayList<OtherGamesItem> games = JSONParser.getOtherGames((String) msg.obj);
		assertTrue(games.size() >= 3);
		OtherGamesItem own = games.get(0);
		// indexOf > 0 requires the name somewhere after the first character of the link.
		assertTrue(own.getLink(NetConstants.TypeMarket.GooglePlay).indexOf("tarabanya") > 0);
		assertTrue(own.getIcon().startsWith(NetConstants.SERVER_ADDRESS + "/icon/"));
		assertEquals("The talking pet that repeats what you say.", own.getDescription());

		// the server gone: 1029
		GameServerStandIn.stop();
		client.getOtherGames(handler, attr("locale", "en"));
		msg = next();
		assertEquals(1029, msg.what);
		// The failure reply carries no JSON, so obj stays null.
		assertNull(msg.obj);
	}
}
