/*
 * Checks the pet's care loop on the main screen, reading the single Condition object the activity
 * and its screens share. Care buttons must start their action clip and raise food or entertainment
 * by the amount PetTouchTest.gain gives for the level just before the tap. The idle timer must
 * lower each condition by one and refresh the mood icon. A launch after days away must take five
 * points per day. The condition screen must size its bars in proportion to each value. The @After
 * hook closes whichever controller a test left open.
 */
package com.welletra.tarabanyafree;

import static com.welletra.tarabanyafree.AppTestSupport.petAction;
import static com.welletra.tarabanyafree.PetTouchTest.gain;
import static com.welletra.tarabanyafree.PetTouchTest.ready;
import static com.welletra.tarabanyafree.PetTouchTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dranevik.sdk.util.DateTime;
import com.welletra.tarabanyafree.utils.Condition;
import com.welletra.tarabanyafree.utils.FragmentEnum;
import com.welletra.tarabanyafree.utils.SharedSystem;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.welletra.engine2d.GameObject.ActionType;

@RunWith(RobolectricTestRunner.class)
public class CareAndMoodTest {

    /**
     * Kept in a field so close() can shut the activity down even when an assertion fails partway
     * through.
     */
    private ActivityController<TarabanyaActivity> controller;

    @After
    public void close() {
        if (controller != null)
            controller.close();
    }

