package com.welletra.tarabanyafree.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for the ads banner in layout main (R.id.adsView). TarabanyaActivity shows it online,
 * hides it offline, and passes on its pause, resume and destroy. The ads themselves come from the
 * AdToApp SDK, which SPActivity starts.
 */
public class AdsView extends FrameLayout {

	public static final String TAG = AdsView.class.getSimpleName();

	private Activity activity = null;

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addAds(Activity activity, boolean isShow) {
		LogSystem.i(TAG, "addAds(isShow = " + isShow + ")");
		this.activity = activity;
	}

	public void pause() {
		LogSystem.i(TAG, "pause()");
	}

	public void resume() {
		LogSystem.i(TAG, "resume(activity = " + activity + ")");
	}

	public void destroy() {
		LogSystem.i(TAG, "destroy()");
		removeAllViews();
		activity = null;
	}
}
