/*
 * Shows the round's score in a dialog built from its arguments: score, best and new_level. The
 * victory line appears only for a best score, with a new-level line added only when both flags are
 * set. A tap on the panel slides it down out of view and then pops the fragment. Pausing pops it
 * at once.
 */
package com.welletra.tarabanyafree.fragments;

import android.view.View;
import android.widget.TextView;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;

public class ScoreFragment extends SPFragment {

	private View layout_score;

	@Override
	protected void initInterface(View view) {
		layout_score = view.findViewById(R.id.layout_score);
		layout_score.setOnClickListener(this);
		// Arguments must be set before this runs; missing keys fall back to 0 and false.
		int score = getArguments().getInt("score", 0);
		TextView text = (TextView) view.findViewById(R.id.score_text);
		// str_score is a format string that takes the score as an int.
		String text_score = String.format(getResources().getString(R.string.str_score), score);
		text.setText(text_score);
		boolean isBest = getArguments().getBoolean("best", false);
		boolean isNewLevel = getArguments().getBoolean("new_level", false);
		TextView text_victory = (TextView) view.findViewById(R.id.text_victory);
		text_victory.setText(R.string.str_victory);
		if (isBest) {
			text_victory.setVisibility(TextView.VISIBLE);
			if (isNewLevel)
				text_victory.setText(text_victory.getText() + "\n" + getString(R.string.str_new_level));
		} else
			text_victory.setVisibility(TextView.GONE);
		startOpenAnimation(AnimationType.TransitionY, layout_score, 2, 0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
	}

	private void closeFragment(int id) {
		// Passes the clicked id, so the end of the slide calls animationFinished, which pops
		// whatever the id is.
		startCloseAnimation(AnimationType.TransitionY, layout_score, id, 0, 2, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
	}

	@Override
	protected void animationFinished(int id) {
		((MainActivity) SPActivity.getActivity()).popFragment(null);
	}

	public void popFragment() {
		// Ignored during a close, so the slide is never restarted midway.
		if (!isAnimate())
			closeFragment(0);
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
			case R.id.layout_score:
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
		setFragmentLayoutId(R.layout.score_dialog);
		setLogTag(ScoreFragment.class.getSimpleName());
	}

}
