/*
 * Base for the game's overlay dialogs, driving their lifecycle and shared open and close
 * animations. onCreate calls setAttr, so a subclass sets its layout id and log tag before
 * onCreateView inflates that layout. onActivityCreated then resets isAnimate and calls
 * initInterface with the inflated view. onPause forwards to pause and onResume to updateUI. A
 * close animation started with an id other than -1 sets isAnimate until it ends, then calls
 * animationFinished with that id; subclasses use the flag to block repeat clicks and the callback
 * to act once the dialog has left the screen.
 */
package com.welletra.tarabanyafree.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.LogSystem;

public abstract class SPFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Milliseconds; subclasses add ANIMATION_OFFSET to stagger views, e.g. 350 + 200 = 550 ms for
	 * a second wave.
	 */
	public static final int ANIMATION_DURATION = 200;
	public static final int ANIMATION_OFFSET = 350;

	public enum AnimationType {

		TransitionY, TransitionX, Alpha, TransitionYWithAlpha
	}
	/**
	 * True only between the start of an id-carrying close animation and its end; subclasses check
	 * it to ignore clicks and back presses in that window.
	 */
	private boolean isAnimate;
	/**
	 * Zero until setAttr sets it; onCreateView inflates whatever id is held here, so every
	 * subclass's setAttr must set it.
	 */
	private int fragmentLayoutId = 0;
	private String logTag = SPFragment.class.getSimpleName();

	public boolean isAnimate() {
		return isAnimate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogSystem.w(logTag, "onCreateView()");
		// Inflated with no parent, so the root's layout parameters are not resolved against a
		// container.
		return inflater.inflate(fragmentLayoutId, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In Android, setting a click listener, even null, makes the root clickable, so taps on
		// the dialog's empty area are consumed instead of reaching views underneath.
		getView().setOnClickListener(null);
		isAnimate = false;
		initInterface(getView());
		LogSystem.w(logTag, "onActivityCreated()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAttr();
		LogSystem.w(logTag, "onCreate()");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogSystem.w(logTag, "onAttach()");
	}

	@Override
	public void onPause() {
		super.onPause();
		pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	@Override
	public void onClick(View v) {
		click(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press feedback: an ImageView is tinted with the grey filter, and a LinearLayout's parent
		// gets the pressed cloud background; up, cancel and outside restore them.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v instanceof ImageView)
					((ImageView) v).setColorFilter(Constants.greyFilter);
				else if (v instanceof LinearLayout)
					((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.img_cloud_small_press);
				break;
			case MotionEvent.ACTION_UP:
				if (v instanceof ImageView)
					((ImageView) v).setColorFilter(null);
				else if (v instanceof LinearLayout)
					((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.img_cloud_small);
				// The click fires on release; cancel and outside only restore the look.
				click(v);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (v instanceof ImageView)
					((ImageView) v).setColorFilter(null);
				else if (v instanceof LinearLayout)
					((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.img_cloud_small);
				break;
			default:
				break;
		}
		// Returning true consumes every event, so a view with this touch listener gets its click
		// only through this method.
		return true;
	}

	protected abstract void click(View view);

	protected abstract void initInterface(View view);

	protected abstract void pause();

	protected abstract void setAttr();

	public abstract void updateUI();

	public void orientationChanged() {

	}

	/**
	 * Called by FinishAnimationListenter when an id-carrying close animation ends; does nothing by
	 * default.
	 */
	protected void animationFinished(int id) {

	}

	protected int getFragmentLayoutId() {
		return fragmentLayoutId;
	}

	protected void setFragmentLayoutId(int fragmentLayoutId) {
		this.fragmentLayoutId = fragmentLayoutId;
	}

	protected String getLogTag() {
		return logTag;
	}

	protected void setLogTag(String logTag) {
		this.logTag = logTag;
	}

	public void startOpenAnimation(AnimationType type, View view, float from, float to, int durationAnimation, int offsetAnimation, int idInterpalator) {
		// Open animations pass id -1, so they never set isAnimate or call animationFinished.
		view.startAnimation(getLayoutAnimation(type, view, from, to, false, -1, durationAnimation, offsetAnimation, idInterpalator));
	}

	public void startCloseAnimation(AnimationType type, View view, int id, float from, float to, int durationAnimation, int offsetAnimation, int idInterpalator) {
		view.startAnimation(getLayoutAnimation(type, view, from, to, true, id, durationAnimation, offsetAnimation, idInterpalator));
	}

	/**
	 * For the translate types, from and to are fractions of the view's own size; for Alpha they
	 * are opacity values.
	 */
	private Animation getLayoutAnimation(AnimationType type, View view, float from, float to, boolean close, int id, int durationAnimation, int offsetAnimation, int idInterpalator) {
		AnimationSet as = new AnimationSet(false);
		switch (type) {
			case Alpha:
				as.addAnimation(new AlphaAnimation(from, to));
				break;
			case TransitionX:
				as.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, from, TranslateAnimation.RELATIVE_TO_SELF, to, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0));
				break;
			case TransitionY:
				as.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, from, TranslateAnimation.RELATIVE_TO_SELF, to));
				break;
			case TransitionYWithAlpha:
				as.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, from, TranslateAnimation.RELATIVE_TO_SELF, to));
				// Opacity goes 0 to 1 when opening and 1 to 0 when closing, whatever from and to
				// are.
				as.addAnimation(new AlphaAnimation((close) ? 1 : 0, (close) ? 0 : 1));
				break;
		}
		as.setDuration(durationAnimation);
		as.setStartOffset(offsetAnimation);
		as.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), idInterpalator));
		// Only close animations with an id set isAnimate, so passing -1 for secondary views leaves
		// the flag and callback to the view that ends last.
		if (close && (id != -1)) {
			isAnimate = true;
			as.setAnimationListener(new FinishAnimationListenter(id));
		}
		// Keeps the end state, so a closed view stays moved and faded until the fragment is
		// removed.
		as.setFillAfter(true);
		return as;

	}

	/**
	 * Reports the end of one close animation: it clears isAnimate and passes its stored id to
	 * animationFinished.
	 */
	public class FinishAnimationListenter implements Animation.AnimationListener {

		private int id;

		public FinishAnimationListenter(int id) {
			this.id = id;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isAnimate = false;
			animationFinished(id);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

}
