/*
 * Lists other games from the serializable "data" argument and opens the chosen one in a store.
 * Before the adapter is built, the list is filtered: the first entry whose Google Play link
 * mentions "tarabanya" is dropped, and on the Samsung market every item of type 2 is removed too.
 * A tap tracks the choice, opens the link and pops the overlay at once without the close
 * animation. The close button instead plays that animation and pops when it ends.
 */
package com.welletra.tarabanyafree.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.adapters.OtherGamesAdapter;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.Statistics;
import com.welletra.tarabanyafree.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.welletra.net.items.OtherGamesItem;
import org.welletra.net.utils.NetConstants;

public class OtherGamesFragment extends SPFragment {
	
	private ListView listview_other_game = null;
	private OtherGamesAdapter adapter;
	private View layout_btn_cloud_1;
	private View layout_btn_cloud_2;
	private View layout_other_game;
	private ImageView btn_other_game_close;

	@Override
	protected void setAttr() {
		setFragmentLayoutId(R.layout.other_games_dialog);
		setLogTag(AchieveFragment.class.getSimpleName());
	}	

	@Override
	protected void initInterface(View fragmentView) {

		layout_other_game = fragmentView.findViewById(R.id.layout_other_game);	
		layout_btn_cloud_1 = fragmentView.findViewById(R.id.layout_btn_cloud_1);
		layout_btn_cloud_2 = fragmentView.findViewById(R.id.layout_btn_cloud_2);		
		btn_other_game_close = (ImageView)fragmentView.findViewById(R.id.btn_other_game_close);			
		
		ArrayList<OtherGamesItem> items = (ArrayList<OtherGamesItem>) getArguments().getSerializable("data");
		// A missing list becomes empty, so the filters and adapter below still work, giving an
		// empty ListView.
		if(items == null){
			items = new ArrayList<OtherGamesItem>();
		}	
		
		// hide this game itself from the list
		Iterator<OtherGamesItem> i = items.iterator();
		while(i.hasNext()){
			OtherGamesItem item = i.next();
			if( item.getLink(NetConstants.TypeMarket.GooglePlay).indexOf("tarabanya") > 0 ){
				i.remove();
				// Stops after the first match, so only one entry is removed.
				break;
			}
		}
		
		// On the Samsung market, items of type 2 are dropped; unlike the loop above, this removes
		// every match.
		if(Constants.typeMarket == NetConstants.TypeMarket.Samsung) {
			i = items.iterator();
			while(i.hasNext()){
				OtherGamesItem item = i.next();
				if( item.getType() == 2 ){
					i.remove();
				}
			}
		}
		
		listview_other_game = (ListView)fragmentView.findViewById(R.id.listview);
		adapter = new OtherGamesAdapter(getActivity(), R.layout.listitem_other_game,  items);
		
		listview_other_game.setAdapter(adapter);	
		Utils.setList(listview_other_game, SPActivity.getActivity(), 0);		
		listview_other_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				OtherGamesItem item = adapter.getItem(pos);
				// The Google Play link is what gets tracked, whichever store is opened.
				Statistics.trackSend("cat_statistic", "action_games", item.getLink(NetConstants.TypeMarket.GooglePlay), 0l);
				// Tries the current market's link first, then Google Play, then the generic one,
				// each only when the previous openUrl returned false.
				if( !Utils.openUrl(item.getLink(Constants.typeMarket)) )
					if( !Utils.openUrl(item.getLink(NetConstants.TypeMarket.GooglePlay)) )
						Utils.openUrl(item.getLink(NetConstants.TypeMarket.Other));
				((MainActivity)SPActivity.getActivity()).popFragment(null);
			}

		});
		
		btn_other_game_close.setOnTouchListener(this);
		
		// The panel rises from two heights below, the clouds from one height after
		// ANIMATION_OFFSET, and the close button fades in.
		startOpenAnimation(AnimationType.TransitionY, layout_other_game, 2f, 0f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionY, layout_btn_cloud_1, 1f, 0f, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.TransitionY, layout_btn_cloud_2, 1f, 0f, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
		startOpenAnimation(AnimationType.Alpha, btn_other_game_close, 0f, 1f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		
	}
	
	private void closeFragment(int id){
		// The panel carries id and starts ANIMATION_OFFSET late, while the clouds and the button
		// leave at once.
		startCloseAnimation(AnimationType.TransitionY, layout_other_game, id, 0f, 2f, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionY, layout_btn_cloud_1, -1, 0f, 1f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		startCloseAnimation(AnimationType.TransitionY, layout_btn_cloud_2, -1, 0f, 1f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		startCloseAnimation(AnimationType.Alpha, btn_other_game_close, -1, 1f, 0f, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
	}
	
	@Override
	protected void animationFinished(int id){
		((MainActivity)SPActivity.getActivity()).popFragment(null);
	}

	public void popFragment(){
		// Ignored while an animation runs; closes with id 0.
		if(!isAnimate()){
			closeFragment(0);
		}
	}	

	@Override
	protected void click(View v) {
		switch (v.getId()) {
        
		case R.id.btn_other_game_close:			
			closeFragment(v.getId());
			break;
			
		}
	}
	
	@Override
	protected void pause() {
		((MainActivity)SPActivity.getActivity()).popFragment(null);
	}
	
	@Override
	public void updateUI() {
		
	}




}
