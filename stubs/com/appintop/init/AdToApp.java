/*
 * Stand-in for com.appintop.init.AdToApp (the AdToApp ads SDK, not served; a host service these
 * machines lack). It shows no ads: the calls SPActivity makes do nothing.
 */
package com.appintop.init;

import android.app.Activity;

public class AdToApp {

	public static void initializeSDK(Activity activity, String appKey, int adTypes) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
