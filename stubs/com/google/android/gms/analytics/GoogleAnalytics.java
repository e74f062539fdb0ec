/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4 of Play
 * services, served only from Google's repository; a host service these machines lack). It sends
 * nothing: its trackers log each hit and keep it in getHits(), so a run or a test can see what was
 * sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	private static final GoogleAnalytics instance = new GoogleAnalytics();

	private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** One instance per process, like the real one. */
	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	/** A tracker for the given analytics xml resource, whose settings a stand-in needs none of. */
	public Tracker newTracker(int configResId) {
		return new Tracker(this);
	}

	/** Every hit sent through this instance's trackers, oldest first. */
	public List<Map<String, String>> getHits() {
		return hits;
	}
}
