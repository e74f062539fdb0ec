/*
 * Runs the main screen of a character game whose food, communication and entertainment mood values
 * rise and fall with the player's actions and the days that pass. initInterface builds the helper
 * systems and restores saved state. Touches and button clicks become character animations and mood
 * changes. Media playback, the other-games request and the activity's own delayed posts all report
 * back through one Handler, which starts recording, creates the Game, runs the music mini-game and
 * opens result fragments. The shared RestrictsSystem holds the pause, click, offense, first-run
 * and music-round flags, and canGoFunction decides whether an action may run.
 */
package com.welletra.tarabanyafree;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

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
import com.welletra.tarabanyafree.media.Media;
import com.welletra.tarabanyafree.media.Playback;
import com.welletra.tarabanyafree.utils.Achievements;
import com.welletra.tarabanyafree.utils.AdsView;
import com.welletra.tarabanyafree.utils.Condition;
import com.welletra.tarabanyafree.utils.Constants;
import com.welletra.tarabanyafree.utils.FragmentEnum;
import com.welletra.tarabanyafree.utils.LogSystem;
import com.welletra.tarabanyafree.utils.Music;
import com.welletra.tarabanyafree.utils.RandomAnimationSystem;
import com.welletra.tarabanyafree.utils.ResValuesHelper;
import com.welletra.tarabanyafree.utils.RestrictsSystem;
import com.welletra.tarabanyafree.utils.SharedSystem;
import com.welletra.tarabanyafree.utils.Statistics;
import com.welletra.tarabanyafree.utils.UISystem;
import com.welletra.tarabanyafree.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.welletra.engine2d.GLSurfaceView;
import org.welletra.engine2d.Game;
import org.welletra.engine2d.GameObject.ActionType;
import org.welletra.engine2d.MusicGame;
import org.welletra.net.GameClient;
import org.welletra.net.JSONParser;
import org.welletra.net.items.OtherGamesItem;
import org.welletra.net.utils.NetConstants;

public class TarabanyaActivity extends MainActivity {

	/**
	 * Delay in milliseconds that resume passes to Handler.postDelayed before it posts the music
	 * start or the init/record message.
	 */
	public static final int TIME_PAUSE = 300;

	private GLSurfaceView mGLSurfaceView;

