/*
 * Shows a rating prompt with three rows: other games, cancel and rate. Its buttons use touch
 * rather than click listeners, so SPFragment.onTouch tints them while pressed and calls click on
 * release. Opening drops the panel in with a fade and raises the rows from below in two waves.
 * Closing sends the rows down and fades the panel last, and only the panel's animation carries the
 * id. animationFinished pops the fragment, then 50 ms later acts on the pressed button: it shows
 * other games, finishes the activity, or stores the rating and opens a store page before
 * finishing.
 */
package com.welletra.tarabanyafree.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.ResValuesHelper;
import com.welletra.tarabanyafree.utils.Statistics;
import com.welletra.tarabanyafree.utils.Utils;

import org.welletra.net.utils.NetConstants;

public class RateFragment extends SPFragment {

	private View btn_rate_other_game;
	private View btn_rate_cancel;
	private View btn_rate_ok;
	private View layout_rate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void pause() {
		((MainActivity) SPActivity.getActivity()).popFragment(null);
	}

	@Override
	protected void setAttr() {
		setLogTag(RateFragment.class.getSimpleName());
		setFragmentLayoutId(R.layout.layout_rate);
	}

	private View layout_rate_other_game;
	private View layout_rate_cancel;
	private View layout_rate_ok;

	@Override
	protected void initInterface(View view) {
		btn_rate_other_game = view.findViewById(R.id.btn_rate_other_game);
		btn_rate_cancel = view.findViewById(R.id.btn_rate_cancel);
		btn_rate_ok = view.findViewById(R.id.btn_rate_ok);
		layout_rate = view.findViewById(R.id.layout_rate);
		// The animations move each button's parent rather than the button, so the whole row slides
		// together; each button must therefore sit inside a View parent.
		layout_rate_other_game = (View) btn_rate_other_game.getParent();
		layout_rate_cancel = (View) btn_rate_cancel.getParent();
		layout_rate_ok = (View) btn_rate_ok.getParent();
		btn_rate_other_game.setOnTouchListener(this);
		btn_rate_cancel.setOnTouchListener(this);
		btn_rate_ok.setOnTouchListener(this);
		startOpenAnimation(AnimationType.TransitionYWithAlpha, layout_rate, -1, 0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		// From 2 means two of the row's own heights below its place; the cancel and ok rows wait
		// an extra 200 ms, so they rise at 550 ms, after the first row.
		startOpenAnimation(AnimationType.TransitionY, layout_rate_other_game, 2, 0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionY, layout_rate_cancel, 2, 0, ANIMATION_DURATION, ANIMATION_OFFSET + ANIMATION_DURATION, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionY, layout_rate_ok, 2, 0, ANIMATION_DURATION, ANIMATION_OFFSET + ANIMATION_DURATION, android.R.anim.decelerate_interpolator);
	}

	public void popFragment() {
		if (!isAnimate())
			closeFragment(0);
	}

	@Override
	protected void animationFinished(int id) {
		((MainActivity) SPActivity.getActivity()).popFragment(null);
		final int idClick = id;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				switch (idClick) {
				case R.id.btn_rate_other_game:
					TarabanyaActivity.getInstance().getOtherGames();
					break;
				case R.id.btn_rate_cancel:
					SPActivity.getActivity().finish();
					break;
				case R.id.btn_rate_ok:
					// Stores rate -1 and persists it before any store page is requested.
					TarabanyaActivity.getSharedSystem().setRate(-1);
					TarabanyaActivity.getSharedSystem().saveRate();
					String[] array_other_link = ResValuesHelper.getStringArray(R.array.array_rate);
					// Store links are indexed by market enum ordinals and tried in order: the
					// configured market, then Google Play, then Other. A later link is tried only
					// when openUrl returned false for every earlier one.
					if (!Utils.openUrl(array_other_link[Constants.typeMarket.ordinal()]) && !Utils.openUrl(array_other_link[NetConstants.TypeMarket.GooglePlay.ordinal()]))
						Utils.openUrl(array_other_link[NetConstants.TypeMarket.Other.ordinal()]);
					Statistics.trackSend("cat_element", "action_btns", "rate", 0L);
					SPActivity.getActivity().finish();
					break;
				default:
					break;
				}
			}
		}, 50);
	}

	private void closeFragment(int id) {
		// Timing: the cancel and ok rows drop at 0 ms and the other-games row at 200 ms. The panel
		// starts at 750 ms and ends at 950 ms, after every row has gone, and only it passes the id
		// that reaches animationFinished.
		startCloseAnimation(AnimationType.TransitionY, layout_rate_cancel, -1, 0, 2, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionY, layout_rate_ok, -1, 0, 2, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionY, layout_rate_other_game, -1, 0, 2, ANIMATION_DURATION, 200, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionYWithAlpha, layout_rate, id, 0, -1, ANIMATION_DURATION, 750, android.R.anim.accelerate_interpolator);
	}

	@Override
	protected void click(View view) {
		if (!isAnimate())
			closeFragment(view.getId());
	}

	@Override
	public void updateUI() {
	}
}
