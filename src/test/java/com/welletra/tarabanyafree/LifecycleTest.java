/*
 * Checks what the main activity does across lifecycle and screen events. Pause must save
 * conditions and background for the next activity instance. Screen-off and pause must hold the
 * game and release the wake lock, and screen-on with resume must undo both. An early pause while
 * the splash shows must keep the same splash until the level loads. Start must show the ad banner
 * and send analytics hits, and with no network a resume must hide the banner. The Robolectric
 * controller drives the lifecycle, and screen intents are broadcast with the main looper idled so
 * the receiver runs before each check.
 */
package com.welletra.tarabanyafree;

import static com.welletra.tarabanyafree.PetTouchTest.ready;
import static com.welletra.tarabanyafree.PetTouchTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private ActivityController<TarabanyaActivity> controller;

    @After
    public void close() {
        if (controller != null)
            controller.close();
    }

    /**
     * Builds the map for one analytics hit from alternating key and value arguments; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> hit(String... pairs) {
        Map<String, String> hit = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            hit.put(pairs[i], pairs[i + 1]);
        return hit;
    }

    /**
     * Idling the main looper after the broadcast lets the registered receiver run before the test
     * continues.
     */
    private static void screen(Context context, String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pauseSavesStateThatTheNextActivityReads() throws Exception {
        controller = AppTestSupport.startApp();
        ready(controller.get());
        tap(controller.get().findViewById(R.id.btn_carrots));
        // Position 2 is set after the carrot tap so that pause must write both the raised
        // conditions and the new background.
        TarabanyaActivity.getSharedSystem().setPosition(2);
        controller.pause();
        // These values are read after pause, so they are exactly what pause saved and what the
        // next activity must load.
        int food = controller.get().getCondition().getConditionFood();
        int fun = controller.get().getCondition().getConditionEntertainment();
        controller.stop().destroy();

        controller = AppTestSupport.startApp();
        assertEquals(food, TarabanyaActivity.getSharedSystem().getCondition_food());
        assertEquals(fun, TarabanyaActivity.getSharedSystem().getCondition_enter());
        assertEquals(2, controller.get().getBackground());
    }

    @Test
    public void screenOffPausesTheGameAndScreenOnResumesIt() throws Exception {
        controller = AppTestSupport.launch();
        TarabanyaActivity activity = controller.get();
        controller.windowFocusChanged(true);
        // off and on again before message 15 has made the game
        screen(activity, Intent.ACTION_SCREEN_OFF);
        screen(activity, Intent.ACTION_SCREEN_ON);
        AppTestSupport.startApp(controller);

        screen(activity, Intent.ACTION_SCREEN_OFF);
        // Screen-off alone pauses the game, before any activity pause arrives.
        assertTrue(activity.getGame().isPaused());
        // Focus loss, pause, screen-on and then resume with focus must leave the game running and
        // the wake lock held again.
        controller.windowFocusChanged(false).pause();
        screen(activity, Intent.ACTION_SCREEN_ON);
        controller.resume().windowFocusChanged(true);
        assertFalse(activity.getGame().isPaused());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pauseAndResumeHoldTheGameAndTheWakeLock() throws Exception {
        controller = AppTestSupport.startApp();
        TarabanyaActivity activity = controller.get();
        // The wake lock is held while the activity is resumed, released by pause and stop, and
        // taken again on resume.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop();
        assertTrue(activity.getGame().isPaused());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.start().resume();
        assertFalse(activity.getGame().isPaused());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void leavingWhileTheSplashShowsKeepsItUntilTheLevelIsLoaded() throws Exception {
        controller = AppTestSupport.launch();
        // message 15 makes the game; Home while its level loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TarabanyaActivity.TIME_PAUSE));
        // Saving instance state between pause and stop follows the order of leaving with Home; the
        // same splash fragment instance must be there on return.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Object splash = controller.get().getSplashFragment();
        controller.start().resume();
        assertSame(splash, controller.get().getSplashFragment());
        AppTestSupport.startApp(controller); // splash gone, recording on
        // An IDLE_ clip after startApp shows the level finished loading and normal play began.
        assertTrue(AppTestSupport.petAction().name().startsWith("IDLE_"));
    }

    @Test
    public void pausedBeforeTheGameIsMadeMakesItOnReturn() throws Exception {
        controller = AppTestSupport.launch();
        // paused before message 15: the return makes the game and hides the splash
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TarabanyaActivity.TIME_PAUSE));
        controller.resume();
        AppTestSupport.startApp(controller);
    }

    @Test
    public void startShowsBannerOnlineSendsHitsAndHidesBannerOffline() throws Exception {
        // The list returned by getHits is cleared here and read again after start, so only hits
        // sent by this start are matched.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(null).getHits();
        hits.clear();
        controller = AppTestSupport.startApp();
        TarabanyaActivity activity = controller.get();
        View ads = activity.findViewById(R.id.adsView);
        assertEquals(View.VISIBLE, ads.getVisibility());

        assertTrue(hits.toString(), hits.contains(hit(HitBuilders.KEY_HIT_TYPE, "screenview",
                Tracker.KEY_SCREEN_NAME, "TarabanyaActivity")));
        assertTrue(hits.toString(), hits.contains(hit(HitBuilders.KEY_HIT_TYPE, "event", HitBuilders.KEY_CATEGORY,
                "cat_statistic", HitBuilders.KEY_ACTION, "action_download", HitBuilders.KEY_LABEL, "Other", "value", "0")));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a pause and resume must hide the banner that start showed.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(View.GONE, ads.getVisibility());
    }
}
