package com.welletra.tarabanyafree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.TarabanyaActivity;

/**
 * Achievement counters. Titles, descriptions, maxima and condition bonuses come from
 * res/values/achievements.xml, one entry per achievement. A counter grows through
 * increaseCounter() up to its maximum; view() then unlocks it and shows GetAchieve with its title.
 * Counters and states are kept in the SharedSystem preferences file.
 */
public class Achievements {

	public static final String TAG = Achievements.class.getSimpleName();

	public static final String PREF_KEY_COUNT = "achieve_count_";			// Параметр - счетчик достижения i
	public static final String PREF_KEY_STATE = "achieve_state_";			// Параметр - состояние достижения i

	private String[] titles;
	private String[] descriptions;
	private int[] max;
	private int[] condition_value;
	private int[] count;
	private State[] state;

	/**
	 * Reads the texts and limits from the resources, then the saved counters and states (locked at
	 * 0 when none are saved).
	 */
	public Achievements() {
		titles = ResValuesHelper.getStringArray(R.array.achieve_titles);
		descriptions = ResValuesHelper.getStringArray(R.array.achieve_descriptions);
		max = ResValuesHelper.getResources().getIntArray(R.array.achieve_max);
		condition_value = ResValuesHelper.getResources().getIntArray(R.array.achieve_condition);
		count = new int[titles.length];
		state = new State[titles.length];
		SharedPreferences settings = TarabanyaActivity.getInstance().getSharedPreferences(SharedSystem.PREF_NAME, Context.MODE_PRIVATE);
		for (int i = 0; i < titles.length; i++) {
			count[i] = settings.getInt(PREF_KEY_COUNT + i, 0);
			state[i] = new State(settings.getInt(PREF_KEY_STATE + i, State.STATE_CLOSE));
		}
	}

	/**
	 * Persists every counter and state.
	 */
	public void saveDate() {
		SharedPreferences.Editor editor = TarabanyaActivity.getInstance().getSharedPreferences(SharedSystem.PREF_NAME, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < count.length; i++) {
			editor.putInt(PREF_KEY_COUNT + i, count[i]);
			editor.putInt(PREF_KEY_STATE + i, state[i].getState());
		}
		editor.commit();
	}

	/**
	 * Adds amount to a locked achievement's counter, up to its maximum. Unlocked ones stay as they
	 * are.
	 */
	public void increaseCounter(int index, int amount) {
		if (state[index].getState() == State.STATE_CLOSE) {
			count[index] = Math.min(count[index] + amount, max[index]);
			LogSystem.i(TAG, "increaseCounter(" + index + ") = " + count[index] + "/" + max[index]);
		}
	}

	/**
	 * Unlocks the first locked achievement whose counter reached its maximum and opens GetAchieve
	 * with its title. At most one per call.
	 */
	public void view() {
		for (int i = 0; i < count.length; i++) {
			if (state[i].getState() == State.STATE_CLOSE && count[i] >= max[i]) {
				state[i] = new State(State.STATE_OPEN);
				LogSystem.i(TAG, "view:: unlocked " + i);
				Bundle bundle = new Bundle();
				bundle.putString(Constants.INTENT_DATA, getTitle(i));
				TarabanyaActivity.getInstance().openActivity(FragmentEnum.GetAchieve, bundle, true, false);
				return;
			}
		}
	}

	public State[] getState() {
		return state;
	}

	public String getTitle(int index) {
		return titles[index];
	}

	public String getDescription(int index) {
		return descriptions[index];
	}

	public int getCount(int index) {
		return count[index];
	}

	public int getMax(int index) {
		return max[index];
	}

	public int getConditionValue(int index) {
		return condition_value[index];
	}
}
