/*
 * Stand-in for com.appintop.init.AdToApp (the AdToApp ads SDK, not served; a host service these
 * machines lack). It shows no ads: it logs the calls SPActivity makes and keeps whether it was
 * initialized.
 */
package com.appintop.init;

import android.app.Activity;
import android.util.Log;

public class AdToApp {

	private static final String TAG = "AdToApp";

	private static boolean initialized = false;

	public static void initializeSDK(Activity activity, String appKey, int adTypes) {
		initialized = true;
		Log.i(TAG, "initializeSDK(" + activity.getClass().getSimpleName() + ", key = " + appKey + ", types = " + adTypes + ")");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause(" + activity.getClass().getSimpleName() + ", initialized = " + initialized + ")");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume(" + activity.getClass().getSimpleName() + ", initialized = " + initialized + ")");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy(" + activity.getClass().getSimpleName() + ", initialized = " + initialized + ")");
	}
}
