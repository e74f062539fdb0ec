package com.welletra.tarabanyafree;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.welletra.tarabanyafree.fragments.AchieveFragment;
import com.welletra.tarabanyafree.fragments.ConditionFragment;
import com.welletra.tarabanyafree.fragments.DescriptionFragment;
import com.welletra.tarabanyafree.fragments.ExitFragment;
import com.welletra.tarabanyafree.fragments.GalleryFragment;
import com.welletra.tarabanyafree.fragments.GetAchieveFragment;
import com.welletra.tarabanyafree.fragments.MenuFragment;
import com.welletra.tarabanyafree.fragments.OtherGamesFragment;
import com.welletra.tarabanyafree.fragments.PayFragment;
import com.welletra.tarabanyafree.fragments.RateFragment;
import com.welletra.tarabanyafree.fragments.SPFragment;
import com.welletra.tarabanyafree.fragments.ScoreFragment;
import com.welletra.tarabanyafree.fragments.SettingsFragment;
import com.welletra.tarabanyafree.fragments.SplashFragment;
import com.welletra.tarabanyafree.utils.FragmentEnum;
import com.welletra.tarabanyafree.utils.LogSystem;
import com.welletra.tarabanyafree.utils.ResValuesHelper;
import com.welletra.tarabanyafree.utils.ScreenReceiver;

import java.util.List;

/**
 * Hosts every screen as a fragment in R.id.main_layout. Subclasses supply pauseApp() and resume(),
 * which run around each screen change and each back-stack pop.
 */
public abstract class MainActivity extends SPActivity {

	private PowerManager.WakeLock wakeLock;


