/*
 * Sends analytics hits through one static Google Analytics tracker built from the analytics XML
 * resource. create() must be called before any track method; until it succeeds the tracker stays
 * null and every track call does nothing. start() reports an activity's simple class name as a
 * screen view, and the category, action and social constants are meant to be passed to trackSend
 * and trackSocialView.
 */
package com.welletra.tarabanyafree.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welletra.tarabanyafree.R;

public class Statistics
{
	public static final String CATEGORY_STATISTIC = "cat_statistic";
	public static final String CATEGORY_ELEMENTS = "cat_element";
	public static final String CATEGORY_SERVER = "cat_server";
    public static final String CATEGORY_PURCHASE = "cat_purchase";

    public static final String ACTION_SCORE = "action_score";
    public static final String ACTION_TYPE = "action_type";
    public static final String ACTION_TIME = "action_time";
    public static final String ACTION_MUSIC_SCORE = "action_music_score";
    public static final String ACTION_LEVEL = "action_level";
    public static final String ACTION_AUTH = "action_auth";
    public static final String ACTION_LOCATION = "action_location";
    public static final String ACTION_BACKGROUND = "action_background";
    public static final String ACTION_POST = "action_post";
    public static final String ACTION_JOIN = "action_join";
    public static final String ACTION_ACHIEVE = "action_achieve";
    public static final String ACTION_WIN = "action_win";
    public static final String ACTION_PURCHASE = "action_google";
    public static final String ACTION_BUY = "action_buy";
    public static final String ACTION_TIP = "action_tip";
    public static final String ACTION_GAMES = "action_games";
    public static final String ACTION_ADS = "action_ads";
    public static final String ACTION_DOWNLOAD = "action_download";
    public static final String ACTION_BTNS = "action_btns";
    public static final String ACTION_DIALOG = "action_dialog";
    public static final String ACTION_CLICK_PAID = "action_click_paid";

    public static final String SOCIAL_VK = "social_vk";
    public static final String SOCIAL_FB = "social_fb";
    public static final String SOCIAL_TW = "social_tw";

	/**
	 * Shared by all static methods; it stays null if create() was never called or threw.
	 */
	private static Tracker tracker;

	public Statistics ()
	{
	}

	public static void create (Context context)
	{
        try {
            // Any exception while building the tracker is swallowed, and the previous tracker
            // value is kept (null on the first call).
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics);
        } catch (Exception e) {

        }
	}

	public static void start (Activity activity)
	{
		trackPageView (activity.getClass().getSimpleName());
	}

	public static void trackPageView (String view)
	{
		if (tracker != null)
        {
            Log.e("trackPageView", "view = " + view);
            // The screen name is set on the tracker itself, so it also stays attached to later
            // hits sent through it, not only this view hit.
            tracker.setScreenName(view);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

    public static void trackSocialView (String network, String action, String target)
    {
        if (tracker != null)
        {
            Log.e("trackSocialView", "network = " + network);
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(network)
                    .setAction(action)
                    .setTarget(target)
                    .build());
        }
    }

    /**
     * value must not be null when a tracker exists: EventBuilder.setValue takes a primitive long,
     * so a null Long throws NullPointerException on unboxing.
     */
    public static void trackSend (String category, String action, String label, Long value)
    {
        if (tracker != null)
        {
            Log.e("trackSend", "category = " + category);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

}
