// Stand-in for the game server that org.welletra.net.GameClient talks to (the real one can't be
// had). It listens on 127.0.0.1 only, takes GameClient's form posts to /query.php and answers each
// "type" with an HTML part ending in </html> followed by the JSON that JSONParser reads. It keeps
// what the answers depend on (players, scores, levels, achievements) in memory until stop(), and
// holds a few news entries and an "other games" list whose icons it serves as small PNGs.
// Point the client at it with NetConstants.SERVER_ADDRESS = GameServerStandIn.start(0).
package org.welletra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class GameServerStandIn implements HttpHandler {

	/** GameClient keeps only what follows "</html>". */
	private static final String HTML = "<html></html>";

	/** News: id_date, date, title, description (html), description_update, type_update. */
	private static final String[][] NEWS = {
			{ "1", "2014-03-01", "Welcome", "<p>Tarabanya says hello.</p>", "<li>First release</li>", "0" },
			{ "2", "2014-04-15", "New backgrounds",
					"<p>Seven backgrounds to choose. <a href=\"news/2\">Read more</a></p>",
					"<li>New backgrounds</li>\r\n<li>Faster start</li>", "1" } };

	/** Other games: title, description, package, type; type 2 is for Google Play only. */
	private static final String[][] OTHER_GAMES = {
			{ "Tarabanya", "<p>The talking pet that repeats what you say.</p>", "com.welletra.tarabanyafree", "0" },
			{ "Puzzle Garden", "<p>Grow flowers by matching tiles.</p>", "com.welletra.puzzlegarden", "0" },
			{ "Drum Party", "<p>Play the drums to the beat.</p>", "com.welletra.drumparty", "1" },
			{ "Rocket Run", "<p>Fly as far as you can.</p>", "com.welletra.rocketrun", "2" } };

	/** Icon colours (RGB), one per other game. */
	private static final int[] COLOURS = { 0xE53935, 0x43A047, 0x1E88E5, 0xFDD835 };

	private static HttpServer server;
	private static String address;

	private final Map<String, String> passwords = new HashMap<String, String>();
	/** "game|type|login" to { best score, best level }. */
	private final Map<String, int[]> scores = new TreeMap<String, int[]>();
	/** "game|login" to achievement numbers. */
	private final Map<String, TreeSet<Integer>> achievements = new HashMap<String, TreeSet<Integer>>();

	/**
	 * Starts a fresh stand-in (empty memory) on 127.0.0.1; port 0 takes a free port. Returns its
	 * address, e.g. "http://127.0.0.1:8080". If one is running already, returns its address.
	 */
	public static synchronized String start(int port) throws IOException {
		if (server != null)
			return address;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new GameServerStandIn());
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		return address;
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
		address = null;
	}

	/** "http://127.0.0.1:PORT" while running, else null. */
	public static synchronized String address() {
		return address;
	}

	/** An icon (/icon/N.png), or else GameClient's form post, "name=value&..." form-encoded. */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/icon/")) {
			body = png(COLOURS[Integer.parseInt(path.substring(6, path.length() - 4))]);
		} else {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			synchronized (this) {
				body = (HTML + answer(form)).getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(Map<String, String> form) {
		String type = form.get("type");
		String login = form.get("login");
		String game = form.get("game");
		switch (type) {
		case "news_v2":
			return "{\"news_v2\":[" + news(toInt(form.get("id_date"), 0)) + "]}";
		case "registration":
			// 1 registered, 3 login taken
			return message(type, passwords.putIfAbsent(login, form.get("password")) == null ? 1 : 3);
		case "authorization":
			// 1 logged in, 4 no such login, 5 wrong password
			return message(type, !passwords.containsKey(login) ? 4 : passwords.get(login).equals(form.get("password")) ? 1 : 5);
		case "submit_score_without_replay":
		case "submit_score_and_level_without_replay":
			// the best score and level per game, type and login
			int[] best = scores.computeIfAbsent(game + "|" + form.get("type_game") + "|" + login, k -> new int[2]);
			best[0] = Math.max(best[0], toInt(form.get("score"), 0));
			best[1] = Math.max(best[1], toInt(form.get("level"), 0));
			return message(type, 1);
		case "scores":
		case "places":
			return "{\"" + type + "\":[" + scores(type.equals("places"), game, login, form.get("type_game")) + "]}";
		case "best_players":
			return "{\"best_players\":[" + bestPlayers(game) + "]}";
		case "sync":
			return "{\"sync\":" + sync(game, login) + "}";
		case "achievements":
			return "{\"achievements\":" + achieve(game, login, form.get("achieve")) + "}";
		case "submit_review":
			return message(type, 1);
		default: // other_games
			return "{\"other_games\":[" + otherGames() + "]}";
		}
	}

	private static String message(String type, int message) {
		return "{\"" + type + "\":[{\"message\":" + message + "}]}";
	}

	private static String news(int after) {
		List<String> items = new ArrayList<String>();
		for (String[] n : NEWS)
			if (Integer.parseInt(n[0]) > after)
				items.add("{\"title\":" + q(n[2]) + ",\"description\":" + q(n[3]) + ",\"date\":" + q(n[1])
						+ ",\"description_update\":" + q(n[4]) + ",\"type_update\":" + n[5] + ",\"id_date\":" + n[0] + "}");
		return String.join(",", items);
	}

	/** For each asked type (the list ends with -1): the login's best score or place, null if none. */
	private String scores(boolean places, String game, String login, String types) {
		List<String> items = new ArrayList<String>();
		for (String t : types.split(",")) {
			if (t.equals("-1"))
				break;
			int[] best = scores.get(game + "|" + t + "|" + login);
			items.add("{\"" + (places ? "place" : "score") + "\":"
					+ (best == null ? "null" : places ? place(game, t, best[0]) : best[0]) + ",\"type_game\":" + t + "}");
		}
		return String.join(",", items);
	}

	private int place(String game, String type, int score) {
		int place = 1;
		for (Map.Entry<String, int[]> e : scores.entrySet())
			if (e.getKey().startsWith(game + "|" + type + "|") && e.getValue()[0] > score)
				place++;
		return place;
	}

	/** The players of each type, types ascending, scores descending. */
	private String bestPlayers(String game) {
		List<String[]> players = new ArrayList<String[]>();
		for (Map.Entry<String, int[]> e : scores.entrySet())
			if (e.getKey().startsWith(game + "|"))
				players.add((e.getKey() + "|" + e.getValue()[0]).split("\\|"));
		// game, type, login, score
		players.sort(Comparator.comparing((String[] player) -> Integer.parseInt(player[1]))
				.thenComparing(player -> -Integer.parseInt(player[3])));
		List<String> items = new ArrayList<String>();
		for (String[] player : players)
			items.add("{\"player\":" + q(player[2]) + ",\"score\":" + player[3] + ",\"type_game\":" + player[1] + "}");
		return String.join(",", items);
	}

	/** The login's best score and level per type, or null if it has none. */
	private String sync(String game, String login) {
		List<String> items = new ArrayList<String>();
		for (Map.Entry<String, int[]> e : scores.entrySet()) {
			String[] key = e.getKey().split("\\|", 3);
			if (key[0].equals(game) && key[2].equals(login))
				items.add("{\"score\":" + e.getValue()[0] + ",\"type_game\":" + key[1] + ",\"level\":" + e.getValue()[1] + "}");
		}
		return items.isEmpty() ? "null" : "[" + String.join(",", items) + "]";
	}

	/** Adds the sent achievement numbers (comma-separated) and lists all the login holds. */
	private String achieve(String game, String login, String achieve) {
		TreeSet<Integer> held = achievements.computeIfAbsent(game + "|" + login, k -> new TreeSet<Integer>());
		for (String a : achieve.split(","))
			held.add(Integer.parseInt(a));
		List<String> items = new ArrayList<String>();
		for (int a : held)
			items.add("{\"achieve\":" + a + ",\"status\":1}");
		return "[" + String.join(",", items) + "]";
	}

	private static String otherGames() {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < OTHER_GAMES.length; i++) {
			String[] g = OTHER_GAMES[i];
			items.add("{\"title\":" + q(g[0]) + ",\"description\":" + q(g[1])
					+ ",\"gp_link\":" + q("https://play.google.com/store/apps/details?id=" + g[2])
					+ ",\"sam_link\":" + q(g[3].equals("2") ? "" : "samsungapps://ProductDetail/" + g[2])
					+ ",\"slide_link\":" + q("http://slide.example/app/" + g[2])
					+ ",\"apit_link\":" + q("http://apit.example/app/" + g[2])
					+ ",\"market_link\":" + q("market://details?id=" + g[2])
					+ ",\"icon\":" + q(address + "/icon/" + i + ".png") + ",\"type\":" + g[3] + "}");
		}
		return String.join(",", items);
	}

	/** The number in s, or otherwise when there is none (a parameter not sent comes as null). */
	private static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A JSON string literal. */
	private static String q(String s) {
		return JSONObject.quote(s);
	}

	/** A 16x16 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
