package com.welletra.tarabanyafree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welletra.tarabanyafree.media.Record;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.welletra.engine2d.BaseObject;
import org.welletra.engine2d.GameObject;
import org.welletra.engine2d.ObjectRegistry;

/** Starts the app as Android does and waits, under Robolectric, for what the game threads do. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static ActivityController<TarabanyaActivity> last;

    /** Creates, starts and resumes TarabanyaActivity: the splash is shown, the game not yet made. */
    public static ActivityController<TarabanyaActivity> launch() {
        ActivityController<TarabanyaActivity> controller =
                Robolectric.buildActivity(TarabanyaActivity.class).setup();
        last = controller;
        assertNotNull("splash shown", controller.get().getSplashFragment());
        return controller;
    }

    /** Closes the activity launched last; call it after each test, or its threads go on recording. */
    public static void closeLast() {
        if (last != null && !last.get().isDestroyed()) {
            last.close();
        }
        last = null;
    }

    /** Launches TarabanyaActivity through message 15 (game created) and 14 (level loaded, splash gone). */
    public static ActivityController<TarabanyaActivity> startApp() throws Exception {
        return startApp(launch());
    }

    /** Runs a launched activity through messages 15 and 14 until the splash is gone and recording runs. */
    public static ActivityController<TarabanyaActivity> startApp(
            ActivityController<TarabanyaActivity> controller) throws Exception {
        final TarabanyaActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TarabanyaActivity.TIME_PAUSE));
        assertNotNull(activity.getGame());
        waitUntil(() -> activity.getSplashFragment() == null
                && activity.getSupportFragmentManager().getBackStackEntryCount() == 0
                && isRecording(activity));
        return controller;
    }

    /** Whether the Record thread listens (message 2 ran Media.startRecord()). */
    public static boolean isRecording(TarabanyaActivity activity) {
        Record record = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "media"), "rec");
        return record != null && record.isStartRecord;
    }

    /** The pet's (the engine player's) current action; null before the level is loaded. */
    public static GameObject.ActionType petAction() {
        ObjectRegistry registry = ReflectionHelpers.getStaticField(BaseObject.class, "sSystemRegistry");
        GameObject player = registry.gameObjectManager == null ? null : registry.gameObjectManager.getPlayer();
        return player == null ? null : player.getCurrentAction();
    }
}
