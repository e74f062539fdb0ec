package org.welletra.engine2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welletra.tarabanyafree.TarabanyaActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // The pet's sprite in the object tree, null until the level is loaded
    private static SpriteComponent petSprite() {
        GameObjectManager manager = BaseObject.sSystemRegistry.gameObjectManager;
        if (manager == null) {
            return null;
        }
        synchronized (manager) {
            for (BaseObject object : manager.mObjects) {
                SpriteComponent sprite = null;
                boolean pet = false;
                synchronized (object) {
                    for (BaseObject component : ((GameObject) object).mObjects) {
                        pet |= component instanceof PlayerAnimationComponent;
                        if (component instanceof SpriteComponent) {
                            sprite = (SpriteComponent) component;
                        }
                    }
                }
                if (pet) {
                    return sprite;
                }
            }
        }
        return null;
    }

    @Test
    public void levelLoadsAfterMessage15AndThePetPlaysTheStateItIsGiven() throws Exception {
        ActivityController<TarabanyaActivity> controller =
                Robolectric.buildActivity(TarabanyaActivity.class).setup();
        TarabanyaActivity activity = controller.get();
        assertEquals(0, TarabanyaActivity.getSharedSystem().getRate());

        // resume() sends message 15 after TIME_PAUSE
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TarabanyaActivity.TIME_PAUSE));
        assertNotNull(activity.getGame());
        waitUntil(() -> petSprite() != null);
        // message 14 (resources loaded) counts a launch towards the rate screen
        waitUntil(() -> TarabanyaActivity.getSharedSystem().getRate() == 1);
        // message 2, queued by 14, sets the idle state first
        shadowOf(Looper.getMainLooper()).idle();

        final SpriteComponent pet = petSprite();
        // a tap's action holds the click, so the random animations (a real timer) keep off it
        activity.buttonAnimation(GameObject.ActionType.BATUT, true);
        waitUntil(() -> pet.mCurrentClip == GameObject.ActionType.BATUT.ordinal());
        // a one-shot action ends in an idle clip
        waitUntil(() -> pet.mCurrentClip <= GameObject.ActionType.IDLE_HAPPY.ordinal());

        controller.pause().stop().destroy();
    }
}