	/**
	 * restrictsSystem is still null while the activity is being set up, and in that case every
	 * message code is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogSystem.i(tag, "msg.what = " + msg.what);
			// while paused only messages with codes from 1000 up are handled
			if (restrictsSystem == null || !restrictsSystem.isPause() || msg.what >= 1000) {
				switch (msg.what) {
				// Stops background music and game sound before recording starts, then sets the
				// idle animation for the current mood and restarts the random animation timer.
				case Constants.MSG_RECORD: // start recording
					Music.stop();
					if (mGame != null)
						mGame.stopSound();
					media.startRecord();
					startSpokAnim();
					randomAnimationSystem.startRandomAnimation();
					break;
				case Constants.MSG_INIT: // init game
					// resume posts MSG_INIT only while isFirst is set and clears it right after.
					// The surface is made visible before the game renderer is attached to it.
					mGame = new Game();
					mGame.setSurfaceView(mGLSurfaceView);
					mGame.bootstrap(getInstance());
					mGLSurfaceView.setVisibility(View.VISIBLE);
					mGLSurfaceView.setRenderer(mGame.getRenderer());
					break;
				case Constants.MSG_PLAY_SOUND: // play sound
					Bundle data = msg.getData();
					Music.play(MainActivity.getActivity(),
							data.getInt("sound"));
					break;
				case Constants.MSG_SPEAK: // speak
					uiSystem.calculateDrops();
					mGame.setState(ActionType.SPEAK, false);
					break;
				case Constants.MSG_ANIMATIONPLAY: // random animation
					playRandomAnimation();
					uiSystem.calculateDrops();
					break;
				case Constants.MSG_ANIMATION: // listen
					if (mGame != null)
						mGame.setState(ActionType.LISTEN, false);
					break;
				case Constants.MSG_REC_BUTTON: // start idle animation
					startSpokAnim();
					condition.setImageCondition();
					if (mGame != null)
						mGame.stopSound();
					Music.stop();
					media.startRecord();
					break;
				case Constants.MSG_PLAYBACK: // communication condition
					// arg1 feeds both the communication mood and achievement counter 1, and then
					// the message itself goes to Media, together with this handler, for playback.
					condition.updateCommunicationCondition(msg.arg1);
					achievements.increaseCounter(1, msg.arg1);
					media.initPlayback(msg, handler);
					break;
				case Constants.MSG_SHOW_KAPLI: // start drops animation
					uiSystem.setTypeDrops(1);
					uiSystem.setVisibilityDrops(View.VISIBLE);
					// Vibrates for 150 ms as the drops appear.
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(150);
					break;
				case Constants.MSG_CONDITION_INVALIDATE: // change condition image
					uiSystem.changeBtnConditionImage(condition
							.getCurrentMoodImage());
					break;
				case Constants.MSG_MUSIC: // start music game
					// Starts the dance animation as a click and resets the music score.
					// isStartMusic tells resume and the back key that a round is running.
					buttonAnimation(ActionType.TANEC_START, true);
					MusicGame.setScore();
					MusicGame.isStartMusic = true;
					break;
				case Constants.MSG_FINISH_MUSIC_GAME: // finish music game
					restrictsSystem.setStartGame(false);
					MusicGame.finish(false);

					// A new level is checked only when the score beats the stored best. The
					// threshold is (l + 1) * (l / 2) in integer math, where l is half the note
					// count unless the count is 10. COUNT 6 gives l = 3 and 4 * 1 = 4, COUNT 8
					// gives 5 * 2 = 10, and COUNT 10 gives l = 10 and 11 * 5 = 55.
					int score = msg.getData().getInt("score");
					boolean isBest = false, isNewLevel = false;
					if (score > getSharedSystem().getBest_score()) {
						getSharedSystem().setBest_score(score);
						isBest = true;
						int l;
						if (MusicGame.COUNT != 10)
							l = (MusicGame.COUNT / 2);
						else
							l = MusicGame.COUNT;

						if (score >= ((l + 1) * (l / 2))) {
							isNewLevel = true;
						}
					}

					// A new best raises entertainment by 25, and any other finished round raises
					// it by 10.
					if (isBest) {
						condition
								.increaseCondition(
										Condition.ConditionType.TYPE_CONDITION_ENTERTAINMENT,
										25);
					} else {
						condition
								.increaseCondition(
										Condition.ConditionType.TYPE_CONDITION_ENTERTAINMENT,
										10);
					}
					// Restores the normal screen: best score text, idle animation, mood image,
					// music layout hidden and background button shown for the stored position.
					uiSystem.setTextMusicScore(""
							+ getSharedSystem().getBest_score());
					startSpokAnim();
					condition.setImageCondition();
					uiSystem.setVisibilityMusicLayout(View.GONE,
							View.VISIBLE);
					uiSystem.setVisibleBtnFon(getSharedSystem().getPosition());

					// The Score fragment receives the raw score and both flags.
					Bundle bundle = new Bundle();
					bundle.putInt("score", score);
					bundle.putBoolean("best", isBest);
					bundle.putBoolean("new_level", isNewLevel);
					openActivity(FragmentEnum.Score, bundle, true, false);
					break;
				case Constants.MSG_SET_SCORE: // set music score text
					String score_text = msg.getData().getString("score");
					uiSystem.setTextMusicScore(score_text);
					break;
				case Constants.MSG_FINISH_LOAD_TEXTURE: // drawing enabled
					hideSplash();
					// Posting MSG_RECORD here starts listening as soon as the textures are loaded.
					this
							.sendEmptyMessage(Constants.MSG_RECORD);
					// Counts loads toward the rate prompt. A value of -1 turns counting off, and
					// counting stops at COUNT_RATE; from then on the back key shows the Rate
					// fragment instead of Exit.
					int count = getSharedSystem().getRate();
					if (count < Constants.COUNT_RATE && count != -1) {
						count++;
						getSharedSystem().setRate(count);
					}
					break;
				case NetConstants.MSG_OTHER_GAMES_SUCCESS: // other games response
					hideSplash();
					String responce = (String) msg.obj;
					// The response is cached so that a later offline request in getOtherGames can
					// reuse it.
					getSharedSystem().setOther_games(responce);
					openOtherGames();
					break;
				case NetConstants.MSG_OTHER_GAMES_FAIL: // hide splash
					hideSplash();
					break;
				}
			}
		}
	};

	/**
	 * Helper systems created in initInterface; methods below use them without null checks.
	 */
	private RestrictsSystem restrictsSystem;
	private RandomAnimationSystem randomAnimationSystem;
	private Condition condition;
	private Achievements achievements;
	private Game mGame;
	private Media media;
	private AdsView adsView;

