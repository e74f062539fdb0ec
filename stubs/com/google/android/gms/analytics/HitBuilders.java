/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics v4; see
 * GoogleAnalytics). Each builder collects its fields in the map that Tracker.send() takes.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder fills one map under plain keys such as hitType and category, where the real Google
 * Analytics builders use Measurement Protocol keys such as &t and &ec.
 */
public class HitBuilders {

	public static final String KEY_HIT_TYPE = "hitType";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_ACTION = "action";
	public static final String KEY_LABEL = "label";

	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> map = new HashMap<String, String>();

		HitBuilder(String hitType) {
			map.put(KEY_HIT_TYPE, hitType);
		}

		@SuppressWarnings("unchecked")
		T set(String key, String value) {
			map.put(key, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return map;
		}
	}

	/** A screen view of the tracker's current screen. */
	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class SocialBuilder extends HitBuilder<SocialBuilder> {
		public SocialBuilder() {
			super("social");
		}

		public SocialBuilder setNetwork(String network) { return set("network", network); }
		public SocialBuilder setAction(String action) { return set(KEY_ACTION, action); }
		public SocialBuilder setTarget(String target) { return set("target", target); }
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) { return set(KEY_CATEGORY, category); }
		public EventBuilder setAction(String action) { return set(KEY_ACTION, action); }
		public EventBuilder setLabel(String label) { return set(KEY_LABEL, label); }
		public EventBuilder setValue(long value) { return set("value", Long.toString(value)); }
	}
}
