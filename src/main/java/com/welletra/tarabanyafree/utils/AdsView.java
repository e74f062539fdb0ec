package com.welletra.tarabanyafree.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for the ads banner in layout main (R.id.adsView). TarabanyaActivity shows it online,
 * hides it offline, and passes on its pause, resume and destroy. The ads themselves come from the
 * AdToApp SDK, which SPActivity starts, so the container has nothing of its own to add or pass on.
 */
public class AdsView extends FrameLayout {

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addAds(Activity activity, boolean isShow) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
