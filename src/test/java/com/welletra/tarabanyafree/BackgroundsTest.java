/*
 * Drives the app under Robolectric to check how a background is chosen in the gallery. A locked
 * entry opens the Pay page and leaves the saved position at 0. A free entry, reached by two left
 * swipes, is written to preferences, drawn, and starts falling snow. The test replaces the engine
 * registry's drawable and game-object factories: every texture from ImageAdapter.img_full is
 * recorded in shownBackground, and every SNOW object is collected, so the test can wait on what
 * the game actually draws and spawns. The static helpers registry, tap and later are reused by
 * other test classes.
 */
package com.welletra.tarabanyafree;

import static com.welletra.tarabanyafree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.welletra.tarabanyafree.adapters.ImageAdapter;
import com.welletra.tarabanyafree.fragments.SPFragment;
import com.welletra.tarabanyafree.utils.FragmentEnum;
import com.welletra.tarabanyafree.utils.SharedSystem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welletra.engine2d.BaseObject;
import org.welletra.engine2d.DrawableBitmap;
import org.welletra.engine2d.DrawableFactory;
import org.welletra.engine2d.GameObject;
import org.welletra.engine2d.GameObjectFactory;
import org.welletra.engine2d.ObjectRegistry;
import org.welletra.engine2d.Texture;

@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {

    /**
     * Set from inside the replaced DrawableBitmap and polled by waitUntil lambdas, so it is
     * volatile to make each new resource id visible to the polling thread.
     */
    private volatile int shownBackground;

    /**
     * Reads BaseObject's private static sSystemRegistry by reflection so tests can replace its
     * factories or reach its gameObjectManager; get(null) works because the field is static.
     */
    static ObjectRegistry registry() throws Exception {
        Field field = BaseObject.class.getDeclaredField("sSystemRegistry");
        field.setAccessible(true);
        return (ObjectRegistry) field.get(null);
    }

    /**
     * Sends a DOWN at fromX and an UP at toX, both at y 10 and with the same timestamp; equal x
     * values make a tap, while 300 then 100, as used below, moves 200 pixels to the left.
     */
    static void tap(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** Runs the main looper a second on: overlay animations and delayed posts finish. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A page counts as shown while the fragment manager still holds a fragment tagged with its
     * stage id.
     */
    private static boolean shown(TarabanyaActivity activity, FragmentEnum page) {
        return activity.getSupportFragmentManager().findFragmentByTag(page.getStageId()) != null;
    }

    /**
     * Passes the current saved background position under "position", then returns the root view of
     * the fragment added under the Gallery tag.
     */
    private static View openGallery(TarabanyaActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", TarabanyaActivity.getSharedSystem().getPosition());
        activity.openActivity(FragmentEnum.Gallery, bundle, true, false);
        return activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentEnum.Gallery.getStageId()).getView();
    }

    @Test
    public void galleryAppliesAFreeBackgroundWithItsEffectsAndSendsALockedOneToPay() throws Exception {
        ActivityController<TarabanyaActivity> controller = AppTestSupport.startApp();
        final TarabanyaActivity activity = controller.get();
        ObjectRegistry registry = registry();
        // What the background component draws, and the effects spawned from now on
        registry.drawableFactory = new DrawableFactory() {
            @Override
            public DrawableBitmap allocateDrawableBitmap() {
                return new DrawableBitmap() {
                    @Override
                    public void setTexture(Texture texture) {
                        if (Arrays.asList(ImageAdapter.img_full).contains(texture.resource)) {
                            shownBackground = texture.resource;
                        }
                        super.setTexture(texture);
                    }
                };
            }
        };
        // A copy-on-write list lets the waitUntil lambda below iterate while spawn may still be
        // adding flakes, without a ConcurrentModificationException.
        final List<GameObject> effects = new CopyOnWriteArrayList<GameObject>();
        registry.gameObjectFactory = new GameObjectFactory() {
            @Override
            public GameObject spawn(GameObjectType type, float x, float y, boolean flip) {
                GameObject object = super.spawn(type, x, y, flip);
                if (type == GameObjectType.SNOW) {
                    effects.add(object);
                }
                return object;
            }
        };
        // The saved position starts at 0, whose full image is f1; reaching it also proves the
        // replaced factory is the one in use.
        waitUntil(() -> shownBackground == R.drawable.f1);

        // a locked background goes to Pay and is not applied
        View gallery = openGallery(activity);
        ((Gallery) gallery.findViewById(R.id.gallery)).performItemClick(null, 3, 3);
        tap(gallery.findViewById(R.id.btn_gallery_apply), 0, 0);
        later();
        assertTrue(shown(activity, FragmentEnum.Pay) && !shown(activity, FragmentEnum.Gallery));
        assertEquals(0, TarabanyaActivity.getSharedSystem().getPosition());
        // Back from Pay must empty the back stack, returning to the main screen rather than to the
        // gallery.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        later();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // browse by swiping left twice to the third (free) background, then apply it
        gallery = openGallery(activity);
        View image = gallery.findViewById(R.id.imageG);
        // Each leftward swipe moves the selection one entry on, from 0 to 2 after both.
        tap(image, 300, 100);
        tap(image, 300, 100);
        tap(gallery.findViewById(R.id.btn_gallery_apply), 0, 0);
        // the gallery closes once the new textures are loaded
        final SPFragment fragment = (SPFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentEnum.Gallery.getStageId());
        // Passes once the fragment has begun its closing animation or is already removed; later()
        // then lets that animation and any delayed posts finish.
        waitUntil(() -> fragment.isAnimate() || !fragment.isAdded());
        later();
        assertFalse(shown(activity, FragmentEnum.Gallery));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Index 2 is stored, and the check on f3 below shows the drawn image follows that stored
        // index.
        assertEquals(2, activity.getSharedPreferences(SharedSystem.PREF_NAME, 0)
                .getInt(SharedSystem.PREF_KEY_BACKGROUND, -1));
        waitUntil(() -> shownBackground == R.drawable.f3);

        // background 2 snows: 35 flakes come out of hiding and fall
        assertEquals(35, effects.size());
        final float startY = effects.get(0).getPosition().y;
        // Passes only once every collected flake is visible and the first one has moved away from
        // startY, so the flakes must be falling and not just shown.
        waitUntil(() -> {
            for (GameObject flake : effects) {
                if (!flake.visible) {
                    return false;
                }
            }
            return effects.get(0).getPosition().y != startY;
        });
        assertFalse(GameObject.isSpider);
        controller.pause().stop().destroy();
    }
}
