/*
 * Runs the in-game main menu. A dialog panel and the cloud, other-games, sharing and news groups
 * animate in on staggered delays, and a click on any registered button first plays the close
 * animation. The panel's close animation carries the clicked view id. Once it ends, the menu is
 * popped and, after Constants.FRAGMENT_OPEN_DELAY, the matching action runs: achievements,
 * settings, the gallery at the current background, the other-games list or sharing. The continue
 * button and popFragment() have no matching case, so they only close the menu.
 */
package com.welletra.tarabanyafree.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.FragmentEnum;
import com.welletra.tarabanyafree.utils.ResValuesHelper;
import com.welletra.tarabanyafree.utils.Utils;

import org.welletra.net.utils.NetConstants;

public class MenuFragment extends SPFragment {
	
	private View layout_dialog_main;
	private View layout_btn_cloud_1;
	private View layout_btn_cloud_2;
	private View layout_dialog_main_other_games;
	private View btn_dialog_main_sharing;
	private View btn_dialog_main_other_games;
	private View btn_dialog_main_news;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setAttr() {
		setLogTag(MenuFragment.class.getSimpleName());
		setFragmentLayoutId(R.layout.menu);		

	}

	@Override
	protected void initInterface(View fragmentView) {
		layout_btn_cloud_1 = fragmentView.findViewById(R.id.layout_btn_cloud_1);
		layout_btn_cloud_2 = fragmentView.findViewById(R.id.layout_btn_cloud_2);
		btn_dialog_main_other_games = fragmentView.findViewById(R.id.btn_dialog_main_other_games);
		btn_dialog_main_sharing = fragmentView.findViewById(R.id.btn_dialog_main_sharing);
		btn_dialog_main_news = fragmentView.findViewById(R.id.btn_dialog_main_news);
		
		layout_dialog_main = fragmentView.findViewById(R.id.layout_dialog_main);
		// The other-games group animates as the whole row holding its button; that parent must be
		// a LinearLayout for this cast.
		layout_dialog_main_other_games = (LinearLayout)btn_dialog_main_other_games.getParent();
		
		// The other-games and sharing images are registered for touch and the rest for clicks;
		// their ids are the ones animationFinished switches on.
		fragmentView.findViewById(R.id.img_dialog_main_other_games).setOnTouchListener(this);
		fragmentView.findViewById(R.id.img_dialog_main_sharing).setOnTouchListener(this);
		fragmentView.findViewById(R.id.btn_dialog_main_continue).setOnClickListener(this);
		fragmentView.findViewById(R.id.btn_dialog_main_achieve).setOnClickListener(this);
		fragmentView.findViewById(R.id.btn_dialog_main_choose_bg).setOnClickListener(this);
		fragmentView.findViewById(R.id.btn_dialog_main_settings).setOnClickListener(this);
		
		startOpenAnimation(AnimationType.TransitionYWithAlpha, layout_dialog_main, -1f, 0f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionY, layout_btn_cloud_1, 2f, 0f, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionY, layout_btn_cloud_2, 2f, 0f, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
		// Open delays stagger the groups: clouds after ANIMATION_OFFSET, other games and news at
		// 550 ms, and sharing last at 750 ms.
		startOpenAnimation(AnimationType.TransitionY, layout_dialog_main_other_games, 2f, 0f, ANIMATION_DURATION, 550, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionY, btn_dialog_main_sharing, 2f, 0f, ANIMATION_DURATION, 750, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionY, btn_dialog_main_news, 2f, 0f, ANIMATION_DURATION, 550, android.R.anim.decelerate_interpolator);
		
	}

	public void popFragment(){
		if(!isAnimate()){
			closeFragment(0);
		}
	}
	
	@Override
	protected void animationFinished(final int id){
		((MainActivity)SPActivity.getActivity()).popFragment(null);
		// Each action runs after the menu is popped, delayed by FRAGMENT_OPEN_DELAY; ids with no
		// case, such as continue or 0, leave the menu simply closed.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				switch (id) {
				case R.id.btn_dialog_main_achieve:
					((MainActivity)SPActivity.getActivity()).openActivity(FragmentEnum.Achieve, null, true, false);
					break;
				case R.id.btn_dialog_main_settings:
					((MainActivity)SPActivity.getActivity()).openActivity(FragmentEnum.Settings, null, true, false);
					break;
				case R.id.btn_dialog_main_choose_bg:
					Bundle bundle = new Bundle();
					// The gallery opens on the background currently in use, under the same
					// "position" key that GalleryFragment reads.
					bundle.putInt("position", TarabanyaActivity.getSharedSystem().getPosition());
					((MainActivity)SPActivity.getActivity()).openActivity(FragmentEnum.Gallery, bundle, true, false);
					break;
				case R.id.img_dialog_main_other_games:
					TarabanyaActivity.getInstance().getOtherGames();
					break;
				case R.id.img_dialog_main_sharing:
					// The share text is the sharing message, a newline, then the market link for
					// TypeMarket.Other.
					Utils.sharing(ResValuesHelper.getString(R.string.txt_sharing_subject), ResValuesHelper.getString(R.string.txt_sharing_text) + "\n" + Utils.getMarketLink(NetConstants.TypeMarket.Other));
					break;					
				}
			}
		}, Constants.FRAGMENT_OPEN_DELAY);
	}
	
	@Override
	public void updateUI() {
		
	}
	
	@Override
	protected void pause() {
		((MainActivity)SPActivity.getActivity()).popFragment(null);
	}
	
	private void closeFragment(int viewId){
		// Close delays run roughly the open order backwards: sharing at once, other games and news
		// at 200 ms, the clouds at 400 ms, and the panel last at 750 ms.
		startCloseAnimation(AnimationType.TransitionY, layout_btn_cloud_1, -1, 0f, 2f, ANIMATION_DURATION, 400, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionY, layout_btn_cloud_2, -1, 0f, 2f, ANIMATION_DURATION, 400, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionY, layout_dialog_main_other_games, -1, 0f, 2f, ANIMATION_DURATION, 200, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionY, btn_dialog_main_sharing, -1, 0f, 2f, ANIMATION_DURATION, 0, android.R.anim.accelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionY, btn_dialog_main_news, -1, 0f, 2f, ANIMATION_DURATION, 200, android.R.anim.accelerate_interpolator);
		// Only the panel carries viewId, so the action waits until it, the last to start, has
		// finished; the rest pass -1.
		startCloseAnimation(AnimationType.TransitionYWithAlpha, layout_dialog_main, viewId, 0f, -1f, ANIMATION_DURATION, 750, android.R.anim.accelerate_interpolator);
	}
	
	@Override
	protected void click(View v) {
		// Taps during any open or close animation are ignored, so only one close runs at a time.
		if(!isAnimate() ){
			closeFragment(v.getId());
		}
	}


}
