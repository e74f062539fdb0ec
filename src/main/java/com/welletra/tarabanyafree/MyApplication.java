package com.welletra.tarabanyafree;

import android.app.Application;

import com.welletra.tarabanyafree.utils.LogSystem;

/**
 * The application class named in the manifest. SPActivity reports here when an activity becomes
 * visible (onStart) and when it stops being visible (onStop); the reports are only logged.
 */
public class MyApplication extends Application {

	public static final String TAG = MyApplication.class.getSimpleName();

	public static void activityResumed() {
		LogSystem.i(TAG, "activityResumed()");
	}

	public static void activityPaused() {
		LogSystem.i(TAG, "activityPaused()");
	}
}
