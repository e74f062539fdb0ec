/*
 * Shows a dialog listing the paid version's features from a string array, with cancel and ok
 * buttons. Opening slides the panel down while fading it in, then slides cancel in from the left
 * and ok from the right. Any close runs the reverse animation, and only the panel's animation
 * carries an id, so SPFragment calls animationFinished once. That call pops the fragment and, for
 * ok, starts the full-version download 50 ms later. Pausing pops the dialog at once, with no
 * animation.
 */
package com.welletra.tarabanyafree.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.adapters.PaidDescriptionAdapter;
import com.welletra.tarabanyafree.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class PayFragment extends SPFragment {

	private View btn_pay_cancel;
	private View btn_pay_ok;
	private View layout_pay;
	private ListView listview_paid = null;
	private PaidDescriptionAdapter adapter = null;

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
		setLogTag(PayFragment.class.getSimpleName());
		setFragmentLayoutId(R.layout.layout_pay);
	}

	@Override
	protected void initInterface(View view) {
		btn_pay_cancel = view.findViewById(R.id.btn_pay_cancel);
		btn_pay_ok = view.findViewById(R.id.btn_pay_ok);
		layout_pay = view.findViewById(R.id.layout_pay);
		listview_paid = (ListView) view.findViewById(R.id.listview_pay);

		btn_pay_cancel.setOnClickListener(this);
		btn_pay_ok.setOnClickListener(this);
		String[] array = getResources().getStringArray(R.array.paid_array);
		List<String> list = Arrays.asList(array);
		adapter = new PaidDescriptionAdapter(list, SPActivity.getActivity());
		listview_paid.setAdapter(adapter);
		Utils.setList(listview_paid, SPActivity.getActivity(), 0);
		startOpenAnimation(AnimationType.TransitionYWithAlpha, layout_pay, -1, 0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		// From -1 and 1 are in units of each button's own width, so cancel enters from the left
		// and ok from the right, both waiting ANIMATION_OFFSET (350 ms) behind the panel.
		startOpenAnimation(AnimationType.TransitionX, btn_pay_cancel, -1, 0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionX, btn_pay_ok, 1, 0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
	}

	public void popFragment() {
		// Ignored while a close animation runs, so repeated back presses cannot start a second
		// close; id 0 reaches animationFinished, matches no button and so only pops.
		if (!isAnimate())
			closeFragment(0);
	}

	@Override
	protected void animationFinished(int id) {
		((MainActivity) SPActivity.getActivity()).popFragment(null);
		// Timing for ok: the panel's close starts after 350 ms and lasts 200 ms, so the pop
		// happens at about 550 ms and the download call about 50 ms after that.
		final int idClick = id;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				switch (idClick) {
				case R.id.btn_pay_ok:
					((MainActivity) SPActivity.getActivity()).popFragment(null);
					TarabanyaActivity.getInstance().downaloadFullVersion();
					break;
				default:
					break;
				}
			}
		}, 50);

	}

	private void closeFragment(int id) {
		// The buttons pass id -1, so they get no listener; only the panel, offset by 350 ms so it
		// finishes last, triggers animationFinished.
		startCloseAnimation(AnimationType.TransitionX, btn_pay_cancel, -1, 0, -1, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionX, btn_pay_ok, -1, 0, 1, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionYWithAlpha, layout_pay, id, 0, -1, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.accelerate_interpolator);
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
