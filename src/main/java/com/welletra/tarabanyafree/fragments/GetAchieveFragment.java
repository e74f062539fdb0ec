/*
 * Shows a notice naming a newly received achievement, read from the "data" string argument (empty
 * when there are no arguments). The notice sits in a panel that slides up from two heights below.
 * Tapping the panel or calling popFragment() slides it back down, and once that finishes the
 * overlay is popped; a pause pops it at once.
 */
package com.welletra.tarabanyafree.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;

public class GetAchieveFragment extends SPFragment {
	
	private View layout_get_achieve;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setAttr() {
		setLogTag(GetAchieveFragment.class.getSimpleName());
		setFragmentLayoutId(R.layout.get_achieve_dialog);		

	}

	@Override
	protected void initInterface(View fragmentView) {
		layout_get_achieve = fragmentView.findViewById(R.id.layout_get_achieve);
		layout_get_achieve.setOnClickListener(this);
		String nameAchieve = "";
		if(getArguments() != null){
			nameAchieve = getArguments().getString("data");
		}
		((TextView)fragmentView.findViewById(R.id.txt_get_achieve_name)).setText(nameAchieve);
		
		startOpenAnimation(AnimationType.TransitionY, layout_get_achieve,2f, 0f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);

	}

	private void closeFragment(int id){
		// The panel's close carries id to animationFinished, which pops whatever its value.
		startCloseAnimation(AnimationType.TransitionY, layout_get_achieve, id, 0f, 2f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
	}
	
	@Override
	protected void animationFinished(int id){
		((MainActivity)SPActivity.getActivity()).popFragment(null);
	}

	public void popFragment(){
		// Repeated calls during an animation are ignored.
		if(!isAnimate()){
			closeFragment(0);
		}
	}
	
	@Override
	public void updateUI() {
		
	}
	
	@Override
	protected void pause() {
		((MainActivity)SPActivity.getActivity()).popFragment(null);
	}
	
	
	@Override
	protected void click(View v) {
		switch (v.getId()) {
        
		case R.id.layout_get_achieve:			
			closeFragment(v.getId());
			break;			
			
		}
	}


}
