package com.welletra.tarabanyafree;

import android.app.Application;

import com.welletra.tarabanyafree.utils.LogSystem;

/**
 * The application class named in the manifest. SPActivity reports here when an activity becomes
 * visible (onStart) and when it stops being visible (onStop).
 */
public class MyApplication extends Application {

	public static final String TAG = MyApplication.class.getSimpleName();

	private static boolean activityVisible = false;

	public static void activityResumed() {
		activityVisible = true;
		LogSystem.i(TAG, "activityResumed(activityVisible = " + activityVisible + ")");
	}

	public static void activityPaused() {
		activityVisible = false;
		LogSystem.i(TAG, "activityPaused(activityVisible = " + activityVisible + ")");
	}
}
