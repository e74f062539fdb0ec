/*
 * Gives static access to the app's Resources. create stores a context and its resources. If create
 * was never called, getResources takes the resources from SPActivity.getActivity() on first use
 * and keeps them. Each getter returns a default, such as an empty string, 0, null or an empty
 * array, when no resources can be found.
 */
package com.welletra.tarabanyafree.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.welletra.tarabanyafree.SPActivity;

public class ResValuesHelper {
	private static Context context = null;
	
	private static Resources res = null;
	
	public static String getString(int id) {
		String value = "";
		if (getResources() != null) {
			value = getResources().getString(id);
		}
		return value;
	}
	
	public static int getColor(int id) {
		int value = 0;
		if (getResources() != null) {
			value = getResources().getColor(id);
		}
		return value;
	}
	
	public static Drawable getDrawable(int id) {
		Drawable value = null;
		if (getResources() != null) {
			value = getResources().getDrawable(id);
		}
		return value;
	}
	
	public static float getDimension(int id) {
		float value = 0.0f;
		if (getResources() != null) {
			value = getResources().getDimension(id);
		}
		return value;
	}
	
	public static float getDimensionPixelSize(int id) {
		float value = 0.0f;
		if (getResources() != null) {
			// Returns the dimension divided by screen density rather than a pixel count: 48 px at
			// density 3.0 gives 16.0.
			value = getResources().getDimension(id)/getResources().getDisplayMetrics().density;
		}
		return value;
	}
	
	public static String[] getStringArray(int id) {
		String[] value = new String[0];
		if (getResources() != null) {
			value = getResources().getStringArray(id);
		}
		return value;
	}
	
	public static Resources getResources() {
		if (res == null) {
			if (context != null) {
				res = context.getResources();
			} else if (SPActivity.getActivity() != null) {
				res = SPActivity.getActivity().getResources();
			}
		}
		return res;
	}
	
	public static int getIdentifier(String file, String type) {
		int value = 0;
		
		if (getResources() != null) {
			// The package name comes from the stored context when create was called, and otherwise
			// from SPActivity.getActivity().
			value = getResources().getIdentifier(file, type, context == null ? SPActivity.getActivity().getPackageName() : context.getPackageName());
		}
		
		return value;
	}
	
	public static XmlResourceParser getXml(int id) {
		XmlResourceParser value = null;
		if (getResources() != null) {
			value = getResources().getXml(id);
		}
		return value;
	}
	
	public static Context getContext() {
		return context;
	}

	public static void create(Context ctx) {
		context = ctx;
		res = context.getResources();
	}
}
