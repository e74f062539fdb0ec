/*
 * Checks the menu's other-games list in three setups, each starting the activity through
 * AppTestSupport and calling getOtherGames. The ListView is found inside the fragment tagged
 * OtherGames. Online, NetConstants.SERVER_ADDRESS points at GameServerStandIn, and the test checks
 * the cached reply, the header grouping, the downloaded icon and the Google Play fallback on tap.
 * Offline, the JSON in preferences must fill the list and skip this app's own package. With
 * neither network nor cache, only the error toast appears. tearDown closes the last activity,
 * stops that server and restores the address.
 */
package com.welletra.tarabanyafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welletra.tarabanyafree.utils.FragmentEnum;
import com.welletra.tarabanyafree.utils.ImageRepository;
import com.welletra.tarabanyafree.utils.SharedSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welletra.net.utils.NetConstants;
import org.welletra.standin.GameServerStandIn;

/** Menu's "other games": fetched online, from the cache offline, else the internet-error toast. */
@RunWith(RobolectricTestRunner.class)
public class OtherGamesTest {

	private static final String GP = "https://play.google.com/store/apps/details?id=";
	/**
	 * Captured when each test instance is created, before any test changes it, so tearDown can
	 * restore the static address.
	 */
	private final String serverAddress = NetConstants.SERVER_ADDRESS;
	private TarabanyaActivity activity;

	@After
	public void tearDown() {
		AppTestSupport.closeLast();
		GameServerStandIn.stop();
		NetConstants.SERVER_ADDRESS = serverAddress;
	}

	private ListView openList() throws Exception {
		activity.getOtherGames();
		// Waits until the fragment exists, its view is built and the list has laid out at least
		// one row.
		AppTestSupport.waitUntil(() -> list() != null && list().getChildCount() > 0);
		return list();
	}

	private ListView list() {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(FragmentEnum.OtherGames.getStageId());
		// Null while the fragment is missing or has no view yet, so callers can poll it.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listview);
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// A hidden TextView reads as null, so the header check can tell rows that carry a header
		// from rows that do not.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void onlineListIsCachedGroupedIconedAndTapFallsBackToGooglePlay() throws Exception {
		NetConstants.SERVER_ADDRESS = GameServerStandIn.start(0);
		activity = AppTestSupport.startApp().get();
		ListView list = openList();

		// the reply is cached; the list has the stand-in's games but this app's own, by type with headers
		assertTrue(TarabanyaActivity.getSharedSystem().getOther_games().contains("Rocket Run"));
		String[] headers = activity.getResources().getStringArray(R.array.array_other_games_headers);
		// Each expected row pairs a title with the header string at the same index in
		// array_other_games_headers.
		String[][] rows = { { "Puzzle Garden", headers[0] }, { "Drum Party", headers[1] }, { "Rocket Run", headers[2] } };
		assertEquals(rows.length, list.getAdapter().getCount());
		// Only rows laid out as children are compared; the adapter count above covers the whole
		// list.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(rows[i][0], text(list.getChildAt(i), R.id.listitem_title));
			assertEquals(rows[i][1], text(list.getChildAt(i), R.id.listitem_header));
		}

		// the icon is downloaded in the background, shown and cached on disk
		final ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.listitem_icon);
		AppTestSupport.waitUntil(() -> icon.getDrawable() != null);
		// The icon must also be stored in ImageRepository under the server address plus
		// /icon/1.png.
		assertNotNull(ImageRepository.getBitmap(GameServerStandIn.address() + "/icon/1.png"));

		// no store app takes market://, a browser takes the Google Play link
		String gp = GP + "com.welletra.puzzlegarden";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(gp)), browser);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(gp, shadowOf(activity).getNextStartedActivity().getDataString());
		// Opening the link must also close the list fragment.
		AppTestSupport.waitUntil(() -> list() == null);
	}

	private static String game(String title, String id, int type) {
		// Builds one entry in the JSON form the app caches, with gp_link ending in the given
		// package id and every other link and the icon left as empty strings.
		return "{\"title\":\"" + title + "\",\"description\":\"\",\"gp_link\":\"" + GP + id
				+ "\",\"sam_link\":\"\",\"slide_link\":\"\",\"apit_link\":\"\",\"market_link\":\"\","
				+ "\"icon\":\"\",\"type\":" + type + "}";
	}

	@Test
	public void offlineOpensTheCachedList() throws Exception {
		// The cache holds this app's own package and one other; only the other may be listed, and
		// no toast appears since the cache was enough.
		String json = "{\"other_games\":[" + game("Own", "com.welletra.tarabanyafree", 0) + ","
				+ game("Cached", "com.welletra.cached", 1) + "]}";
		RuntimeEnvironment.getApplication().getSharedPreferences(SharedSystem.PREF_NAME, 0).edit()
				.putString(SharedSystem.PREF_KEY_OTHER_GAMES, json).commit();
		activity = AppTestSupport.startApp().get();
		goOffline();

		ListView list = openList();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Cached", text(list.getChildAt(0), R.id.listitem_title));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void offlineWithoutCacheShowsTheInternetError() throws Exception {
		activity = AppTestSupport.startApp().get();
		goOffline();

		activity.getOtherGames();
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.error_msg_internet_error), ShadowToast.getTextOfLatestToast());
		assertNull(list());
	}
}
