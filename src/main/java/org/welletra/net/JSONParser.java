/*
 * Turns JSON reply strings into item lists or status codes, with one static method per reply
 * shape, each reading one named top-level array. The parsing methods log the reply at debug level,
 * return null for null input, and catch JSONException by logging it and returning their starting
 * value (null, or -1 for the two status methods). Lists are assigned only after their loop, so a
 * failure part way through never returns a partial list. Most methods first look for the text null
 * in the reply: getPlace, getScore and getAchieve then return one (-1,-1) sentinel item, getSync
 * returns null, and the best-player and other-games methods return an empty collection. Those last
 * three pass the reply through withoutStrings first, so only a JSON null counts.
 */
package org.welletra.net;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welletra.net.items.AchievementItem;
import org.welletra.net.items.BestPlayersItem;
import org.welletra.net.items.NewsItem;
import org.welletra.net.items.OtherGamesItem;
import org.welletra.net.items.PlacesItem;
import org.welletra.net.items.SyncItem;
import org.welletra.net.utils.ItemsCollection;
import org.welletra.net.utils.NetConstants;

public class JSONParser {
	private static final String TAG = JSONParser.class.getSimpleName();

	/** The reply with each string value emptied, so a null left in it is a JSON null. */
	private static String withoutStrings(String json){
		// Matches a quoted run whose body may hold backslash escapes, so an escaped quote does not
		// end it; keys are emptied too, e.g. {"name":"a null","x":null} becomes {"":"","":null},
		// which still holds one null.
		return json.replaceAll("\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\"", "\"\"");
	}
	
