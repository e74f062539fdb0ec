/*
 * Shows the exit confirmation overlay. The panel drops in from above while the cancel and OK
 * buttons slide in from opposite sides, and either button plays the reverse animation before the
 * overlay is popped. The hosting activity finishes only when the close was started by the OK
 * button, 50 ms after the pop. Cancel, popFragment() and a pause just remove the overlay.
 */
package com.welletra.tarabanyafree.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;

public class ExitFragment extends SPFragment {
	
	private View layout_exit;
	private View btn_exit_ok;
	private View btn_exit_cancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setAttr() {
		setLogTag(ExitFragment.class.getSimpleName());
		setFragmentLayoutId(R.layout.layout_exit);		

	}

	@Override
	protected void initInterface(View fragmentView) {
		btn_exit_cancel = fragmentView.findViewById(R.id.btn_exit_cancel);
		btn_exit_ok = fragmentView.findViewById(R.id.btn_exit_ok);
		layout_exit = fragmentView.findViewById(R.id.layout_exit);

		btn_exit_cancel.setOnClickListener(this);
		btn_exit_ok.setOnClickListener(this);

		// The panel starts one height above and fades in at once; the buttons follow after
		// ANIMATION_OFFSET, cancel from the left and OK from the right.
		startOpenAnimation(AnimationType.TransitionYWithAlpha, layout_exit, -1f, 0f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionX, btn_exit_cancel, -1f, 0f, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionX, btn_exit_ok, 1f, 0f, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);

	}

	public void popFragment(){
		// Ignored while an animation runs. The id 0 matches no button, so this close never
		// finishes the activity.
		if(!isAnimate()){
			closeFragment(0);
		}
	}

	@Override
	protected void animationFinished(final int id){
		((MainActivity)SPActivity.getActivity()).popFragment(null);
		// The overlay is popped first; the OK check runs 50 ms later on a new Handler, so finish()
		// comes after the pop.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				switch (id) {
				
				case R.id.btn_exit_ok:
					SPActivity.getActivity().finish();
					break;
					
				}
			}
		}, 50);
	}
	
	@Override
	public void updateUI() {
		
	}
	
	@Override
	protected void pause() {
		((MainActivity)SPActivity.getActivity()).popFragment(null);
	}
	
	private void closeFragment(int viewId){
		startCloseAnimation(AnimationType.TransitionX, btn_exit_cancel, -1, 0f, -1f, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionX, btn_exit_ok, -1, 0f, 1f, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
		// Only the panel is given viewId, the value animationFinished later compares against
		// btn_exit_ok; the buttons pass -1.
		startCloseAnimation(AnimationType.TransitionYWithAlpha, layout_exit, viewId, 0f, -1f, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.accelerate_interpolator);
	}
	
	@Override
	protected void click(View v) {
		if(!isAnimate() ){
			closeFragment(v.getId());
		}
	}


}
