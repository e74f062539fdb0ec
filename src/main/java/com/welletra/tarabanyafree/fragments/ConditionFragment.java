/*
 * Shows the condition dialog: the current mood image and four bars for common, food, entertainment
 * and communication condition. Each bar is a bitmap whose width grows with its value, and getSost
 * picks its colour drawable by range. The drawables and the width and height fields must be set
 * before the getSost calls in initInterface. Closing runs the close animations, then
 * animationFinished pops the fragment; pause pops without animating.
 */
package com.welletra.tarabanyafree.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.welletra.tarabanyafree.MainActivity;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.SPActivity;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.Condition;
import com.welletra.tarabanyafree.utils.ResValuesHelper;
import com.welletra.tarabanyafree.utils.Utils;

public class ConditionFragment extends SPFragment {


    private View layout_btn_cloud_1;
    private View layout_btn_cloud_2;
    private View layout_condition_layout;
	private ImageView btn_condition_close;
	/**
	 * Bar width in pixels for a value of 100: the screen width minus the side padding on both
	 * sides.
	 */
	private int width = 0;
	private int height = 0;
	Drawable bitmap_red = null;
	Drawable bitmap_yellow = null;
	Drawable bitmap_green = null;
	@Override
	protected void initInterface(View fragmentView) {
        layout_condition_layout = fragmentView.findViewById(R.id.layout_condition_layout);
        layout_btn_cloud_1 = fragmentView.findViewById(R.id.layout_btn_cloud_1);
        layout_btn_cloud_2 = fragmentView.findViewById(R.id.layout_btn_cloud_2);
		btn_condition_close = (ImageView)fragmentView.findViewById(R.id.btn_condition_close);
		Condition condition = TarabanyaActivity.getInstance().getCondition();
		bitmap_red = ResValuesHelper.getDrawable(R.drawable.condition_red);
		bitmap_green = ResValuesHelper.getDrawable(R.drawable.condition_green);
		bitmap_yellow = ResValuesHelper.getDrawable(R.drawable.condition_yellow);
		
		width = Utils.getWidth() - (int)ResValuesHelper.getDimension(R.dimen.padding_condition_side) * 2 ;
		height = (int)ResValuesHelper.getDimension(R.dimen.height_condition_img);
		((ImageView)fragmentView.findViewById(R.id.img_common_condition)).setImageBitmap(condition.getCurrentMoodImage());
		
		((ImageView)fragmentView.findViewById(R.id.progress_common_condition)).setImageBitmap(getSost(condition.getConditionCommon()));
		((ImageView)fragmentView.findViewById(R.id.progress_food)).setImageBitmap(getSost(condition.getConditionFood()));
		((ImageView)fragmentView.findViewById(R.id.progress_entertainment)).setImageBitmap(getSost(condition.getConditionEntertainment()));
		((ImageView)fragmentView.findViewById(R.id.progress_communication)).setImageBitmap(getSost(condition.getConditionCommunication()));


        btn_condition_close.setOnTouchListener(this);

        startOpenAnimation(AnimationType.TransitionY, layout_condition_layout, 2 ,  0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.TransitionY, layout_btn_cloud_1, 1 ,  0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.TransitionY, layout_btn_cloud_2, 1,  0, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
        startOpenAnimation(AnimationType.Alpha, btn_condition_close, 0 ,  1, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);

	}
	public ConditionFragment() {

	}

	/**
	 * viewId goes only to the main layout's animation; the clouds and the button pass -1.
	 */
	private void closeFragment(int viewId) {
        startCloseAnimation(AnimationType.TransitionY, layout_condition_layout, viewId, 0 ,  2, ANIMATION_DURATION, ANIMATION_OFFSET, android.R.anim.decelerate_interpolator);
        startCloseAnimation(AnimationType.TransitionY, layout_btn_cloud_1, -1 ,  0, 1, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startCloseAnimation(AnimationType.TransitionY, layout_btn_cloud_2, -1 ,  0, 1, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
        startCloseAnimation(AnimationType.Alpha, btn_condition_close, -1 ,  1, 0, ANIMATION_DURATION, 0, android.R.anim.decelerate_interpolator);
	}

    /**
     * Pops through MainActivity once a close animation ends, whatever its id.
     */
    @Override
    protected void animationFinished(int id) {
        ((MainActivity) SPActivity.getActivity()).popFragment(null);
    }

    /**
     * Starts closing only when no animation is running.
     */
    public void popFragment() {
        if(!isAnimate())
            closeFragment(0);
    }

    /**
     * Any clicked view closes the dialog; the close button is the only view given a listener here.
     */
    @Override
	protected void click(View v) {
        closeFragment(v.getId());
	}


	/**
	 * A BitmapDrawable returns its own bitmap, ignoring w and h. Any other drawable is drawn into
	 * a new w by h ARGB_8888 bitmap. A w of zero or less becomes 1, since createBitmap needs a
	 * positive size.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable, int w, int h) {
		  Bitmap bitmap = null;
		  if (w<=0) w=1;
		  if (drawable instanceof BitmapDrawable) {
			  bitmap = ((BitmapDrawable) drawable).getBitmap();
		   return bitmap;
		  }

		  bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		  Canvas canvas = new Canvas(bitmap);
		  drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		  drawable.draw(canvas);

		  return bitmap;
	 }

	
	public Bitmap getSost(int sost){
		// One percent of the bar width, rounded: a width of 720 gives 7, so a value of 50 makes a
		// 350-pixel bar.
		int shag = Math.round((float)width / (float)100);
		Drawable current_bitmap= bitmap_green;
		// Values below 33 are red, values above 66 are green, and 33 to 66 inclusive are yellow.
		if (sost < 33) current_bitmap = bitmap_red;
		else if (sost > 66) current_bitmap = bitmap_green;
		else current_bitmap = bitmap_yellow;
		
		return drawableToBitmap(current_bitmap, sost * shag, height);
	}

    /**
     * Pops immediately, without the close animation.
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
        setFragmentLayoutId(R.layout.condition_dialog);
        setLogTag(ConditionFragment.class.getSimpleName());
    }
}