	/**
	 * Reads the news_v2 array with no check for null text; title, description, date and
	 * description_update are required, so a missing one aborts the whole parse and null is
	 * returned.
	 */
	public static ArrayList<NewsItem> getNews(String json){
		ArrayList<NewsItem> news;
		news = null;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				ArrayList<NewsItem> news_1;
				news_1  = new ArrayList<NewsItem>();
				
				JSONObject JsonObj = new JSONObject(json);
				JSONArray jsonNewsArray = JsonObj.getJSONArray("news_v2");
				
				if(jsonNewsArray!=null){
					for(int i = 0; i < jsonNewsArray.length(); i++){
						JSONObject obj = (JSONObject) jsonNewsArray.get(i);
						String title = obj.getString("title").trim();
						// Strips paragraph tags in the three spellings the text may carry, and
						// closing anchor tags, so only an opening anchor can remain for the link
						// step below.
						String description = obj.getString("description").trim().replaceAll("<p>", "").replaceAll("<p class=news>", "").replaceAll("<p class=\"news\">", "").replaceAll("</a>", "").replaceAll("</p>", "");
						String link = "";
						// pull the first link out of the description and make it absolute
						int pos_start = description.indexOf("<a href");
						if (pos_start>=0){
							int pos_end = description.indexOf(">",pos_start);
							// The +9 skips the nine characters of <a href=" and the -1 drops the
							// quote before >, so for see <a href="n/5">here the link is
							// SERVER_ADDRESS + "/n/5" and the description becomes see here.
							link = NetConstants.SERVER_ADDRESS + "/" + description.substring(pos_start+9,pos_end-1);
							description = description.substring(0,pos_start)+description.substring(pos_end+1);
						}
						String date = obj.getString("date").trim();
						int type_update = 0;
						try{
							type_update = obj.getInt("type_update");
						}catch(Exception e){
							// optional field, keep the default
						}
						int id_date = 0;
						try{
							id_date = obj.getInt("id_date");
						}catch(Exception e){
							// optional field, keep the default
						}
						String desc_update = obj.getString("description_update").trim();
						NewsItem news_item = new NewsItem(title,date,description,link,type_update,id_date,desc_update);
						news_1.add(news_item);
					}
				}else{
					news_1 = null;
				}
				news = news_1;
			}
		} 
		catch(JSONException ex){
			
			Log.e(TAG,ex.toString());
		}
		return news;
	}

	/**
	 * Plain indexOf sees any null text, even inside a string value, and answers with one
	 * PlacesItem(-1,-1) instead of parsing.
	 */
	public static ArrayList<PlacesItem> getPlace(String json){
		ArrayList<PlacesItem> place;
		place = null;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				ArrayList<PlacesItem> place_1;
				place_1  = new ArrayList<PlacesItem>();
				if (json.indexOf("null")==-1){
					JSONObject JsonObj = new JSONObject(json);
					JSONArray jsonPlaceArray = JsonObj.getJSONArray("places");
					for(int i = 0; i < jsonPlaceArray.length(); i++){
						JSONObject obj = (JSONObject) jsonPlaceArray.get(i);
						int place_i = obj.getInt("place");
						int game = obj.getInt("type_game");
						PlacesItem place_item = new PlacesItem(place_i,game);
						place_1.add(place_item);
					}
				}else{
					PlacesItem place_item = new PlacesItem(-1,-1);
					place_1.add(place_item);
				}
				place = place_1;
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return place;
	}
	
	public static ArrayList<PlacesItem> getScore(String json){
		ArrayList<PlacesItem> score;
		score = null;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				ArrayList<PlacesItem> score_1;
				score_1  = new ArrayList<PlacesItem>();
				// Only a null score is rewritten, so "score":null parses as 0 while any other null
				// still yields the (-1,-1) sentinel; the match is exact text, so "score": null
				// with a space is not rewritten. The score is stored in the item's place field.
				json = json.replace("\"score\":null", "\"score\":0");
				if (json.indexOf("null")==-1){
					JSONObject JsonObj = new JSONObject(json);
					JSONArray jsonScoreArray = JsonObj.getJSONArray("scores");
					for(int i = 0; i < jsonScoreArray.length(); i++){
						JSONObject obj = (JSONObject) jsonScoreArray.get(i);
						int score_i = obj.getInt("score");
						int game = obj.getInt("type_game");
						PlacesItem place_item = new PlacesItem(score_i,game);
						score_1.add(place_item);
					}
				}else{
					PlacesItem place_item = new PlacesItem(-1,-1);
					score_1.add(place_item);
				}
				score = score_1;
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return score;
	}

	/**
	 * Groups players by game type into groups numbered 0, 1, 2 in the order new types first
	 * appear, e.g. types 2,2,5 go to groups 0,0,1; rows land with their own type only if the reply
	 * lists each type contiguously, since types 2,5,2 give groups 0,1,1.
	 */
	public static ItemsCollection<BestPlayersItem> getBestPlayers(String json){
		ItemsCollection<BestPlayersItem> best_players;
		best_players = null;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				ItemsCollection<BestPlayersItem> best_players_1;
				best_players_1  = new ItemsCollection<BestPlayersItem>();
				// Here a JSON null gives an empty collection, not a sentinel; a name may hold "null".
				if (withoutStrings(json).indexOf("null")==-1){
					// One flag per game type 0 to 6.
					boolean[] arrGameNames = new boolean[]{false,false,false,false,false,false,false};
					JSONObject JsonObj = new JSONObject(json);
					JSONArray jsonBestPlaceArray = JsonObj.getJSONArray("best_players");
					// Starts at -1 so the first type seen gets group 0.
					int index = -1;
					for(int i = 0; i < jsonBestPlaceArray.length(); i++){
						JSONObject obj = (JSONObject) jsonBestPlaceArray.get(i);
						String player = obj.getString("player").trim();
						int score = obj.getInt("score");
						int game = obj.getInt("type_game");
						// each newly seen game type starts a new group
						if(game<arrGameNames.length){
							if (!arrGameNames[game]){
								arrGameNames[game] = true;
								index++;
							}
						}
						
						BestPlayersItem best_players_item = new BestPlayersItem(player,score);
						best_players_1.addItem(index, best_players_item);
					}
					// Subtitles go in ascending type order, not first-seen order, and each label
					// is the type minus one, e.g. types 5 then 2 give groups 0 and 1 but subtitles
					// "1" then "4".
					for (int i=0; i<arrGameNames.length; i++) {
						if(arrGameNames[i]){
							best_players_1.addSubtitle(""+(i-1));
						}
						
					}
				}
				best_players = best_players_1;
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return best_players;
	}

	/**
	 * Unlike getBestPlayers, type_game is the group index itself, so entries of one type share a
	 * group whatever their order, and the score is read as text for BestPlayersItem's
	 * single-or-list handling.
	 */
	public static ItemsCollection<BestPlayersItem> getGeoBestPlayers(String json){
		ItemsCollection<BestPlayersItem> geo_best_players;
		geo_best_players = null;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				ItemsCollection<BestPlayersItem> best_players_1;
				best_players_1  = new ItemsCollection<BestPlayersItem>();
				if (withoutStrings(json).indexOf("null")==-1){
					JSONObject JsonObj = new JSONObject(json);
					JSONArray jsonBestPlaceArray = JsonObj.getJSONArray("best_players");
					for(int i = 0; i < jsonBestPlaceArray.length(); i++){
						JSONObject obj = (JSONObject) jsonBestPlaceArray.get(i);
						String player = obj.getString("player").trim();
						String score = obj.getString("score");
						int game = obj.getInt("type_game");
						BestPlayersItem best_players_item = new BestPlayersItem(player,score);
						best_players_1.addItem(game, best_players_item);
					}
				}
				geo_best_players = best_players_1;
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return geo_best_players;
	}

	/**
	 * Returns the message of the last element of the registration array; -1 means null input, a
	 * parse error, or an empty array, whose lookup at index -1 throws JSONException.
	 */
	public static int registration(String json){
		int message = -1;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				JSONObject JsonObj = new JSONObject(json);
				JSONArray jsonMessageArray = JsonObj.getJSONArray("registration");
				JSONObject obj = (JSONObject) jsonMessageArray.get(jsonMessageArray.length()-1);
				message = obj.getInt("message");
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return message;
	}

	/**
	 * Same as registration but reads the authorization array.
	 */
	public static int authorization(String json){
		int message = -1;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				JSONObject JsonObj = new JSONObject(json);
				JSONArray jsonMessageArray = JsonObj.getJSONArray("authorization");
				JSONObject obj = (JSONObject) jsonMessageArray.get(jsonMessageArray.length()-1);
				message = obj.getInt("message");
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return message;
	}

	/**
	 * Unlike the other list methods, any null text makes this return null rather than an empty
	 * list or a sentinel.
	 */
	public static ArrayList<SyncItem> getSync(String json){
		ArrayList<SyncItem> sync;
		sync = null;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				ArrayList<SyncItem> sync_1;
				sync_1  = new ArrayList<SyncItem>();
				if (json.indexOf("null")==-1){
					JSONObject JsonObj = new JSONObject(json);
					JSONArray jsonSyncArray = JsonObj.getJSONArray("sync");
					for(int i = 0; i < jsonSyncArray.length(); i++){
						JSONObject obj = (JSONObject) jsonSyncArray.get(i);
						int score = obj.getInt("score");
						int game = obj.getInt("type_game");
						int level = obj.getInt("level");
						// The reply supplies server-side values, so score and level fill
						// scoreServer and levelServer while the player score and level start at 0.
						SyncItem sync_item = new SyncItem(game,0,0,score,level);
						sync_1.add(sync_item);
					}
					sync = sync_1;
				}
				
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return sync;
	}
	
	/**
	 * Same sentinel scheme as getPlace, with AchievementItem(-1,-1) for a reply containing null.
	 */
	public static ArrayList<AchievementItem> getAchieve(String json){
		ArrayList<AchievementItem> achieve;
		achieve = null;
		try {
			if (json != null){
				
				Log.d(TAG,json);
				ArrayList<AchievementItem> achieve_1;
				achieve_1  = new ArrayList<AchievementItem>();
				if (json.indexOf("null")==-1){
					JSONObject JsonObj = new JSONObject(json);
					JSONArray jsonAchieveArray = JsonObj.getJSONArray("achievements");
					for(int i = 0; i < jsonAchieveArray.length(); i++){
						JSONObject obj = (JSONObject) jsonAchieveArray.get(i);
						int achieve_i = obj.getInt("achieve");
						int status = obj.getInt("status");
						AchievementItem achievement = new AchievementItem(achieve_i,status);
						achieve_1.add(achievement);
					}
				}else{
					AchievementItem achievement = new AchievementItem(-1,-1);
					achieve_1.add(achievement);
				}
				achieve = achieve_1;
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return achieve;
	}

	/**
	 * An empty string is treated like null input and returns null. A JSON null gives an empty
	 * list.
	 */
	public static ArrayList<OtherGamesItem> getOtherGames(String json){
		ArrayList<OtherGamesItem> other_games;
		other_games = null;
		try {
			if (json != null && json.length()!=0){
				
				Log.d(TAG,json);
				ArrayList<OtherGamesItem> other_games_1;
				other_games_1  = new ArrayList<OtherGamesItem>();
				// Each entry must carry all nine fields read below; a missing one aborts the parse
				// and null is returned.
				if (withoutStrings(json).indexOf("null")==-1){
					JSONObject JsonObj = new JSONObject(json);
					JSONArray jsonOtherGamesArray = JsonObj.getJSONArray("other_games");
					for(int i = 0; i < jsonOtherGamesArray.length(); i++){
						JSONObject obj = (JSONObject) jsonOtherGamesArray.get(i);
						String name = obj.getString("title");
						String description = obj.getString("description").trim().replace("<p>", "").replace("</p>", "");
						String gp_link = obj.getString("gp_link");
						String sam_link = obj.getString("sam_link");
						String slide_link = obj.getString("slide_link");
						String apit_link = obj.getString("apit_link");
						String market_link = obj.getString("market_link");
						String icon = obj.getString("icon");
						int type = obj.getInt("type");
						// The links array keeps this fixed order: gp, sam, slide, apit, market.
						String[] links = new String[]{gp_link,sam_link,slide_link,apit_link,market_link};
						OtherGamesItem item = new OtherGamesItem();
						item.setName(name);
						item.setDescription(description);
						item.setIcon(icon);
						item.setLinks(links);
						item.setType(type);
						other_games_1.add(item);
					}
				}
				other_games = other_games_1;
			}
		} 
		catch(JSONException ex){
			Log.e(TAG,ex.toString());
		}
		return other_games;
	}
}
