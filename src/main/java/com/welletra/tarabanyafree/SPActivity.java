package com.welletra.tarabanyafree;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appintop.init.AdToApp;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.LogSystem;
import com.welletra.tarabanyafree.utils.ResValuesHelper;
import com.welletra.tarabanyafree.utils.ScreenReceiver;
import com.welletra.tarabanyafree.utils.Statistics;
import com.welletra.tarabanyafree.utils.Utils;
import com.dranevik.sdk.main.Targeting_402;

/**
 * Base for the game's activities. It keeps the last created instance in a static field, tracks
 * window focus and screen-off state, and routes touch and click presses to click().
 */
public abstract class SPActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

	protected static SPActivity instance = null;
	protected String tag;
	private Constants.Type type;
	protected boolean isWindowFocus;
	protected boolean isScreenOff;
	public boolean isWindowFocus() {
		LogSystem.w(tag, "isWindowFocus(isWindowFocus = " + isWindowFocus + ")");
		return isWindowFocus;
	}
	public boolean isScreenOff() {
		LogSystem.w(tag, "isScreenOff(isScreenOff = " + isScreenOff + ")");
		return isScreenOff;
	}
	public void setScreenOff(boolean isScreenOff) {
		this.isScreenOff = isScreenOff;
		LogSystem.w(tag, "setScreenOff(isScreenOff = " + isScreenOff + ")");
	}
	
	public static SPActivity getActivity(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogSystem.w(tag, "onCreate()");
		// Set before setAttr() and initInterface() so subclass code can already reach the activity
		// through getActivity().
		instance = this;
		ResValuesHelper.create(this);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// R.string.type must hold a decimal integer; anything else makes parseInt throw and
		// onCreate fail.
		type = Utils.convertIntToType(Integer.parseInt(getString(R.string.type)));
		isWindowFocus = false;
		isScreenOff = false;
		
		// Must run before setContentView, because it supplies contentLayoutId; if that is left at
		// 0, no layout can be inflated.
		setAttr();

		setContentView(contentLayoutId);

		Statistics.create(this);

		// Runs after setContentView, so the layout's views already exist.
		initInterface();

		AdToApp.initializeSDK(this, "YOUR_ADTOAPP_APP_KEY",
				32);

		// Any Exception or Error from this SDK is swallowed, so startup goes on without it.
		try {
			Targeting_402.init(this, "YOUR_TARGETING_402_APP_KEY");
			Targeting_402.setForbidNotifications(true);
		} catch (Exception | IncompatibleClassChangeError  e) {
		}catch (Error  e) {
		}
	}
	
	public boolean isTablet(){
		return (type == Constants.Type.Tablet)?true:false;
	}
	
	public Constants.Type getType(){
		return this.type;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// Returning true for every action keeps the gesture coming to this listener; without
		// consuming ACTION_DOWN, ACTION_UP would never arrive.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(Constants.greyFilter);
            }
			break;
		case MotionEvent.ACTION_UP:
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(null);
            }
			// Fires only on a release inside the view's bounds; sliding off cancels the press.
			if (event.getX() >= 0 && event.getX() < view.getWidth()
					&& event.getY() >= 0 && event.getY() < view.getHeight())
				click(view);
			break;
	    // Cancel and outside only clear the grey filter; no click is sent.
	    case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(null);
            }
	        break; 
		default:
			break;
		}
		return true;
	}

	public void onClick(View view) {
		click(view);
	}

	protected abstract void initInterface();

	protected abstract void setAttr();

	protected abstract void click(View view);

	protected abstract void updateUI();

	protected abstract void pause();

	@Override
	protected void onStop() {
        super.onStop();
        MyApplication.activityPaused();
    }

	@Override
	protected void onStart() {
        super.onStart();
        MyApplication.activityResumed();
        Statistics.start(this);
    }
	
	@Override
	protected void onDestroy() {
		LogSystem.w(tag, "onDestroy()");
		AdToApp.onDestroy(this);
		super.onDestroy();
	}
	
	private boolean mPaused = false;
	
	@Override
	protected void onPause() {
		super.onPause();
		LogSystem.w(tag, "onPause()");
		mPaused = true;
		AdToApp.onPause(this);
		// While the screen is flagged off, pause() is skipped here and updateUI() is skipped in
		// onResume, so the wake lock is left as it was. onWindowFocusChanged() then runs
		// updateUI() and clears the flag.
		if (!isScreenOff()) {
			pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogSystem.w(tag, "onResume()");
		mPaused = false;
		AdToApp.onResume(this);
		if (!isScreenOff()) {
			updateUI();
		}
	}

	protected boolean isPaused() {
		return mPaused;
	}

	protected void setPaused(boolean mPaused) {
		this.mPaused = mPaused;
	}

	private int contentLayoutId = 0;
	private String logTag = SPActivity.class.getSimpleName();

	protected int getContentLayoutId() {
		return contentLayoutId;
	}

	protected void setContentLayoutId(int contentLayoutId) {
		this.contentLayoutId = contentLayoutId;
	}

	protected String getLogTag() {
		return logTag;
	}

	protected void setLogTag(String logTag) {
		this.logTag = logTag;
		this.tag = logTag;
	}

	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Null network info means there is no active network.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			// when the state can't be read, assume a connection
			return true;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {		
		super.onWindowFocusChanged(hasFocus);
		LogSystem.w(tag, "onWindowFocusChanged():: hasFocus = " + hasFocus);
		isWindowFocus = hasFocus;
		// The flag is cleared before the check below, which can set it again in the same call.
		if (isScreenOff()) {
			updateUI();
			setScreenOff(false);
		}
		// Losing focus while the receiver reports the screen as not on marks the screen off.
		if (!hasFocus && !ScreenReceiver.wasScreenOn) {
			setScreenOff(true);
		}
	}
}
