/*
 * Robolectric tests that walk the SDK's hot-offer flow from fence entry to backend reports. A test
 * builds an activity or uses the application, runs initAndWait, and enters a fence through
 * enterFence, which posts on the bus and then idles until a fresh GetHot request has reached the
 * backend and the state machine is back in MESSAGE_WAIT. Overlay windows are then found through
 * the shadow window manager and clicked step by step, while a HotStateListener records its
 * callbacks into shared fields. overlay() reads mActivity, so only tests that build an activity
 * call it.
 */
package com.dranevik.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevik.sdk.R;
import com.dranevik.sdk.main.Targeting_402_StateMachine.State;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HotOfferTest extends SdkTestBase {
    /**
     * Listener callbacks in arrival order, so the test can compare the whole sequence at once.
     */
    private final List<String> mListenerCalls = new ArrayList<>();
    /**
     * Hot state from the latest appear callback; calling onClick(null) on it reopens the offer's
     * description.
     */
    private Targeting_402.HotState mHotState;
    private Activity mActivity;

    @Test
    public void hotOfferShowsButtonDescriptionAcceptAndReminder() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is set before initAndWait, so the appear caused by entering the fence is
        // recorded.
        Targeting_402.setHotStateListener(new Targeting_402.HotStateListener() {
            @Override
            public void onHotNeedAppear(Targeting_402.HotState hotState) {
                mHotState = hotState;
                mListenerCalls.add("appear");
            }

            @Override
            public void onHotNeedDisappear(Targeting_402.HotState hotState) {
                mListenerCalls.add("disappear");
            }

            @Override
            public void onHotNeedDisappearSoon(Targeting_402.HotState hotState) {
                mListenerCalls.add("soon");
            }
        });
        initAndWait(mActivity);
        enterFence(FENCE_ID);
        assertEquals(Arrays.asList("appear"), mListenerCalls);
        assertTrue(mHotState.getHotOfferText().contains("Cafe"));

        // button -> description
        overlay(0).performClick();
        // Null means no window whose root is an ImageView is left: the button is closed once the
        // description opens.
        assertNull(overlay(0));
        View offer = overlay(R.id.layout_full_proposal);
        assertTrue(text(offer, R.id.txt_short_proposal).startsWith("Cafe is "));
        assertEquals("Discount: 20%", text(offer, R.id.txt_discount_amount));

        // description -> accept: barcode, then the sale point (no maps app here)
        offer.findViewById(R.id.layout_full_proposal).performClick();
        View accept = overlay(R.id.layout_barcode);
        // on screen: the margin is a fraction of the screen's height
        assertTrue(((WindowManager.LayoutParams) accept.getLayoutParams()).verticalMargin < 1);
        assertEquals("460123  456789  3", text(accept, R.id.txt_barcode));
        assertNotNull(((ImageView) accept.findViewById(R.id.img_barcode)).getDrawable());
        assertEquals("Nevsky 1", text(accept, R.id.txt_sale_point_location));
        accept.findViewById(R.id.layout_sale_point).performClick();
        assertNull(overlay(R.id.layout_barcode));
        // The expected toast text is read from the app's own string resource, so the check does
        // not depend on the wording.
        assertEquals(app.getString(R.string.msg_error_gmaps_not_installed), ShadowToast.getTextOfLatestToast());

        // used: the listener hears the offer is done
        mHotState.onClick(null);
        overlay(R.id.layout_full_proposal).findViewById(R.id.layout_full_proposal).performClick();
        overlay(R.id.txt_hot_used).findViewById(R.id.txt_hot_used).performClick();
        // "disappear" arrives only after the used tap, and no "soon" comes in between.
        assertEquals(Arrays.asList("appear", "disappear"), mListenerCalls);

        // remind me: an alarm in 10 minutes brings a notification
        mHotState.onClick(null);
        overlay(R.id.layout_reminder).findViewById(R.id.layout_reminder).performClick();
        // The reminder is taken to be the one-shot alarm (interval 0). If there are several, the
        // last wins; if there are none, it stays null.
        ScheduledAlarm reminder = null;
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.interval == 0) {
                reminder = alarm;
            }
        }
        alarms().fireAlarm(reminder);
        // Idling the main looper lets the fired alarm's work run before notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications());

        // statuses and events reach the backend
        idleUntil(() -> state() == State.MESSAGE_WAIT && sentValues("HotStatusPost", "HotStatus").size() == 3);
        assertEquals(new HashSet<>(Arrays.asList(5, 6, 7)), sentValues("HotStatusPost", "HotStatus"));
        // A set of just {42} shows that every status post names the same hot.
        assertEquals(new HashSet<>(Arrays.asList(42)), sentValues("HotStatusPost", "HotID"));
        assertTrue(sentValues("SendEventCommandPost", "Type").contains(
                DataManager.ModelEvent.Type.RemindPress.id()));
    }

    @Test
    public void reminderAfterRestartAndOfferGoneWhileShown() throws Exception {
        // a reminder alarm outlives the process: it leaves the overlay to the next activity
        new UIManager.ReminderBroadcastReceiver().onReceive(app, new Intent());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        initAndWait(mActivity);
        enterFence(FENCE_ID);
        View button = overlay(0);
        assertEquals(0, notifications());
        assertTrue(((WindowManager.LayoutParams) button.getLayoutParams()).verticalMargin < 1);

        // the offer gone while its button shows: the tap still opens the description, then details
        StateMachineDelegate.getUiManager().setCurrentHot(null);
        button.performClick();
        overlay(R.id.layout_full_proposal).findViewById(R.id.layout_full_proposal).performClick();
        assertNotNull(overlay(R.id.layout_barcode));
    }

    @Test
    public void forbiddenNotificationsAreNotShownWithoutAnActivity() throws Exception {
        // Only the application context is used, so mActivity stays null and overlay() is never
        // called here.
        initAndWait(app);
        Targeting_402.setForbidNotifications(true);
        assertTrue(dataManager().getForbidNotifications());
        enterFence(FENCE_ID);
        assertEquals(0, notifications());

        // the next offer, at another fence, is the one shown
        backend.addFence(1, 59.94, 30.32);
        backend.putHot(1, "{\"ID\":43,\"Code\":\"77\",\"PublicName\":\"Bakery\"}");
        Targeting_402.setForbidNotifications(false);
        enterFence(1);
        // After notifications are allowed again, exactly one is shown, so get(0) below is that
        // one.
        assertEquals(1, notifications());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("Bakery"));
    }

    @Test
    public void testSuiteFetchesDebugHotAndSendsDebugInfo() throws Exception {
        // There is no test suite until the SDK is initialized.
        assertNull(Targeting_402.getTestSuite());
        initAndWait(app);
        Targeting_402_TestSuite suite = Targeting_402.getTestSuite();

        suite.getDebugHot();
        // The wait needs both the current hot to be set and the state machine to return to
        // MESSAGE_WAIT.
        idleUntil(() -> StateMachineDelegate.getUiManager().getCurrentHot() != null
                && state() == State.MESSAGE_WAIT);
        JsonObject data = backend.received("GetHot").get(0).getAsJsonObject("Data");
        // The debug request is sent with no fence and the suite's fake latitude instead of a real
        // location.
        assertEquals(StateMachineDelegate.NO_FENCE, data.get("FenceID").getAsInt());
        assertEquals(Targeting_402_TestSuite.FAKE_LATITUDE, data.get("Latitude").getAsDouble(), 0);
        assertEquals(42, StateMachineDelegate.getUiManager().getCurrentHot().hotProposalId);

        suite.sendDebugInfo(app);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // sendDebugInfo starts a chooser, and the text actually shared is inside its EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("InstanceId: instance-1", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void enterFence(int fenceId) throws InterruptedException {
        // The count is taken before posting, so the wait needs a new GetHot and not one from an
        // earlier fence.
        int fetched = backend.received("GetHot").size();
        BusProvider.getBus().post(new Events.StateMachineEvent(
                Events.StateMachineEvent.Type.NEW_FENCE_ENTERED, fenceId));
        idleUntil(() -> backend.received("GetHot").size() > fetched && state() == State.MESSAGE_WAIT);
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    /**
     * The overlay window holding the view with this id; 0 for the hot button.
     */
    private View overlay(int id) {
        // Views are checked in the order getViews returns them, and the first match is returned.
        ShadowWindowManagerImpl windowManager = Shadow.extract(mActivity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            // An id of 0 matches a window whose root is an ImageView (the hot button); any other
            // id matches a window containing that view.
            if (id == 0 ? view instanceof ImageView : view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects the field from every item of the Data array of every request sent with that
     * command. Duplicates collapse in the set.
     */
    private Set<Integer> sentValues(String command, String field) {
        Set<Integer> values = new HashSet<>();
        for (JsonObject request : backend.received(command)) {
            for (JsonElement item : request.getAsJsonArray("Data")) {
                values.add(item.getAsJsonObject().get(field).getAsInt());
            }
        }
        return values;
    }
}
