package com.welletra.tarabanyafree.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null tag is logged under TAG and a null message as "null",
 * since callers pass both (SPActivity.tag before it is set, Exception.getMessage()).
 */
public class LogSystem {

	public static final String TAG = "Tarabanya";

	private static String tag(String tag) {
		return (tag == null) ? TAG : tag;
	}

	private static String msg(String msg) {
		return String.valueOf(msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag(tag), msg(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag(tag), msg(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag(tag), msg(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag(tag), msg(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag(tag), msg(msg), tr);
	}
}
