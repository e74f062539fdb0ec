/*
 * Shows a settings panel whose seek bar sets the LP value within five steps of Record.DEFAULT_LP.
 * Each move writes the chosen value to the activity and saves it at once. A tap on the panel
 * slides it down and then pops the fragment. Pausing pops it without animation.
 */
package com.welletra.tarabanyafree.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.media.Record;
import com.welletra.tarabanyafree.views.StartPointSeekBar;

public class SettingsFragment extends SPFragment {

	private View layout_setting;
	private StartPointSeekBar<Integer> scroller;
	/**
	 * Eleven slots, one for each LP from DEFAULT_LP - 5 to DEFAULT_LP + 5.
	 */
	private int[] lp_value = new int[11];

	@Override
	protected void initInterface(View view) {
		layout_setting = view.findViewById(R.id.layout_setting);
		layout_setting.setOnClickListener(this);
		// Gives the scroller area a click handler, but click ignores this id, so taps there do not
		// close the panel.
		view.findViewById(R.id.layout_scroller).setOnClickListener(this);
		int lp = TarabanyaActivity.getInstance().getLP();
		int j = 0;
		for (int i = Record.DEFAULT_LP - 5; i <= Record.DEFAULT_LP + 5; i++) {
			lp_value[j] = i;
			j++;
		}
		scroller = new StartPointSeekBar<Integer>(-5, 5, SPActivity.getActivity());
		scroller.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener<Integer>() {

			@Override
			public void onOnSeekBarValueChange(StartPointSeekBar<?> bar, Integer value) {
				// The bar reports -5 to 5; adding 5 gives an index from 0 to 10, e.g. value 2
				// gives index 7, which holds DEFAULT_LP + 2.
				TarabanyaActivity.getInstance().setLP(lp_value[value + 5]);
				TarabanyaActivity.getInstance().saveDate();
			}
		});
		// Maps the stored LP onto 0 to 1: DEFAULT_LP - 5 gives 0, DEFAULT_LP gives 0.5, DEFAULT_LP
		// + 2 gives 0.7.
		scroller.setNormalizedValue((lp - Record.DEFAULT_LP) * 1.0f / 10 + 0.5f);
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.scroller);
		layout.addView(scroller);
		startOpenAnimation(AnimationType.TransitionY, layout_setting, 2, 0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
	}

	private void closeFragment(int id) {
		startCloseAnimation(AnimationType.TransitionY, layout_setting, id, 0, 2, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
	}

	@Override
	protected void animationFinished(int id) {
		((MainActivity) SPActivity.getActivity()).popFragment(null);
	}

	public void popFragment() {
		if (!isAnimate())
			closeFragment(0);
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
			case R.id.layout_setting:
				closeFragment(view.getId());
				break;
			default:
				break;
		}
	}

	@Override
	protected void pause() {
		((MainActivity) SPActivity.getActivity()).popFragment(null);
	}

	@Override
	public void updateUI() {
	}
	@Override
	protected void setAttr() {
		setFragmentLayoutId(R.layout.settings_dialog);
		setLogTag(SettingsFragment.class.getSimpleName());
	}

}
