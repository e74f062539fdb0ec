/*
 * Checks that StateHandler holds runnables posted while it is paused and runs them in posting
 * order once resume() gets an activity. While resumed, it runs new runnables at once. After
 * pause(), clear() drops whatever was queued.
 */
package com.welletra.tarabanyafree.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateHandlerTest {

    @Test
    public void queuesWhilePausedAndDrainsInOrderOnResume() {
        final List<String> ran = new ArrayList<>();
        final StateHandler handler = new StateHandler();
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // A new handler starts paused, so neither runnable runs yet.
        handler.run(() -> ran.add("first"));
        handler.run(() -> ran.add("second"));
        assertEquals(0, ran.size());

        handler.resume(activity);
        assertEquals(List.of("first", "second"), ran);

        handler.run(() -> ran.add("now"));
        assertEquals("now", ran.get(2));

        handler.pause();
        handler.run(() -> ran.add("dropped"));
        handler.clear();
        handler.resume(activity);
        assertEquals(3, ran.size());
    }
}
