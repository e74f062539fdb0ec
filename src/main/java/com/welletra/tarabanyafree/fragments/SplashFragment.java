/*
 * Shows the splash screen or, when the "data" argument is false, a transparent overlay without the
 * splash image. In splash mode it shuffles the loading phrases, and a Timer cycles them through a
 * TextSwitcher with fade animations. The timer thread posts each change through a Handler, so
 * changeText runs on the thread that created the fragment. The timer is cancelled in onDestroy.
 * pause does nothing, so this fragment is not popped on pause.
 */
package com.welletra.tarabanyafree.fragments;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.utils.ResValuesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SplashFragment extends SPFragment {

	/**
	 * Created with the fragment, so it posts to the looper of the thread that built the fragment.
	 */
	private Handler handler = new Handler();
	private int current_text;
	private Timer timer;
	private TextSwitcher loading_switcher;
	private ArrayList<String> array_loading_text;
	public static final int TIME_CHANGE_TEXT = 2000;

	
	@Override
	protected void pause() {
	}

	@Override
	protected void initInterface(View view) {
		// With no arguments the splash shows; with arguments, a missing "data" key reads as false
		// and gives the overlay.
		boolean isSplashScreen = true;
		if (getArguments() != null)
			isSplashScreen = getArguments().getBoolean("data");
		if (!isSplashScreen) {
			view.findViewById(R.id.splashscreen).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.splashscreen_layout).setBackgroundResource(R.color.transparent);
		} else {
			view.findViewById(R.id.loading).setVisibility(TextView.GONE);
			loading_switcher = (TextSwitcher) view.findViewById(R.id.loading_switcher);
			String[] list = ResValuesHelper.getStringArray(R.array.array_loading_text);
			array_loading_text = new ArrayList<String>();
			for (int i = 0; i < list.length; i++)
				array_loading_text.add(list[i]);
			{
				// Shuffled once per view, so the phrases come in a new order each time, then
				// repeat in that order.
				Collections.shuffle(array_loading_text);
				current_text = 0;
				loading_switcher.setFactory(new ViewSwitcher.ViewFactory() {

					@SuppressLint("InflateParams")
					@Override
					public View makeView() {
						return LayoutInflater.from(SPActivity.getActivity()).inflate(R.layout.include_textswitcher, null);
					}
				});
				loading_switcher.setInAnimation(AnimationUtils.loadAnimation(SPActivity.getActivity(), R.anim.fade_in));
				loading_switcher.setOutAnimation(AnimationUtils.loadAnimation(SPActivity.getActivity(), R.anim.fade_out));
				startTimer();
			}
		}
		MainActivity.getActivity().setStatusbarColor(R.color.bg_splashscreen);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	private void changeText() {
		// The index wraps to 0 after the last phrase, so the list repeats for as long as the timer
		// runs.
		loading_switcher.setText(array_loading_text.get(current_text) + "...");
		current_text++;
		if (current_text >= array_loading_text.size())
			current_text = 0;
	}

	private void startTimer() {
		// Cancels any earlier timer so that two never run at once.
		stopTimer();
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						changeText();
					}
				});

			}
		};
		// The first phrase shows after 350 ms, then a new one every 2000 ms.
		timer.schedule(task, 350, TIME_CHANGE_TEXT);
	}

	private void stopTimer() {
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void updateUI() {
	}

	@Override
	protected void click(View view) {
	}

	@Override
	protected void setAttr() {
		setFragmentLayoutId(R.layout.splashscreen);
		setLogTag(SplashFragment.class.getSimpleName());
	}

}
