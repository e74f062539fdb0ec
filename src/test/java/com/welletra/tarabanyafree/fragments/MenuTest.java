/*
 * Holds the helpers the fragment tests import: tap sends a touch press and release, settle runs
 * the main looper 1500 ms ahead, shown looks up a page by its stage tag, choose opens the menu and
 * picks an entry, and back sends the back key. The test goes through every menu entry: continue,
 * three pages that back closes again, sharing with its chooser intent, and other games while
 * offline.
 */
package com.welletra.tarabanyafree.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.welletra.tarabanyafree.AppTestSupport;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.FragmentEnum;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The menu: each entry closes it, then (50 ms after the close animation) reaches its screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** A press and release, as the touch-driven buttons expect. */
    static void tap(View v) {
        // x 1 lands inside any button wider than one pixel.
        tap(v, 1);
    }

    static void tap(View v, float x) {
        // Both events use time 0 and y 1; only x varies, so a seek bar can be tapped at either
        // end.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Runs the close animations and the delayed actions (the slowest close ends at 950 ms). */
    static void settle() {
        // 1500 ms covers the 950 ms close plus the 50 ms delay, with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    static boolean shown(TarabanyaActivity activity, FragmentEnum page) {
        SPFragment f = (SPFragment) activity.getSupportFragmentManager().findFragmentByTag(page.getStageId());
        // A page that is found by its tag but hidden counts as not shown.
        return f != null && f.isVisible();
    }

    static void choose(TarabanyaActivity activity, int entry, boolean touch) {
        tap(activity.findViewById(R.id.btn_menu));
        assertTrue(shown(activity, FragmentEnum.Menu));
        View view = activity.findViewById(entry);
        // The caller chooses: below, the image entries are reached by touch and the buttons by
        // performClick.
        if (touch)
            tap(view);
        else
            view.performClick();
        settle();
        assertFalse(shown(activity, FragmentEnum.Menu));
    }

    static void back(TarabanyaActivity activity) {
        // Calls onKeyDown directly instead of dispatching the key, then settles so any close
        // animation and delayed action have run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @After
    public void tearDown() {
        AppTestSupport.closeLast();
    }

    @Test
    public void eachEntryReachesItsTarget() throws Exception {
        TarabanyaActivity activity = AppTestSupport.startApp().get();

        choose(activity, R.id.btn_dialog_main_continue, false);
        // Continue only closes the menu and pushes no page.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        int[] entries = { R.id.btn_dialog_main_achieve, R.id.btn_dialog_main_settings, R.id.btn_dialog_main_choose_bg };
        FragmentEnum[] targets = { FragmentEnum.Achieve, FragmentEnum.Settings, FragmentEnum.Gallery };
        for (int i = 0; i < entries.length; i++) {
            choose(activity, entries[i], false);
            assertTrue(targets[i].name(), shown(activity, targets[i]));
            back(activity);
            // Each page is left with back, so the next round starts with an empty back stack.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }

        // sharing: a chooser around ACTION_SEND with this app's store link
        choose(activity, R.id.img_dialog_main_sharing, true);
        // getNextStartedActivity takes the returned intent off the shadow's queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String[] links = activity.getResources().getStringArray(R.array.array_rate);
        // The shared text ends with the last entry of array_rate.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(links[links.length - 1]));

        // other games: offline with no cache getOtherGames answers with the internet-error toast
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        choose(activity, R.id.img_dialog_main_other_games, true);
        assertEquals(activity.getString(R.string.error_msg_internet_error), ShadowToast.getTextOfLatestToast());
    }
}