    /**
     * Unwraps the bitmap an ImageView shows; a view holding anything other than a BitmapDrawable
     * fails with ClassCastException.
     */
    private static Bitmap image(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void careButtonsPlayTheirClipsAndRaiseConditions() throws Exception {
        controller = AppTestSupport.startApp();
        TarabanyaActivity activity = controller.get();
        Condition condition = activity.getCondition();

        ready(activity);
        int food = condition.getConditionFood();
        tap(activity.findViewById(R.id.btn_carrots));
        assertEquals(ActionType.MORKOVKA, petAction());
        // The expected rise is computed from the level read just before the tap, so the check
        // holds whatever food level the app started at.
        assertEquals(food + gain(food, 20), condition.getConditionFood());

        // Each row holds a button id, the action clip it must start, and the base amount passed to
        // gain for entertainment.
        Object[][] buttons = {
                {R.id.btn_butterfly, ActionType.BABOCHKA, 5},
                {R.id.btn_batut, ActionType.BATUT, 15},
                {R.id.btn_background, ActionType.METLA, 10}, // background 0: the broom
        };
        // Achievement counter 0 is read before the loop; of the three presses, only the broom
        // press on background 0 should add one to it.
        int brooms = activity.getAchievements().getCount(0);
        for (Object[] button : buttons) {
            ready(activity);
            int fun = condition.getConditionEntertainment();
            tap(activity.findViewById((Integer) button[0]));
            assertEquals(button[1], petAction());
            assertEquals(fun + gain(fun, (Integer) button[2]), condition.getConditionEntertainment());
        }
        assertEquals(brooms + 1, activity.getAchievements().getCount(0));

        // on a paid background the button is a lock that opens Pay
        ready(activity);
        // Position 3 turns the background button into a lock, so the tap opens Pay instead of
        // playing METLA.
        TarabanyaActivity.getSharedSystem().setPosition(3);
        tap(activity.findViewById(R.id.btn_background));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentEnum.Pay.getStageId()));
    }

    @Test
    public void idleTickLowersConditionsAndShowsTheMood() throws Exception {
        controller = AppTestSupport.startApp();
        TarabanyaActivity activity = controller.get();
        Condition condition = activity.getCondition();
        // All three start at 60, so one tick leaves each at 59, and the common mood must then be
        // CONDITION_NORMAL.
        condition.setConditionFood(60);
        condition.setConditionEntertainment(60);
        condition.setConditionCommunication(60);
        // the random-animation timer ticks every 10 s (first 400 ms after the idle start)
        AppTestSupport.waitUntil(() -> condition.getConditionFood() == 59);
        // Processes whatever the tick left queued on the main looper, so the other two decrements
        // and the mood refresh are done before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(59, condition.getConditionEntertainment());
        assertEquals(59, condition.getConditionCommunication());
        assertEquals(Condition.ConditionValue.CONDITION_NORMAL, condition.getCommonMood());
        // message 9 puts the new mood icon on the button, message 5 plays a mood clip
        assertSame(condition.getCurrentMoodImage(), image(activity.findViewById(R.id.btn_condition)));
        // (a restart of the recorder's session may put the idle clip back; the next tick plays again)
        AppTestSupport.waitUntil(() -> Arrays.asList(ActionType.GOLOVA, ActionType.TOP, ActionType.ROT, ActionType.YXO)
                .contains(petAction()));
    }

    @Test
    public void launchAndReturnTakeFivePerDaySinceTheLastSave() throws Exception {
        // the SDK's init makes Moscow the process's zone; it is "today" from the first launch on
        TimeZone.setDefault(TimeZone.getTimeZone(DateTime.TIMEZONE_MSK));
        // The saved day uses the dd.MM.yy pattern and is ten days before today, counted in the
        // zone set just above.
        String saved = LocalDate.now().minusDays(10).format(DateTimeFormatter.ofPattern("dd.MM.yy"));
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedSystem.PREF_NAME, 0).edit()
                .putString(SharedSystem.PREF_KEY_DAY, saved)
                .putInt(SharedSystem.PREF_KEY_COND_FOOD, 80)
                .putInt(SharedSystem.PREF_KEY_COND_ENTERTAINMENT, 70).commit();
        controller = AppTestSupport.launch();
        Condition condition = controller.get().getCondition();
        // ten days back counts as 9 to 14 days: the code takes every month as 30 days
        int days = (80 - condition.getConditionFood()) / 5;
        assertTrue(saved + ": " + days, days >= 9 && days <= 14);
        assertEquals(70 - 5 * days, condition.getConditionEntertainment());

        // After a full start and stop, the saved date and levels are reset to the same old day, so
        // the next start must apply the same day count again from 100 and 90.
        AppTestSupport.startApp(controller).pause().stop();
        TarabanyaActivity.getSharedSystem().setDate(saved);
        TarabanyaActivity.getSharedSystem().setCondition_food(100);
        TarabanyaActivity.getSharedSystem().setCondition_enter(90);
        controller.start();
        assertEquals(100 - 5 * days, condition.getConditionFood());
        assertEquals(90 - 5 * days, condition.getConditionEntertainment());

        // a month away, from the same or an earlier day of the month, takes thirty days and more
        controller.stop();
        TarabanyaActivity.getSharedSystem().setDate(
                LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("dd.MM.yy")));
        TarabanyaActivity.getSharedSystem().setCondition_food(100);
        controller.start();
        // A month back is at least thirty days, so five per day removes 150 or more from 100, and
        // food is held at Condition.MIN_VALUE.
        assertEquals(Condition.MIN_VALUE, condition.getConditionFood());
    }

    @Test
    public void conditionScreenShowsMoodAndBarsByLevel() throws Exception {
        controller = AppTestSupport.startApp();
        TarabanyaActivity activity = controller.get();
        Condition condition = activity.getCondition();
        // Waiting for the first idle tick keeps it from lowering the values set next.
        AppTestSupport.waitUntil(() -> condition.getConditionFood() == 49); // first idle tick done
        condition.setConditionFood(20);
        condition.setConditionEntertainment(50);
        condition.setConditionCommunication(90);
        tap(activity.findViewById(R.id.btn_condition));
        View screen = activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentEnum.Condition.getStageId()).getView();

        assertSame(condition.getCurrentMoodImage(), image(screen.findViewById(R.id.img_common_condition)));
        // Entertainment at 50 gives the bar width per point; every other bar must be that width
        // times its value.
        int step = image(screen.findViewById(R.id.progress_entertainment)).getWidth() / 50;
        assertTrue(step > 0);
        assertEquals(20 * step, image(screen.findViewById(R.id.progress_food)).getWidth());
        assertEquals(90 * step, image(screen.findViewById(R.id.progress_communication)).getWidth());
        // The common bar must show 53, the integer mean of 20, 50 and 90 (160 / 3).
        assertEquals(53 * step, image(screen.findViewById(R.id.progress_common_condition)).getWidth());
    }
}
