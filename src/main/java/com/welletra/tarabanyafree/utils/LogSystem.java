package com.welletra.tarabanyafree.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. e(tag, msg) logs a null message (Exception.getMessage()) as
 * "null", where Log would throw.
 */
public class LogSystem {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
