/*
 * Drives the pet through touches on the game view and checks which clip plays and how
 * entertainment changes. Touches are given in 480x800 reference coordinates, scaled to the GL
 * view's size and sent through the window's decor view as a down followed by a move or an up.
 * Before each touch, ready waits until the activity accepts actions again, so each touch meets an
 * idle pet. The second test checks that the third YDAR hit turns into OBIDA and hides most
 * controls, and that tapping the sorry button restores them.
 */
package com.welletra.tarabanyafree;

import static com.welletra.tarabanyafree.AppTestSupport.petAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welletra.tarabanyafree.utils.Condition;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welletra.engine2d.GameObject.ActionType;

@RunWith(RobolectricTestRunner.class)
public class PetTouchTest {

    /**
     * Set by each test from startApp and closed after it, so a failing test still releases its
     * activity.
     */
    private ActivityController<TarabanyaActivity> controller;

    @After
    public void close() {
        // Null when a test fails before startApp returns.
        if (controller != null)
            controller.close();
    }

    /** Waits until the pet takes actions again (click lock off, recorder idle). */
    static void ready(TarabanyaActivity activity) throws Exception {
        AppTestSupport.waitUntil(activity::canGoFunction);
        Thread.sleep(100); // the recorder thread clears the lock once more as its session starts
        AppTestSupport.waitUntil(activity::canGoFunction);
    }

    /** A press, then the given action, at x, y of the target (the buttons act through their touch listener). */
    static void touch(View target, int action, float x, float y) {
        // Both events share one timestamp as down time and event time, so the second reads as an
        // instant continuation of the press.
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View button) {
        // Released at (1, 1), inside any button of at least 2x2 pixels, so the touch listener sees
        // the up within its bounds.
        touch(button, MotionEvent.ACTION_UP, 1, 1);
    }

    /** A touch through the window at a point of the 480x800 reference screen. */
    static void touchPet(TarabanyaActivity activity, int action, int x, int y) {
        View gl = activity.findViewById(R.id.glsurfaceview);
        // Each coordinate is scaled by the GL view's size over the reference size: with a
        // 960-pixel-wide view, x 240 becomes 480. The decor view lets the window's own dispatch
        // find the view under the point.
        touch(activity.getWindow().getDecorView(), action, x * gl.getWidth() / 480f, y * gl.getHeight() / 800f);
    }

    static int gain(int level, int percent) {
        // The expected change for a touch worth percent: MAX_VALUE less half the current level,
        // times percent, divided with integer truncation. With level 40 and 5 percent it is
        // (MAX_VALUE - 20) * 5 / 100.
        return (Condition.MAX_VALUE - level / 2) * percent / 100;
    }

    @Test
    public void eachZonePlaysItsClip() throws Exception {
        controller = AppTestSupport.startApp();
        TarabanyaActivity activity = controller.get();
        Condition condition = activity.getCondition();
        // x, y on the 480x800 screen, touch action, clip, entertainment change in percent
        Object[][] zones = {
                {240, 570, MotionEvent.ACTION_MOVE, ActionType.SMEX, 5},
                {242, 332, MotionEvent.ACTION_UP, ActionType.GLAZA, 0},
                {236, 424, MotionEvent.ACTION_UP, ActionType.YDAR, -15},
                {364, 190, MotionEvent.ACTION_UP, ActionType.YXO_R, 0},
                {123, 190, MotionEvent.ACTION_UP, ActionType.YXO_L, 0},
                {175, 650, MotionEvent.ACTION_UP, ActionType.NOGA_R, 0},
                {304, 650, MotionEvent.ACTION_UP, ActionType.NOGA_L, 0},
        };
        for (Object[] zone : zones) {
            ready(activity);
            int before = condition.getConditionEntertainment();
            touchPet(activity, (Integer) zone[2], (Integer) zone[0], (Integer) zone[1]);
            int percent = (Integer) zone[4];
            assertEquals(zone[3], petAction());
            // The size is computed from the absolute percent and the sign is applied afterwards,
            // so a -15 row subtracts exactly what +15 would add, and a 0 row expects no change.
            // The clip name is the failure message.
            assertEquals(zone[3].toString(), before + Integer.signum(percent) * gain(before, Math.abs(percent)),
                    condition.getConditionEntertainment());
        }
        // a touch while the clip plays is refused
        touchPet(activity, MotionEvent.ACTION_UP, 242, 332);
        // This touch comes without ready, so NOGA_L from the last row is still playing and must
        // stay.
        assertEquals(ActionType.NOGA_L, petAction());
    }

    @Test
    public void thirdFaceHitOffendsThePetUntilSorry() throws Exception {
        controller = AppTestSupport.startApp();
        TarabanyaActivity activity = controller.get();
        View sorry = activity.findViewById(R.id.btn_sorry);
        // The count is read before the hits, so the check below holds whatever earlier runs
        // stored.
        int offences = activity.getAchievements().getCount(4);
        for (int i = 0; i < 2; i++) {
            ready(activity);
            touchPet(activity, MotionEvent.ACTION_UP, 236, 424);
            assertEquals(ActionType.YDAR, petAction());
        }
        ready(activity);
        touchPet(activity, MotionEvent.ACTION_UP, 236, 424);
        // The third hit in a row plays OBIDA, adds one to achievement 4, shows the sorry button
        // and hides the layout, menu and condition buttons.
        assertEquals(ActionType.OBIDA, petAction());
        assertEquals(offences + 1, activity.getAchievements().getCount(4));
        assertEquals(View.VISIBLE, sorry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_condition).getVisibility());

        // offended, the pet takes no touches
        ready(activity);
        touchPet(activity, MotionEvent.ACTION_UP, 242, 332);
        assertNotEquals(ActionType.GLAZA, petAction());

        // a frame lays out the button shown since the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        // tap works through the touch listener, which needs the button laid out; that is why a
        // frame is idled above.
        tap(sorry);
        assertEquals(ActionType.RADOST, petAction());
        assertEquals(View.GONE, sorry.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout).getVisibility());
        ready(activity);
        // After the apology, a hit plays YDAR again instead of OBIDA.
        touchPet(activity, MotionEvent.ACTION_UP, 236, 424);
        assertEquals(ActionType.YDAR, petAction());
    }
}
