/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4; see GoogleAnalytics).
 * send() logs the hit with android.util.Log and adds it to GoogleAnalytics.getHits().
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "Tracker";

	/** Key under which send() adds the current screen name to each hit. */
	public static final String KEY_SCREEN_NAME = "screenName";

	private final GoogleAnalytics analytics;
	private String screenName = null;

	Tracker(GoogleAnalytics analytics) {
		this.analytics = analytics;
	}

	/** Kept on the tracker and added to every later hit. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null) {
			hit.put(KEY_SCREEN_NAME, screenName);
		}
		Log.i(TAG, "send: " + hit);
		analytics.getHits().add(hit);
	}
}
