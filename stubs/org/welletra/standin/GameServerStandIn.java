// Stand-in for the game server that org.welletra.net.GameClient talks to (the real one can't be
// had). It listens on 127.0.0.1 only, takes GameClient's form posts to /query.php and answers each
// "type" with an HTML part ending in </html> followed by the JSON that JSONParser reads. It keeps
// what it is sent (players, scores, levels, achievements, reviews) in memory until stop(), and
// holds a few news entries and an "other games" list whose icons it serves as small PNGs.
// Point the client at it with NetConstants.SERVER_ADDRESS = GameServerStandIn.start(0).
// Run alone: java -cp target/classes org.welletra.standin.GameServerStandIn [port]
package org.welletra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class GameServerStandIn implements HttpHandler {

	private static final String HTML = "<html><head><title>Game server stand-in</title></head><body></body></html>";
	private static final int TOP = 10;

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
	private final List<String[]> reviews = new ArrayList<String[]>();

	private GameServerStandIn() {
	}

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

	public static void main(String[] args) throws IOException {
		System.out.println("Game server stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String contentType;
		int status = 200;
		if (path.endsWith("/query.php")) {
			Map<String, String> p = readForm(exchange);
			synchronized (this) {
				body = (HTML + answer(p)).getBytes(StandardCharsets.UTF_8);
			}
			contentType = "text/html; charset=utf-8";
		} else if (path.matches("/icon/\\d+\\.png") && icon(path) < COLOURS.length) {
			body = png(COLOURS[icon(path)]);
			contentType = "image/png";
		} else {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			contentType = "text/plain";
			status = 404;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static int icon(String path) {
		return Integer.parseInt(path.substring(6, path.length() - 4));
	}

	/** The body's name=value pairs, then the query string's. Values are form-decoded. */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			bytes.write(buffer, 0, n);
		String form = bytes.toString("UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			form += "&" + query;
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			// a bare '%' from an unencoded value
			return s;
		} catch (IOException e) {
			return s;
		}
	}

	private String answer(Map<String, String> p) {
		String type = String.valueOf(p.get("type"));
		String login = p.get("login");
		String game = p.get("game");
		if (type.equals("news_v2"))
			return "{\"news_v2\":[" + news(toInt(p.get("id_date"), 0)) + "]}";
		if (type.equals("registration"))
			return message(type, register(login, p.get("password")));
		if (type.equals("authorization"))
			return message(type, authorize(login, p.get("password")));
		if (type.equals("submit_score_without_replay") || type.equals("submit_score_and_level_without_replay"))
			return message(type, submit(game, p.get("type_game"), login, p.get("score"), p.get("level")));
		if (type.equals("scores") || type.equals("places"))
			return "{\"" + type + "\":[" + scores(type.equals("places"), game, login, p.get("type_game")) + "]}";
		if (type.equals("best_players"))
			return "{\"best_players\":[" + bestPlayers(game) + "]}";
		if (type.equals("sync"))
			return "{\"sync\":" + sync(game, login) + "}";
		if (type.equals("achievements"))
			return "{\"achievements\":" + achieve(game, login, p.get("achieve")) + "}";
		if (type.equals("submit_review")) {
			reviews.add(new String[] { game, p.get("review"), p.get("rate") });
			return message(type, 1);
		}
		if (type.equals("other_games"))
			return "{\"other_games\":[" + otherGames() + "]}";
		return "{\"error\":" + q("unknown type " + type) + "}";
	}

	private static String message(String type, int message) {
		return "{\"" + type + "\":[{\"message\":" + message + "}]}";
	}

	private static String news(int after) {
		StringBuilder json = new StringBuilder();
		for (String[] n : NEWS) {
			if (Integer.parseInt(n[0]) <= after)
				continue;
			json.append(json.length() == 0 ? "" : ",").append("{\"title\":").append(q(n[2]))
					.append(",\"description\":").append(q(n[3])).append(",\"date\":").append(q(n[1]))
					.append(",\"description_update\":").append(q(n[4])).append(",\"type_update\":").append(n[5])
					.append(",\"id_date\":").append(n[0]).append("}");
		}
		return json.toString();
	}

	/** 1 registered, 2 login or password missing, 3 login taken. */
	private int register(String login, String password) {
		if (isEmpty(login) || isEmpty(password))
			return 2;
		if (passwords.containsKey(login))
			return 3;
		passwords.put(login, password);
		return 1;
	}

	/** 1 logged in, 2 login or password missing, 4 no such login, 5 wrong password. */
	private int authorize(String login, String password) {
		if (isEmpty(login) || isEmpty(password))
			return 2;
		if (!passwords.containsKey(login))
			return 4;
		return passwords.get(login).equals(password) ? 1 : 5;
	}

	/** Keeps the best score and level per game, type and login; 1 stored, 2 bad values. */
	private int submit(String game, String type, String login, String score, String level) {
		if (isEmpty(game) || isEmpty(login) || toInt(type, -1) < 0 || toInt(score, -1) < 0)
			return 2;
		String key = game + "|" + toInt(type, -1) + "|" + login;
		int[] best = scores.containsKey(key) ? scores.get(key) : new int[] { 0, 0 };
		best[0] = Math.max(best[0], toInt(score, 0));
		best[1] = Math.max(best[1], toInt(level, 0));
		scores.put(key, best);
		return 1;
	}

	/** For each asked type (-1 ends the list): the login's best score or place, null if none. */
	private String scores(boolean places, String game, String login, String types) {
		StringBuilder json = new StringBuilder();
		for (String t : String.valueOf(types).split(",")) {
			int type = toInt(t, -1);
			if (type < 0)
				continue;
			int[] best = scores.get(game + "|" + type + "|" + login);
			String value = best == null ? "null" : "" + (places ? place(game, type, best[0]) : best[0]);
			json.append(json.length() == 0 ? "" : ",").append("{\"").append(places ? "place" : "score")
					.append("\":").append(value).append(",\"type_game\":").append(type).append("}");
		}
		return json.toString();
	}

	private int place(String game, int type, int score) {
		int place = 1;
		for (Map.Entry<String, int[]> e : scores.entrySet())
			if (e.getKey().startsWith(game + "|" + type + "|") && e.getValue()[0] > score)
				place++;
		return place;
	}

	/** The best TOP players of each type, types ascending, scores descending. */
	private String bestPlayers(String game) {
		TreeMap<Integer, List<Object[]>> byType = new TreeMap<Integer, List<Object[]>>();
		for (Map.Entry<String, int[]> e : scores.entrySet()) {
			String[] key = e.getKey().split("\\|", 3);
			if (!key[0].equals(game))
				continue;
			int type = Integer.parseInt(key[1]);
			if (!byType.containsKey(type))
				byType.put(type, new ArrayList<Object[]>());
			byType.get(type).add(new Object[] { key[2], e.getValue()[0] });
		}
		StringBuilder json = new StringBuilder();
		for (Map.Entry<Integer, List<Object[]>> e : byType.entrySet()) {
			List<Object[]> players = e.getValue();
			players.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
			for (Object[] player : players.subList(0, Math.min(TOP, players.size())))
				json.append(json.length() == 0 ? "" : ",").append("{\"player\":").append(q((String) player[0]))
						.append(",\"score\":").append(player[1]).append(",\"type_game\":").append(e.getKey())
						.append("}");
		}
		return json.toString();
	}

	/** The login's best score and level per type, or null if it has none. */
	private String sync(String game, String login) {
		StringBuilder json = new StringBuilder();
		for (Map.Entry<String, int[]> e : scores.entrySet()) {
			String[] key = e.getKey().split("\\|", 3);
			if (key[0].equals(game) && key[2].equals(login))
				json.append(json.length() == 0 ? "" : ",").append("{\"score\":").append(e.getValue()[0])
						.append(",\"type_game\":").append(key[1]).append(",\"level\":").append(e.getValue()[1])
						.append("}");
		}
		return json.length() == 0 ? "null" : "[" + json + "]";
	}

	/** Adds the sent achievement numbers (comma-separated) and lists all the login holds, or null. */
	private String achieve(String game, String login, String achieve) {
		String key = game + "|" + login;
		if (!achievements.containsKey(key))
			achievements.put(key, new TreeSet<Integer>());
		if (!isEmpty(login))
			for (String a : String.valueOf(achieve).split(","))
				if (toInt(a, -1) >= 0)
					achievements.get(key).add(toInt(a, -1));
		StringBuilder json = new StringBuilder();
		for (int a : achievements.get(key))
			json.append(json.length() == 0 ? "" : ",").append("{\"achieve\":").append(a).append(",\"status\":1}");
		return json.length() == 0 ? "null" : "[" + json + "]";
	}

	private static String otherGames() {
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < OTHER_GAMES.length; i++) {
			String[] g = OTHER_GAMES[i];
			json.append(i == 0 ? "" : ",").append("{\"title\":").append(q(g[0]))
					.append(",\"description\":").append(q(g[1]))
					.append(",\"gp_link\":").append(q("https://play.google.com/store/apps/details?id=" + g[2]))
					.append(",\"sam_link\":").append(q(g[3].equals("2") ? "" : "samsungapps://ProductDetail/" + g[2]))
					.append(",\"slide_link\":").append(q("http://slide.example/app/" + g[2]))
					.append(",\"apit_link\":").append(q("http://apit.example/app/" + g[2]))
					.append(",\"market_link\":").append(q("market://details?id=" + g[2]))
					.append(",\"icon\":").append(q(address + "/icon/" + i + ".png"))
					.append(",\"type\":").append(g[3]).append("}");
		}
		return json.toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0 || s.equals("null");
	}

	private static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** A JSON string literal. */
	private static String q(String s) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : String.valueOf(s).toCharArray()) {
			if (c == '"' || c == '\\')
				json.append('\\').append(c);
			else if (c < 0x20)
				json.append(String.format("\\u%04x", (int) c));
			else
				json.append(c);
		}
		return json.append('"').toString();
	}

	/** A 16x16 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
		for (int y = 0; y < 16; y++) {
			deflate.write(0);
			for (int x = 0; x < 16; x++) {
				deflate.write(rgb >> 16);
				deflate.write(rgb >> 8);
				deflate.write(rgb);
			}
		}
		deflate.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(16);
		h.writeInt(16);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
