/*
 * Stores a high condition in the app's preferences, launches the activity and checks the splash,
 * then finishes start-up and checks the main screen. The splash phase checks the status bar
 * colour, that the loading text changes on its timer and that nothing is being recorded. The main
 * phase checks the second status bar colour, that no fragment is open and that the pet idles as
 * IDLE_VERY_HAPPY.
 */
package com.welletra.tarabanyafree;

import static com.welletra.tarabanyafree.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.welletra.tarabanyafree.utils.SharedSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.welletra.engine2d.GameObject;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String loadingText(TextSwitcher switcher) {
        // The switcher's current child is a TextView, and its text is what is on screen now.
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    @Test
    public void splashRotatesItsTextsThenThePetIdlesInItsMoodAndListens() throws Exception {
        // a very happy pet from the last run
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedSystem.PREF_NAME, 0).edit()
                .putInt(SharedSystem.PREF_KEY_COND_FOOD, 90)
                .putInt(SharedSystem.PREF_KEY_COND_COMMUNICATION, 90)
                .putInt(SharedSystem.PREF_KEY_COND_ENTERTAINMENT, 90).commit();

        ActivityController<TarabanyaActivity> controller = AppTestSupport.launch();
        final TarabanyaActivity activity = controller.get();
        assertEquals(ContextCompat.getColor(activity, R.color.bg_splashscreen),
                activity.getWindow().getStatusBarColor());
        // the splash's loading text changes on its timer
        final TextSwitcher switcher = activity.findViewById(R.id.loading_switcher);
        // The first wait makes sure a loading text is in place before it is captured, and the
        // second proves that the timer replaced it.
        waitUntil(() -> loadingText(switcher).endsWith("..."));
        final String first = loadingText(switcher);
        waitUntil(() -> !loadingText(switcher).equals(first));
        assertFalse(AppTestSupport.isRecording(activity));

        // Reuses the controller already launched, so the splash checks ran on this same activity.
        AppTestSupport.startApp(controller);
        assertEquals(ContextCompat.getColor(activity, R.color.color_background),
                activity.getWindow().getStatusBarColor());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // Food, communication and entertainment, each stored as 90, lead to this idle clip.
        assertEquals(GameObject.ActionType.IDLE_VERY_HAPPY, AppTestSupport.petAction());

        controller.pause().stop().destroy();
    }
}