	/**
	 * Static so getSharedSystem works without an instance; it stays null until initInterface runs.
	 */
	private static SharedSystem sharedSystem;
	private UISystem uiSystem;

	/**
	 * When online, it shows the splash and requests the list asynchronously; the result arrives as
	 * MSG_OTHER_GAMES_SUCCESS or MSG_OTHER_GAMES_FAIL, and both hide the splash. When offline, it
	 * opens the cached response only if one is stored and not empty; otherwise it shows an error
	 * toast.
	 */
	public void getOtherGames() {
		if (isOnline()) {
			showSplash(false);
			GameClient.getInstance().getOtherGames(getHandler(),
					getMap("other_games"));
		} else {
			if (getSharedSystem().getOther_games() != null
					&& !getSharedSystem().getOther_games().equalsIgnoreCase(""))
				openOtherGames();
			else
				Toast.makeText(this, getString(R.string.error_msg_internet_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only "other_games" adds a locale, "ru" or "en" chosen by Utils.isRussia; any other type
	 * gives an empty map.
	 */
	public static HashMap<String, String> getMap(String type_query) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (type_query.equals("other_games")) {
			String locale = Utils.isRussia() ? "ru" : "en";
			map.put("locale", locale);
		}
		return map;
	}

	/**
	 * Parses the cached response, so SharedSystem must hold it before this is called.
	 */
	public void openOtherGames() {
		ArrayList<OtherGamesItem> otherGames = JSONParser
				.getOtherGames(getSharedSystem().getOther_games());
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", otherGames);
		openActivity(FragmentEnum.OtherGames, bundle, true, false);
	}

	/**
	 * Picks one of three animations for the mood, or one of four in the normal mood, where i is
	 * drawn again from 0..3. Each goes through buttonAnimation with isClick false, so nothing
	 * plays when canGoFunction refuses.
	 */
	private void playRandomAnimation() {
		LogSystem.i(tag, "playRandomAnimation");
		Random rand = new Random();
		int i = rand.nextInt(3);
		switch (condition.getCommonMood()) {
		case CONDITION_VERY_HAPPY:
			switch (i) {
			case 0:
				buttonAnimation(ActionType.VERY_HAPPY_LYA, false);
				break;
			case 1:
				buttonAnimation(ActionType.VERY_HAPPY_NOS, false);
				break;
			case 2:
				buttonAnimation(ActionType.VERY_HAPPY_VERT, false);
				break;
			}
			break;
		case CONDITION_HAPPY:
			switch (i) {
			case 0:
				buttonAnimation(ActionType.HAPPY_GOLOVA, false);
				break;
			case 1:
				buttonAnimation(ActionType.HAPPY_KAC, false);
				break;
			case 2:
				buttonAnimation(ActionType.HAPPY_MAX, false);
				break;
			}
			break;
		case CONDITION_NORMAL:
			i = rand.nextInt(4);
			switch (i) {
			case 0:
				buttonAnimation(ActionType.GOLOVA, false);
				break;
			case 1:
				buttonAnimation(ActionType.TOP, false);
				break;
			case 2:
				buttonAnimation(ActionType.ROT, false);
				break;
			case 3:
				buttonAnimation(ActionType.YXO, false);
				break;
			}
			break;
		case CONDITION_SADLY:
			switch (i) {
			case 0:
				buttonAnimation(ActionType.SADLY_CHE, false);
				break;
			case 1:
				buttonAnimation(ActionType.SADLY_NOGA, false);
				break;
			case 2:
				buttonAnimation(ActionType.SADLY_ZEV, false);
				break;
			}
			break;
		case CONDITION_VERY_SADLY:
			switch (i) {
			case 0:
				buttonAnimation(ActionType.VERY_SADLY_GLAZA, false);
				break;
			case 1:
				buttonAnimation(ActionType.VERY_EST_HOCHY, false);
				break;
			case 2:
				buttonAnimation(ActionType.VERY_SADLY_VZDOX, false);
				break;
			}
			break;
		}
	}

	public Condition getCondition() {
		return condition;
	}

	/**
	 * Does nothing until the Game exists; after that it calls achievements.view and sets the idle
	 * state that matches the common mood.
	 */
	private void startSpokAnim() {
		if (mGame != null) {
			achievements.view();

			switch (condition.getCommonMood()) {
			case CONDITION_VERY_HAPPY:
				mGame.setState(ActionType.IDLE_VERY_HAPPY, false);
				break;
			case CONDITION_HAPPY:
				mGame.setState(ActionType.IDLE_HAPPY, false);
				break;
			case CONDITION_NORMAL:
				mGame.setState(ActionType.IDLE_NORMAL, false);
				break;
			case CONDITION_SADLY:
				mGame.setState(ActionType.IDLE_SADLY, false);
				break;
			case CONDITION_VERY_SADLY:
				mGame.setState(ActionType.IDLE_VERY_SADLY, false);
				break;
			}
		}
	}

	/**
	 * Supplies the log tag and the layout id that the base activity uses.
	 */
	@Override
	protected void setAttr() {
		setLogTag(TarabanyaActivity.class.getSimpleName());
		setContentLayoutId(R.layout.main);
	}

	/**
	 * Zones scale with integer math. On a 720 x 1280 view, the body zone x range 161..311 becomes
	 * 241..466 and its y range 362..487 becomes 579..779. Only move and up events act, and true is
	 * returned for every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogSystem.i(tag, "onTouchEvent");
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		int xMon = mGLSurfaceView.getWidth();
		int yMon = mGLSurfaceView.getHeight();
		// touch zones are given for a 480x800 screen and scaled to the view
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Each move event inside this zone that passes the checks plays SMEX and adds 5
			// entertainment.
			if (!restrictsSystem.isOffense() && canGoFunction()) {
				if (x > ((xMon * 173) / 480) && x < ((xMon * 307) / 480)
						&& y > ((yMon * 521) / 800) && y < ((yMon * 620) / 800)) {
					media.stopRecord();
					buttonAnimation(ActionType.SMEX, true);
					condition
							.increaseCondition(
									Condition.ConditionType.TYPE_CONDITION_ENTERTAINMENT,
									5);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!restrictsSystem.isOffense() && canGoFunction()) {

				// Releasing outside the body zone resets the click count, so only consecutive body
				// hits lead to offense.
				if (x <= ((xMon * 161) / 480)
						|| x >= ((xMon * 311) / 480)
						|| y <= ((yMon * 362) / 800) || y >= ((yMon * 487) / 800)) {
					restrictsSystem.clearCountClick();
				}

				if (x > ((xMon * 215) / 480) && x < ((xMon * 270) / 480)
						&& y > ((yMon * 315) / 800) && y < ((yMon * 350) / 800)) {
					media.stopRecord();
					buttonAnimation(ActionType.GLAZA, true);
				}

				if (x > ((xMon * 161) / 480) && x < ((xMon * 311) / 480)
						&& y > ((yMon * 362) / 800) && y < ((yMon * 487) / 800)) {
					// The count is raised first so that isOffense sees this hit. When offense
					// starts, achievement counter 4 rises, OBIDA plays and the offense layout
					// replaces the background button; otherwise the hit costs 15 entertainment.
					restrictsSystem.increaseCountClick();
					media.stopRecord();

					if (restrictsSystem.isOffense()) {
						achievements.increaseCounter(4, 1);
						buttonAnimation(ActionType.OBIDA, false);
						uiSystem.setVisibleBtnFon(-1);
						uiSystem.setVisibilityOffenceLayout(View.VISIBLE,
								View.GONE);
					} else {
						buttonAnimation(ActionType.YDAR, true);
						condition
								.decreaseCondition(
										Condition.ConditionType.TYPE_CONDITION_ENTERTAINMENT,
										15);
					}
				}

				// The ear and leg zones only play their animations and change no mood.
				if (x > ((xMon * 322) / 480) && x < ((xMon * 407) / 480)
						&& y > ((yMon * 150) / 800) && y < ((yMon * 232) / 800)) {
					media.stopRecord();
					buttonAnimation(ActionType.YXO_R, true);
				}

				if (x > ((xMon * 74) / 480) && x < ((xMon * 172) / 480)
						&& y > ((yMon * 148) / 800) && y < ((yMon * 233) / 800)) {
					media.stopRecord();
					buttonAnimation(ActionType.YXO_L, true);
				}

				if (x > ((xMon * 122) / 480) && x < ((xMon * 228) / 480)
						&& y > ((yMon * 620) / 800) && y < ((yMon * 700) / 800)) {
					media.stopRecord();
					buttonAnimation(ActionType.NOGA_R, true);
				}

				if (x > ((xMon * 258) / 480) && x < ((xMon * 350) / 480)
						&& y > ((yMon * 620) / 800) && y < ((yMon * 700) / 800)) {
					media.stopRecord();
					buttonAnimation(ActionType.NOGA_L, true);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Restores the note count and the three mood values, then lets the mood change by the days
	 * since the stored date. Any failure, such as a null date making equals throw or a part that
	 * will not parse, is caught, and saveDate then stores today's date.
	 */
	private void loadDate() {
		MusicGame.COUNT = getSharedSystem().getMusic_count();
		condition.setConditionFood(getSharedSystem().getCondition_food());
		condition
				.setConditionCommunication(getSharedSystem().getCondition_comm());
		condition
				.setConditionEntertainment(getSharedSystem().getCondition_enter());

		// The pattern has a two-digit year, so years is the difference between those two digits.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
		String today = format.format(new Date());
		String savedDate = getSharedSystem().getDate();
		try {
			if (!savedDate.equals(today)) {
				String[] todayParts = today.split("\\.");
				String[] savedParts = savedDate.split("\\.");
				int todayDay = Integer.parseInt(todayParts[0]);
				int savedDay = Integer.parseInt(savedParts[0]);

				// Saved 28.01.24 and read 03.02.24 gives months = 1, years = 0 and
				// days = 3 - 28 + 30 = 5.
				int months = Integer.parseInt(todayParts[1]) - Integer.parseInt(savedParts[1]);
				int years = Integer.parseInt(todayParts[2]) - Integer.parseInt(savedParts[2]);

				// approximate number of days since the last save
				int days = todayDay - savedDay + months * 30 + years * 365;

				condition.calculateConditions(days);
			}
		} catch (Exception e) {
			saveDate();
		}
	}

	/**
	 * Writes the three mood values, today's date and the note count, commits them with save, then
	 * saves achievements. Because the date is rewritten on every save, loadDate measures from the
	 * last save, not from the last launch.
	 */
	public void saveDate() {
		LogSystem.e(tag, "=== saveDate");
		getSharedSystem().setCondition_food(condition.getConditionFood());
		getSharedSystem().setCondition_comm(
				condition.getConditionCommunication());
		getSharedSystem().setCondition_enter(
				condition.getConditionEntertainment());

		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
		String s = format.format(new Date());
		getSharedSystem().setDate(s);
		getSharedSystem().setMusic_count(MusicGame.COUNT);
		getSharedSystem().save();
		achievements.saveDate();
	}

	public UISystem getUiSystem() {
		return uiSystem;
	}
	

	/**
	 * Runs pauseApp and then asks for a garbage collection.
	 */
	@Override
	protected void pause() {
		super.pause();
		pauseApp();
		System.gc();
	}

	@Override
	public void pauseApp() {
		LogSystem.i(tag, "pauseApp");
		if (mGame != null)
			mGame.stopSound();
		Music.pause();
		saveDate();
		uiSystem.setTypeDrops(0);
		uiSystem.calculateDrops();
		restrictsSystem.setPause(true);
		restrictsSystem.setClick(false);
		randomAnimationSystem.stopRandomAnimation();
		media.pause();
		if (adsView != null)
			adsView.pause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogSystem.i(tag, "onStart()");
		loadDate();
		showSplash(true);
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
		}

		if (mGame != null) {
			mGame.reset();
			mGame.onResume(this, false);
		}

		media.start(handler);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGame != null) {
			mGame.onSurfaceLost();
			mGame.onPause();

			mGLSurfaceView.onPause();
			mGame.getRenderer().onPause();
		}
		hideSplash();
		Music.stop();
		restrictsSystem.setStartGame(false);
		System.gc();
		media.stop();
		LogSystem.i(tag, "onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogSystem.i(tag, "onDestroy()");
		if (mGame != null)
			mGame.stop();
		if (adsView != null)
			adsView.destroy();
	}
	
	@Override
	protected void updateUI() {
		super.updateUI();
		resume();
	}

	@Override
	protected void resume() {
		loadDate();
		restrictsSystem.setPause(false);
		if (mGame != null && mGame.isPaused()) {
			mGame.onResume(this, true);
		}
		uiSystem.setVisibilityBtnSorry(View.GONE);
		uiSystem.setVisibleBtnFon(getSharedSystem().getPosition());

		uiSystem.setEnabledImage(true);
		restrictsSystem.clearCountClick();
		if (restrictsSystem.isStartGame()) {
			LogSystem.e(tag, "isStartGame");
			uiSystem.setVisibleBtnFon(-1);
			uiSystem.setVisibilityMusicLayout(View.VISIBLE, View.GONE);
			if (!MusicGame.isStartMusic) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(Constants.MSG_MUSIC);
					}
				}, TIME_PAUSE);
			} else {
				Music.play();
			}
		} else {
			uiSystem.setTextMusicScore("" + getSharedSystem().getBest_score());
			uiSystem.setVisibilityMusicLayout(View.GONE, View.VISIBLE);
			uiSystem.setVisibleBtnFon(getSharedSystem().getPosition());
			MusicGame.isStartMusic = false;
			MusicGame.getInstance().setCreateObject(false);
			condition.setImageCondition();
			LogSystem.e(tag, "!isStartGame");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The first resume creates the game through code 15. isFirst is cleared here,
					// so every later resume goes straight to recording through code 2. Paused
					// meanwhile, code 15 would be dropped, so isFirst waits for the next resume.
					if (restrictsSystem.isFirst() && !restrictsSystem.isPause()) {
						handler.sendEmptyMessage(Constants.MSG_INIT);
						LogSystem.e(tag, "MSG_INIT");
						restrictsSystem.setFirst(false);
					} else {
						LogSystem.e(tag, "MSG_RECORD");
						handler.sendEmptyMessage(Constants.MSG_RECORD);
					}
				}
			}, TIME_PAUSE);
		}

		// The ad view is shown and resumed only when online.
		if (isOnline()) {
			adsView.setVisibility(View.VISIBLE);
			adsView.resume();
		} else {
			adsView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initInterface() {
		super.initInterface();

		sharedSystem = new SharedSystem();

		Constants.cacheDir = new File(getFilesDir().getAbsolutePath()
				+ "/tarabanya");
		Constants.cacheDir.mkdir();

		randomAnimationSystem = new RandomAnimationSystem(); 
		achievements = new Achievements();
		media = new Media();
		restrictsSystem = new RestrictsSystem();
		condition = new Condition(getSharedSystem().getCondition_comm(),
				getSharedSystem().getCondition_enter(), getSharedSystem()
						.getCondition_food());
		uiSystem = new UISystem(this, this);
		loadDate();
		showSplash(true);

		mGLSurfaceView = (GLSurfaceView) this.findViewById(R.id.glsurfaceview);
		mGLSurfaceView.setEGLConfigChooser(false);

		adsView = (AdsView) findViewById(R.id.adsView);
		adsView.addAds(this, false);

		// The store name is read from array_buy_who by the ordinal of the current market, so that
		// array needs an entry for each market value.
		Statistics.trackSend("cat_statistic", "action_download",
				getResources().getStringArray(R.array.array_buy_who)[Constants.typeMarket
						.ordinal()], 0L);
	}

	/**
	 * Opens the paid-version link only when online; otherwise it shows the connection error toast.
	 */
	public void downaloadFullVersion() {
		if (getInstance().isOnline()) {
			openUrl();
		} else {
			Toast.makeText(this, getString(R.string.error_msg_internet_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each link is taken from array_paid by a market ordinal, and when Utils.openUrl returns false
	 * the next link is tried.
	 */
	public void openUrl() {
		String[] array_other_link = ResValuesHelper
				.getStringArray(R.array.array_paid);

		Statistics.trackSend("cat_purchase", "action_click_paid",
				getResources().getStringArray(R.array.array_buy_who)[Constants.typeMarket
						.ordinal()], 0L);

		// fall back to Google Play, then to the generic link
		if (!Utils
				.openUrl(array_other_link[Constants.typeMarket.ordinal()])) {
			if (!Utils
					.openUrl(array_other_link[NetConstants.TypeMarket.GooglePlay.ordinal()]))
				Utils
						.openUrl(array_other_link[NetConstants.TypeMarket.Other
								.ordinal()]);
		}
	}

	/**
	 * Casts the base class's current activity, so it is valid only while that activity is a
	 * TarabanyaActivity.
	 */
	public static TarabanyaActivity getInstance() {
		return (TarabanyaActivity) SPActivity.getActivity();
	}

	public Game getGame() {
		return mGame;
	}

	public RestrictsSystem getRestrictsSystem() {
		return restrictsSystem;
	}

	/**
	 * Runs only when canGoFunction allows it; METLA also raises achievement counter 0. Recording
	 * stops before the new Game state is set.
	 */
	public void buttonAnimation(ActionType idAnim, boolean isClick) {
		LogSystem.i(tag, "buttonAnimation(idAnim = " + idAnim + ")");
		if (canGoFunction()) {
			switch (idAnim) {
			case METLA:
				achievements.increaseCounter(0, 1);
				break;
			}
			media.stopRecord();
			mGame.setState(idAnim, isClick);
		}
	}

	/**
	 * True only when no playback is running, media reports recording and no click is in progress.
	 * Touches, menu, feeding and play buttons and buttonAnimation all check it.
	 */
	public boolean canGoFunction() {
		boolean b1 = !Playback.isPlay;
		boolean b2 = media.isRec();
		boolean b3 = !restrictsSystem.isClick();
		LogSystem.e(getLogTag(), "canGoFunction: b1 = " + b1 + ", b2 = " + b2
				+ ", b3 = " + b3);
		return b1 && b2 && b3;
	}

	public static SharedSystem getSharedSystem() {
		return sharedSystem;
	}

	public Handler getHandler() {
		return handler;
	}

	public int getBackground() {
		return getSharedSystem().getPosition();
	}

	/**
	 * Refreshes the game background if the Game exists and persists the new position at once
	 * through saveDate.
	 */
	public void setBackground(int position) {
		Statistics.trackSend("cat_statistic", "action_background", "" + position, 0L);
		getSharedSystem().setPosition(position);
		if (mGame != null)
			mGame.setBackground();
		saveDate();
	}

	/**
	 * Sets the music-round flag, which resume reads to show the music layout and post MSG_MUSIC.
	 */
	public void setMusic() {
		mGame.setMusic();
		restrictsSystem.setStartGame(true);
	}

	public int getBestScore() {
		return getSharedSystem().getBest_score();
	}

	public int getLP() {
		return getSharedSystem().getSettings_lp();
	}

	/**
	 * Clamps to 0..100: -5 is stored as 0 and 140 as 100.
	 */
	public void setLP(int lp) {
		if (lp < 0)
			lp = 0;
		if (lp > 100)
			lp = 100;
		getSharedSystem().setSettings_lp(lp);
	}

	/**
	 * Checks fragments in a fixed order and pops the first visible one through its own
	 * popFragment. A visible splash takes the back press without doing anything. Returns false
	 * only when none matched and the base popFragment(null) also returns false.
	 */
	public boolean popFragment() {

		boolean isPop = false;
		SPFragment fragment = (SPFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						FragmentEnum.Menu.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((MenuFragment) fragment).popFragment();
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Splashscreen.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Achieve.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((AchieveFragment) fragment).popFragment();
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.GetAchieve.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((GetAchieveFragment) fragment).popFragment();
		}

		if (isPop)
			return true;
		

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Gallery.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((GalleryFragment) fragment).popFragment(false);
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Condition.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((ConditionFragment) fragment).popFragment();
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Settings.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((SettingsFragment) fragment).popFragment();
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Description.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((DescriptionFragment) fragment).popFragment();
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Score.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((ScoreFragment) fragment).popFragment();
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.OtherGames.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((OtherGamesFragment) fragment).popFragment();
		}

		if (isPop)
			return true;

		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Rate.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((RateFragment) fragment).popFragment();
		}

		if (isPop)
			return true;
		
		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Exit.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((ExitFragment) fragment).popFragment();
		}
		
		if (isPop)
			return true;
		
		
		fragment = (SPFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Pay.getStageId());
		if (fragment != null && fragment.isVisible()) {
			isPop = true;
			((PayFragment) fragment).popFragment();
		}
		
		if (isPop)
			return true;
		
		isPop = popFragment(null);
		
		return isPop;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isReturn = popFragment();
			if (!isReturn) {
				if (MusicGame.isStartMusic)
					MusicGame.finish(true);
				else if (getSplashFragment() == null) {

					int count = getSharedSystem().getRate();
					if (count == -1 || count < Constants.COUNT_RATE) {
						openActivity(FragmentEnum.Exit, null, true, false);
					} else {
						getSharedSystem().setRate(0);
						getSharedSystem().saveRate();
						openActivity(FragmentEnum.Rate, null, true, false);
					}
				}
			}
			return true;
		default:
			isReturn = super.onKeyDown(keyCode, event);
			break;
		}
		return isReturn;
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.btn_menu:
			if (canGoFunction())
				openActivity(FragmentEnum.Menu, null, true, false);
			break;
		case R.id.btn_condition:
			uiSystem.setEnabledImage(false);
			openActivity(FragmentEnum.Condition, null, true, false);
			break;
		case R.id.btn_carrots:
			// a refused action raises no condition
			if (!canGoFunction())
				break;
			buttonAnimation(ActionType.MORKOVKA, true);
			condition.increaseCondition(
					Condition.ConditionType.TYPE_CONDITION_FOOD, 20);
			break;
		case R.id.btn_butterfly:
			if (!canGoFunction())
				break;
			buttonAnimation(ActionType.BABOCHKA, true);
			condition.increaseCondition(
					Condition.ConditionType.TYPE_CONDITION_ENTERTAINMENT, 5);
			break;
		case R.id.btn_batut:
			if (!canGoFunction())
				break;
			buttonAnimation(ActionType.BATUT, true);
			condition.increaseCondition(
					Condition.ConditionType.TYPE_CONDITION_ENTERTAINMENT, 15);
			break;
		case R.id.btn_background:
			// Only position 0 plays an animation; positions 1 to 6 open Pay, and any other value
			// does nothing.
			int position = getSharedSystem().getPosition();
			switch (position) {
			case 0:
				if (!canGoFunction())
					break;
				buttonAnimation(ActionType.METLA, true);
				condition
						.increaseCondition(
								Condition.ConditionType.TYPE_CONDITION_ENTERTAINMENT,
								10);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				openActivity(FragmentEnum.Pay, null, true, false);
				break;
			}
			break;
		case R.id.btn_music:
			// The music button opens Pay rather than starting a round.
			openActivity(FragmentEnum.Pay, null, true, false);
			break;
		case R.id.btn_sorry:
			// Ends the offense: the click count and click flag are reset, RADOST plays, and the
			// normal layout and background button return.
			restrictsSystem.clearCountClick();
			restrictsSystem.setClick(false);
			buttonAnimation(ActionType.RADOST, true);
			uiSystem.setVisibilityOffenceLayout(View.GONE, View.VISIBLE);
			uiSystem.setVisibleBtnFon(getSharedSystem().getPosition());
			break;
		case R.id.btn_music_1:
			// The four music buttons pass lanes 0 to 3 to MusicGame.hit.
			MusicGame.hit(0);
			break;
		case R.id.btn_music_2:
			MusicGame.hit(1);
			break;
		case R.id.btn_music_3:
			MusicGame.hit(2);
			break;
		case R.id.btn_music_4:
			MusicGame.hit(3);
			break;
		}

	}

	public Achievements getAchievements() {
		return achievements;
	}

}
