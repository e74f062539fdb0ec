/*
 * Shows a description dialog with cancel and play buttons that animate in along X from opposite
 * sides. Play calls setMusic on the activity and shows the loading spinner while the dialog stays
 * open. Any other click runs the close animations, after which animationFinished pops the
 * fragment.
 */
package com.welletra.tarabanyafree.fragments;

import android.view.View;
import android.widget.ProgressBar;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;

public class DescriptionFragment extends SPFragment{
	private View btn_description_cancel;
	private View btn_description_play;
	private View layout_description;
    private ProgressBar loading;
	@Override
	protected void initInterface(View fragmentView) {
		layout_description = fragmentView.findViewById(R.id.layout_description);
		btn_description_cancel = fragmentView.findViewById(R.id.btn_description_cancel);
		btn_description_play = fragmentView.findViewById(R.id.btn_description_play);
        loading = (ProgressBar)fragmentView.findViewById(R.id.loading);

        btn_description_cancel.setOnClickListener(this);
        btn_description_play.setOnClickListener(this);
        startOpenAnimation(AnimationType.TransitionYWithAlpha, layout_description, -1 ,  0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.TransitionX, btn_description_cancel, -1 ,  0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.TransitionX, btn_description_play, 1,  0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
	}

    /**
     * Starts closing only when no animation is running.
     */
    public void popFragment() {
        if(!isAnimate())
            closeFragment(0);
    }
    @Override
    protected void animationFinished(int id) {
        ((MainActivity) SPActivity.getActivity()).popFragment(null);
    }

	private void closeFragment(int viewId) {
        // The buttons reverse their opening motion, play to 1 and cancel to -1. The description
        // layout carries viewId and ANIMATION_OFFSET.
        startCloseAnimation(AnimationType.TransitionX, btn_description_play, -1 ,  0, 1, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
        startCloseAnimation(AnimationType.TransitionX, btn_description_cancel, -1 ,  0, -1, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
        startCloseAnimation(AnimationType.TransitionYWithAlpha, layout_description, viewId, 0 ,  -1, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.accelerate_interpolator);

	}


	@Override
	protected void click(View v) {
		// Clicks during an animation are ignored, so a close cannot be started twice.
		if(!isAnimate()){
			if (v.getId() == R.id.btn_description_play) {
                TarabanyaActivity.getInstance().setMusic();
				// The dialog is not closed here; it stays up with the spinner visible.
				loading.setVisibility(View.VISIBLE);
			} else {
				closeFragment(v.getId());
			}

		}

	}

    /**
     * Pops immediately, without animating.
     */
    @Override
    protected void pause() {
        ((MainActivity) SPActivity.getActivity()).popFragment(null);
    }

    @Override
    public void updateUI() {

    }



    @Override
    protected void setAttr() {
        setFragmentLayoutId(R.layout.description_dialog);
        setLogTag(DescriptionFragment.class.getSimpleName());
    }
}
