/*
 * Drives Achievements inside a Robolectric-built TarabanyaActivity and measures its effect through
 * the support fragment manager's back stack. The first test raises counter 4 to its maximum and
 * expects view() to push exactly one popup. That popup carries the GetAchieve stage id as its tag
 * and the achievement title as its "data" argument. The second test saves with saveDate(), reads
 * the values into a fresh Achievements and expects an already open state not to show the popup
 * again.
 */
package com.welletra.tarabanyafree.utils;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.welletra.tarabanyafree.TarabanyaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    private TarabanyaActivity activity;
    private FragmentManager fm;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TarabanyaActivity.class).create().get();
        fm = activity.getSupportFragmentManager();
    }

    @Test
    public void counterAtMaxOpensGetAchieveOnceWithTitle() {
        Achievements achievements = activity.getAchievements();
        int stack = fm.getBackStackEntryCount();
        // One short of the maximum, so view() must leave the back stack unchanged.
        achievements.increaseCounter(4, achievements.getMax(4) - 1);
        achievements.view();
        assertEquals(stack, fm.getBackStackEntryCount());

        achievements.increaseCounter(4, 1);
        achievements.view();
        // A second view() for the same reached maximum still adds only one back stack entry.
        achievements.view();
        assertEquals(stack + 1, fm.getBackStackEntryCount());
        Fragment popup = fm.findFragmentByTag(FragmentEnum.GetAchieve.getStageId());
        assertEquals(achievements.getTitle(4), popup.getArguments().getString("data"));
    }

    @Test
    public void savedCountersAndStatesAreReadBack() {
        Achievements achievements = activity.getAchievements();
        achievements.increaseCounter(1, 7);
        achievements.increaseCounter(0, achievements.getMax(0));
        achievements.view();
        achievements.saveDate();

        // Built with no arguments, yet it reports the count of 7, so it reads what saveDate()
        // stored.
        Achievements loaded = new Achievements();
        assertEquals(7, loaded.getCount(1));
        assertEquals(State.STATE_CLOSE, loaded.getState()[1].getState());
        assertEquals(State.STATE_OPEN, loaded.getState()[0].getState());
        int stack = fm.getBackStackEntryCount();
        loaded.view();
        assertEquals(stack, fm.getBackStackEntryCount());
    }
}
