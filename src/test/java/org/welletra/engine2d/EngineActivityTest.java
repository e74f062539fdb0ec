package org.welletra.engine2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.welletra.tarabanyafree.AppTestSupport;
import com.welletra.tarabanyafree.TarabanyaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    // The pet's component of this type in the object tree, null until the level is loaded
    @SuppressWarnings("unchecked")
    private static <T> T pet(Class<T> type) {
        GameObjectManager manager = BaseObject.sSystemRegistry.gameObjectManager;
        if (manager == null) {
            return null;
        }
        synchronized (manager) {
            for (BaseObject object : manager.mObjects) {
                T found = null;
                boolean pet = false;
                synchronized (object) {
                    for (BaseObject component : ((GameObject) object).mObjects) {
                        pet |= component instanceof PlayerAnimationComponent;
                        if (type.isInstance(component)) {
                            found = (T) component;
                        }
                    }
                }
                if (pet) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void levelLoadsAfterMessage15AndThePetPlaysTheStateItIsGiven() throws Exception {
        ActivityController<TarabanyaActivity> controller = AppTestSupport.launch();
        TarabanyaActivity activity = controller.get();
        assertEquals(0, TarabanyaActivity.getSharedSystem().getRate());

        // message 15 makes the game and loads the level; 14 hides the splash, then 2 starts idling
        AppTestSupport.startApp(controller);
        assertNotNull(pet(SpriteComponent.class));
        // message 14 (resources loaded) counts a launch towards the rate screen
        assertEquals(1, TarabanyaActivity.getSharedSystem().getRate());

        final SpriteComponent pet = pet(SpriteComponent.class);
        // a tap's action holds the click, so the random animations (a real timer) keep off it
        activity.buttonAnimation(GameObject.ActionType.BATUT, true);
        AppTestSupport.waitUntil(() -> pet.mCurrentClip == GameObject.ActionType.BATUT.ordinal());
        // a one-shot action ends in an idle clip
        AppTestSupport.waitUntil(() -> pet.mCurrentClip <= GameObject.ActionType.IDLE_HAPPY.ordinal());

        // speech ends, even on a frame that finds no player
        GameObjectManager manager = BaseObject.sSystemRegistry.gameObjectManager;
        activity.getGame().setState(GameObject.ActionType.SPEAK, false);
        AppTestSupport.waitUntil(() -> pet.mCurrentClip == GameObject.ActionType.SPEAK.ordinal());
        controller.pause().stop();
        GameObject player = manager.getPlayer();
        manager.setPlayer(null);
        pet(PlayerAnimationComponent.class).update(0.01f, null);
        manager.setPlayer(player);
        controller.destroy();
    }
}
