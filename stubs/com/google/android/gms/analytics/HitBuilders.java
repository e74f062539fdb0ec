/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics v4; see
 * GoogleAnalytics). Each builder collects its fields in a map that Tracker.send() takes.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static final String KEY_HIT_TYPE = "hitType";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_ACTION = "action";
	public static final String KEY_LABEL = "label";
	public static final String KEY_NETWORK = "network";
	public static final String KEY_TARGET = "target";

	protected static class HitBuilder {
		protected final Map<String, String> map = new HashMap<String, String>();

		protected HitBuilder(String hitType) {
			map.put(KEY_HIT_TYPE, hitType);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}

	/** A screen view of the tracker's current screen. */
	public static class AppViewBuilder extends HitBuilder {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class SocialBuilder extends HitBuilder {
		public SocialBuilder() {
			super("social");
		}

		public SocialBuilder setNetwork(String network) {
			map.put(KEY_NETWORK, network);
			return this;
		}

		public SocialBuilder setAction(String action) {
			map.put(KEY_ACTION, action);
			return this;
		}

		public SocialBuilder setTarget(String target) {
			map.put(KEY_TARGET, target);
			return this;
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			map.put(KEY_CATEGORY, category);
			return this;
		}

		public EventBuilder setAction(String action) {
			map.put(KEY_ACTION, action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			map.put(KEY_LABEL, label);
			return this;
		}
	}
}
