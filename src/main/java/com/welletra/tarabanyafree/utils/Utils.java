package com.welletra.tarabanyafree.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ListView;

import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;

import org.welletra.net.utils.NetConstants;
import org.welletra.net.utils.NetUtils;

public class Utils {

	public static final String TAG = Utils.class.getSimpleName();

	/**
	 * Maps the R.string.type value onto Constants.Type by ordinal: 0 Small, 1 Smartphone, 2 Tablet.
	 */
	public static Constants.Type convertIntToType(int type) {
		return Constants.Type.values()[type];
	}

	public static boolean isRussia() {
		return NetUtils.isRussia();
	}

	/**
	 * Opens url with ACTION_VIEW. Returns false for a url without a scheme (an empty one too) or
	 * when no activity handles it, so callers can fall back to another link.
	 */
	public static boolean openUrl(String url) {
		Uri uri = Uri.parse(url);
		if (uri.getScheme() == null) {
			return false;
		}
		try {
			SPActivity.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		} catch (ActivityNotFoundException e) {
			LogSystem.e(TAG, "openUrl:: no activity for " + url);
			return false;
		}
	}

	/**
	 * Styles a list shown on a cloud dialog: transparent behind the rows (no cache colour, no
	 * selector highlight) and dividers dividerHeight dp high (0 hides them).
	 */
	public static void setList(ListView listView, Activity activity, int dividerHeight) {
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight((int) (dividerHeight * activity.getResources().getDisplayMetrics().density));
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getWidth() {
		return ResValuesHelper.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Opens the system chooser to share text, with subject as the chooser title.
	 */
	public static void sharing(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		SPActivity.getActivity().startActivity(Intent.createChooser(intent, subject));
	}

	/**
	 * This game's store page for the market, taken from array_rate (indexed by TypeMarket ordinal).
	 */
	public static String getMarketLink(NetConstants.TypeMarket typeMarket) {
		return ResValuesHelper.getStringArray(R.array.array_rate)[typeMarket.ordinal()];
	}
}
