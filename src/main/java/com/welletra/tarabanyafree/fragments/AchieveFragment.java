/*
 * Shows the achievements dialog. initInterface turns each State from the activity's Achievements
 * into an AchieveItem, gives the list to an AchieveAdapter on the list view, and starts the open
 * animations for the dialog body, two cloud layouts and the close button. Closing runs the
 * matching close animations, and animationFinished then pops the fragment through MainActivity.
 * popFragment and the close button both lead there, while pause pops at once without animating.
 */
package com.welletra.tarabanyafree.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.adapters.AchieveAdapter;
import com.welletra.tarabanyafree.utils.Achievements;
import com.welletra.tarabanyafree.utils.State;
import com.welletra.tarabanyafree.utils.Utils;

import java.util.ArrayList;

public class AchieveFragment extends SPFragment {
    private View layout_btn_cloud_1;
    private View layout_btn_cloud_2;
    private View layout_achieve_layout;
	private ImageView btn_achieve_close;
	private ListView listview_achieve = null;
	private AchieveAdapter adapter = null;
	/**
	 * Filled by initInterface and handed to the adapter as its backing list.
	 */
	private ArrayList<AchieveItem> array = new ArrayList<AchieveItem>();
		
	@Override
	protected void initInterface(View fragmentView) {

        layout_achieve_layout = fragmentView.findViewById(R.id.layout_achieve_layout);
        layout_btn_cloud_1 = fragmentView.findViewById(R.id.layout_btn_cloud_1);
        layout_btn_cloud_2 = fragmentView.findViewById(R.id.layout_btn_cloud_2);

        btn_achieve_close = (ImageView)fragmentView.findViewById(R.id.btn_achieve_close);

		Achievements achieve = TarabanyaActivity.getInstance().getAchievements();
		
		State[] array_state = achieve.getState();
		// The index is passed to each Achievements getter, so the rows follow the order of
		// getState.
		for (int counter = 0; counter < array_state.length; counter++) {
			int image = R.drawable.ach_open;
			// Items in STATE_CLOSE get the ach_close image; every other state gets ach_open.
			if (array_state[counter].getState() == State.STATE_CLOSE) image = R.drawable.ach_close;
			String title = achieve.getTitle(counter);
			String description = achieve.getDescription(counter);
			int count = achieve.getCount(counter);
			int max = achieve.getMax(counter);
            int condition_value = achieve.getConditionValue(counter);
			// The isClose flag is true when the state is not STATE_CLOSE, which makes
			// AchieveAdapter show the +condition% title for those rows.
			array.add(new AchieveItem(image, array_state[counter].getState() != State.STATE_CLOSE, title, description, count, max, condition_value));
		}
		listview_achieve = (ListView)fragmentView.findViewById(R.id.listview);
		adapter = new AchieveAdapter(array, getActivity());
		listview_achieve.setAdapter(adapter);
		Utils.setList(listview_achieve, SPActivity.getActivity(), 0);
        btn_achieve_close.setOnTouchListener(this);

        // The dialog body and the close button pass 0 where the two clouds pass ANIMATION_OFFSET;
        // the button uses an alpha animation rather than a vertical one.
        startOpenAnimation(AnimationType.TransitionY, layout_achieve_layout, 2 ,  0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.TransitionY, layout_btn_cloud_1, 1 ,  0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.TransitionY, layout_btn_cloud_2, 1,  0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.Alpha, btn_achieve_close, 0 ,  1, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
	}
	
	
	public AchieveFragment() {
	}
	
	private void closeFragment(int viewId) {
        // Only the dialog body's animation carries viewId; the others pass -1. On closing, the
        // offsets are the reverse of opening: the body gets ANIMATION_OFFSET, and the clouds and
        // button get 0.
        startCloseAnimation(AnimationType.TransitionY, layout_achieve_layout, viewId, 0 ,  2, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
        startCloseAnimation(AnimationType.TransitionY, layout_btn_cloud_1, -1 ,  0, 1, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startCloseAnimation(AnimationType.TransitionY, layout_btn_cloud_2, -1 ,  0, 1, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startCloseAnimation(AnimationType.Alpha, btn_achieve_close, -1 ,  1, 0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
		
	}
	
	/**
	 * The id is ignored; any completion reported here pops the fragment.
	 */
	@Override
	protected void animationFinished(int id) {
		 ((MainActivity) SPActivity.getActivity()).popFragment(null);
	}

    public void popFragment() {
        // Ignored while an animation runs, so repeated back presses start only one close.
        if(!isAnimate())
            closeFragment(0);
    }

    @Override
	protected void click(View v) {
		// Only the close button's id closes the dialog, and it is the only view given a touch
		// listener.
		switch (v.getId()) {
			case R.id.btn_achieve_close:
			closeFragment(v.getId());
			break;
		}
	}
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Pops immediately, skipping the close animation.
     */
    @Override
    protected void pause() {
        ((MainActivity) SPActivity.getActivity()).popFragment(null);
    }

    /**
     * A non-static inner class, so each item holds a reference to its fragment. image is a
     * drawable resource id, and condition is shown as a percentage when isClose is true.
     */
    public class AchieveItem {
		private int image;

		public int getImage() {
			return image;
		}

		public void setImage(int image) {
			this.image = image;
		}

		public boolean isClose() {
			return isClose;
		}

		public void setClose(boolean isClose) {
			this.isClose = isClose;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getMax() {
			return max;
		}

		public void setMax(int max) {
			this.max = max;
		}

        public int getCondition() {
            return condition;
        }

        public void setCondition(int condition) {
            this.condition = condition;
        }

        private boolean isClose;
		private String title;
		private String description;
		private int count;
		private int max;
        private int condition;

		public AchieveItem(int image, boolean isClose, String title, String description, int count, int max, int condition) {
			this.image = image;
			this.isClose = isClose;
			this.title = title;
			this.description = description;
			this.count = count;
			this.max = max;
            this.condition = condition;
		}
	}
    @Override
    public void updateUI() {
    }

    @Override
    protected void setAttr() {
        setLogTag(AchieveFragment.class.getSimpleName());
        setFragmentLayoutId(R.layout.achieve_dialog);
    }
}
