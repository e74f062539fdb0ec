/*
 * Feeds hand-written JSON strings straight to JSONParser's static methods, with no network, to pin
 * down the rules the GameClient jobs depend on. These cover trimming and markup stripping in text
 * fields and which fields are required. They also cover how null, empty and malformed replies are
 * reported, how best players are grouped into pages, and how market links are ordered.
 */
package org.welletra.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.welletra.net.items.AchievementItem;
import org.welletra.net.items.BestPlayersItem;
import org.welletra.net.items.NewsItem;
import org.welletra.net.items.OtherGamesItem;
import org.welletra.net.items.PlacesItem;
import org.welletra.net.utils.ItemsCollection;
import org.welletra.net.utils.NetConstants;

/** The JSONParser rules the server jobs rest on. */
@RunWith(RobolectricTestRunner.class)
// the net package stands apart from the app, so the plain Application is enough
@Config(application = Application.class)
public class JSONParserTest {

	@Test
	public void newsOptionalAndRequiredFields() {
		ArrayList<NewsItem> news = JSONParser.getNews(
				"{\"news_v2\":[{\"title\":\" t \",\"description\":\"<p>d</p>\",\"date\":\"x\",\"description_update\":\"\"}]}");
		// The title is trimmed; for this entry getIdDate() is 0 and getLink() is empty.
		assertEquals("t", news.get(0).getTitle());
		assertEquals(0, news.get(0).getIdDate());
		assertEquals("", news.get(0).getLink());
		// one entry without description_update drops the whole list
		assertNull(JSONParser.getNews("{\"news_v2\":[{\"title\":\"t\",\"description\":\"d\",\"date\":\"x\"}]}"));
		// Null input gives null, not an empty list.
		assertNull(JSONParser.getNews(null));
	}

	@Test
	public void messageIsTakenFromTheLastElement() {
		// With two elements the second message, 3, wins; an empty array, text that is not JSON and
		// null all give -1.
		assertEquals(3, JSONParser.registration("{\"registration\":[{\"message\":1},{\"message\":3}]}"));
		assertEquals(4, JSONParser.authorization("{\"authorization\":[{\"message\":4}]}"));
		assertEquals(-1, JSONParser.registration("{\"registration\":[]}"));
		assertEquals(-1, JSONParser.authorization("not json"));
		assertEquals(-1, JSONParser.authorization(null));
	}

	@Test
	public void nullInTheReply() {
		ArrayList<PlacesItem> scores = JSONParser.getScore("{\"scores\":[{\"score\":null,\"type_game\":1}]}");
		// A null score reads as 0 and keeps type 1, but a null place gives -1 for both place and
		// type.
		assertEquals(0, scores.get(0).getPlace());
		assertEquals(1, scores.get(0).getGame());
		ArrayList<PlacesItem> places = JSONParser.getPlace("{\"places\":[{\"place\":null,\"type_game\":1}]}");
		assertEquals(-1, places.get(0).getPlace());
		assertEquals(-1, places.get(0).getGame());
		// A null achievements value still yields one item, with achieve -1.
		AchievementItem achieve = JSONParser.getAchieve("{\"achievements\":null}").get(0);
		assertEquals(-1, achieve.getAchieve());
		// Null sync gives a null list, while null best_players gives a collection whose getList(0)
		// is null.
		assertNull(JSONParser.getSync("{\"sync\":null}"));
		ItemsCollection<BestPlayersItem> none = JSONParser.getBestPlayers("{\"best_players\":null}");
		assertNull(none.getList(0));
		// paging an empty collection stays on its first page
		none.next();
		assertEquals(0, none.getIndex());
		assertEquals("", none.getSubtitle());
		// Null other_games gives an empty list, but an empty string gives null.
		assertEquals(0, JSONParser.getOtherGames("{\"other_games\":null}").size());
		assertNull(JSONParser.getOtherGames(""));
	}

	@Test
	public void bestPlayersGroups() {
		String json = "{\"best_players\":[{\"player\":\"a\",\"score\":5,\"type_game\":1},"
				+ "{\"player\":\"b\",\"score\":4,\"type_game\":1},{\"player\":\"c\",\"score\":3,\"type_game\":2},"
				+ "{\"player\":\"d\",\"score\":2,\"type_game\":9}]}";
		ItemsCollection<BestPlayersItem> best = JSONParser.getBestPlayers(json);
		// groups in order of first appearance, subtitles are type - 1, a type above 6 joins the current group
		assertEquals(2, best.getList(0).size());
		assertEquals("0", best.getSubtitle());
		best.next();
		assertEquals("1", best.getSubtitle());
		assertEquals("d", best.getList(1).get(1).getName());
		assertNull(best.getList(2));
		// a name holding the word null is a name, not a JSON null
		assertEquals("Kinnull", JSONParser.getBestPlayers(json.replace("\"a\"", "\"Kinnull\"")).getFirst().getName());

		// geo: grouped by type, one character is a score, otherwise a comma list
		ItemsCollection<BestPlayersItem> geo = JSONParser.getGeoBestPlayers(
				"{\"best_players\":[{\"player\":\"a\",\"score\":\"7\",\"type_game\":4},{\"player\":\"b\",\"score\":\"3,4\",\"type_game\":4}]}");
		// Keys are the type itself, 4, not a group index; "7" becomes the score 7 and "3,4"
		// becomes two scores.
		assertEquals(7, geo.getList(4).get(0).getScore());
		assertArrayEquals(new String[] { "3", "4" }, geo.getList(4).get(1).getScores());
	}

	@Test
	public void otherGamesLinksFollowTheMarketOrder() {
		OtherGamesItem item = JSONParser.getOtherGames("{\"other_games\":[{\"title\":\"T\",\"description\":\"<p>D</p>\","
				+ "\"gp_link\":\"g\",\"sam_link\":\"s\",\"slide_link\":\"l\",\"apit_link\":\"a\",\"market_link\":\"m\","
				+ "\"icon\":\"i\",\"type\":2}]}").get(0);
		assertEquals("D", item.getDescription());
		assertEquals(2, item.getType());
		String links = "";
		for (NetConstants.TypeMarket market : NetConstants.TypeMarket.values())
			links += item.getLink(market);
		// Taken in TypeMarket.values() order, the links read gp, sam, slide, apit, market, giving
		// "gslam".
		assertEquals("gslam", links);
	}
}