	@Override
	public void initInterface() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is created here but held only between updateUI() and pause(). It counts
		// references by default, so each acquire needs exactly one release.
		wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "tag");

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// This same receiver instance is unregistered in onDestroy, so registration happens once
		// per activity instance.
		registerReceiver(ScreenReceiver.getInstance(), filter);
	}
	
	public void setStatusbarColor(int RescId){
		// Window.setStatusBarColor exists only from API 21; older devices keep the theme's color.
		if (Build.VERSION.SDK_INT >= 21){
			getActivity().getWindow().setStatusBarColor(ResValuesHelper.getColor(RescId));
		}
	}
	
	public static MainActivity getActivity() {
		return (MainActivity) SPActivity.getActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(ScreenReceiver.getInstance());
	}

	public SPFragment getCurrent_fragment() {
		return getCurrentFragment();
	}

	@Override
	protected void setAttr() {
		setContentLayoutId(R.layout.main);
		setLogTag(MainActivity.class.getSimpleName());
	}

	@Override
	protected void onStop() {
        super.onStop();
    }

	@Override
	protected void onStart() {
        super.onStart();
    }

	@Override
	protected void pause() {
		wakeLock.release();
	}

	@Override
	protected void updateUI() {
		wakeLock.acquire();
	}

	public void openActivity(FragmentEnum pPage, Bundle pBundle,
							boolean pIsAddStack, boolean pIsAnim) {
		openFragment(pPage, pBundle, pIsAddStack, pIsAnim);
	}

	private void openFragment(FragmentEnum pPage, Bundle pBundle,
							 boolean pIsAddStack, boolean pIsAnim) {
		SPFragment newFragment = null;
		String newFragmentTag = "";
		int containerId = R.id.main_layout;
		boolean isReplace = true;
		switch (pPage) {
		case Splashscreen:
			newFragment = new SplashFragment();
			newFragmentTag = FragmentEnum.Splashscreen.getStageId();
			break;
		case Description:
			newFragment = new DescriptionFragment();
			newFragmentTag = FragmentEnum.Description.getStageId();
			break;
		case Achieve:
			newFragment = new AchieveFragment();
			newFragmentTag = FragmentEnum.Achieve.getStageId();
			break;
		case Condition:
			newFragment = new ConditionFragment();
			newFragmentTag = FragmentEnum.Condition.getStageId();
			break;
		case Gallery:
			newFragment = new GalleryFragment();
			newFragmentTag = FragmentEnum.Gallery.getStageId();
			break;
		case Score:
			newFragment = new ScoreFragment();
			newFragmentTag = FragmentEnum.Score.getStageId();
			break;
		case Settings:
			newFragment = new SettingsFragment();
			newFragmentTag = FragmentEnum.Settings.getStageId();
			break;
		case OtherGames:
			newFragment = new OtherGamesFragment();
			newFragmentTag = FragmentEnum.OtherGames.getStageId();
			break;
		case Menu:
			newFragment = new MenuFragment();
			newFragmentTag = FragmentEnum.Menu.getStageId();
			break;
		case GetAchieve:
			newFragment = new GetAchieveFragment();
			newFragmentTag = FragmentEnum.GetAchieve.getStageId();
			break;
		case Rate:
			newFragment = new RateFragment();
			newFragmentTag = FragmentEnum.Rate.getStageId();
			break;
		case Pay:
			newFragment = new PayFragment();
			newFragmentTag = FragmentEnum.Pay.getStageId();
			break;
		case Exit:
			newFragment = new ExitFragment();
			newFragmentTag = FragmentEnum.Exit.getStageId();
			break;
		default:
			break;
		}
		// An unlisted page leaves newFragment null, and the call then does nothing.
		if (newFragment != null) {
			if (pBundle != null) {
				newFragment.setArguments(pBundle);
			}
			// Runs before the transaction, so the subclass pauses the outgoing screen first.
			pauseApp();
			replaceFragment(newFragment, pIsAddStack, newFragmentTag, isReplace,
					containerId, pIsAnim);
		}
	}

	protected abstract void pauseApp();

	protected abstract void resume();

	public void showSplash(boolean isSplash) {
		LogSystem.e(getLogTag(), "showSplash::isSplash = " + isSplash);
		// Skipped when a splash is already attached, so repeated calls never stack several.
		if (getSplashFragment() == null) {
			Bundle bundle = null;
			// The argument is set only when false, so a splash opened with true receives no
			// arguments at all.
			if (!isSplash) {
				bundle = new Bundle();
				bundle.putBoolean("data", isSplash);
			}
			// Goes on the back stack so hideSplash() can remove it with a pop.
			openActivity(FragmentEnum.Splashscreen, bundle, true, false);
		}
	}
	
	public void hideSplash(){
		LogSystem.e(getLogTag(), "hideSplash");
		// Once the state is saved (stopping) the splash stays; the next start keeps it until 14.
		if (getSplashFragment() != null && !getSupportFragmentManager().isStateSaved()) {
			// Pops the top back-stack entry, which is the splash only if nothing was pushed after
			// it.
			popFragment(null);
		}
		// Runs even when no splash was shown.
		getActivity().setStatusbarColor(R.color.color_background);
	}

	public SplashFragment getSplashFragment() {
		// Relies on the tag that openFragment() gives the splash; the result is null when none is
		// attached.
		SplashFragment fragment = (SplashFragment) MainActivity.getActivity().getSupportFragmentManager().findFragmentByTag(FragmentEnum.Splashscreen.getStageId());
		LogSystem.e(getLogTag(), "getSplashFragment::fragment = " + fragment);
		return fragment;
	}

	public void replaceFragment(Fragment fragment, boolean pIsAddStack,
								String tag, boolean isReplace, int layout, boolean pIsAnim) {
        FragmentTransaction fragmentTransaction = null;
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (pIsAddStack) {
			fragmentTransaction.addToBackStack(null);
		}
		// Applies to the replace or add that follows; operations added before this call would not
		// animate.
		fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		if (isReplace) {
			fragmentTransaction.replace(layout, fragment, tag);
		} else {
			fragmentTransaction.add(layout, fragment, tag);
		}
		fragmentTransaction.commit();
		// Runs the commit now, so a lookup by tag right after, such as getSplashFragment(),
		// already sees the new fragment.
		getSupportFragmentManager().executePendingTransactions();
	}

	public void removeFragment(Fragment fragment){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	public boolean popFragment(final String tag) {
		boolean isPop = false;
		// With an empty back stack nothing is popped and resume() is not called, but attached
		// fragments are still refreshed and false is returned.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			isPop = true;
			// popBackStack() is asynchronous, so the list read below reflects the fragments as
			// they were before the pop.
			getSupportFragmentManager().popBackStack();
			resume();
		}
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment item : fragments) {
				if (item instanceof SPFragment) {
					((SPFragment) item).updateUI();
				}
			}
		}
		return isPop;
	}

	public SPFragment getCurrentFragment() {
		return null;
	}


}
