/*
 * Runs the SDK end to end under Robolectric against the local BackendStandIn that SdkTestBase
 * starts and seeds with one fence and one hot proposal. The tests cover init and registration, the
 * repeating location alarm, sending a fix and fetching the hot proposal, retrying the message
 * queue, shutdown, and start on boot. Each test first waits with idleUntil for the state machine
 * to reach MESSAGE_WAIT. It then checks what the backend received, what DataManager stored and
 * what the shadow AlarmManager holds. Each test gets a new machine because SdkTestBase clears the
 * SDK's static singletons before it.
 */
package com.dranevik.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.dranevik.sdk.main.Targeting_402_StateMachine.State;
import com.dranevik.sdk.util.DateTime;
import com.dranevik.sdk.util.Locations;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class SdkFlowTest extends SdkTestBase {

    @Test
    public void initSavesIdsTakesFencesAndSchedulesLocationRequests() throws Exception {
        // initAndWait returns only once the machine is in MESSAGE_WAIT, so the Register reply and
        // the fence list are already stored when the assertions run.
        initAndWait(app);

        assertEquals(DEVELOPER_ID, dataManager().getDeveloperId());
        assertEquals("instance-1", dataManager().getInstanceId());
        assertEquals("instance-1", StateMachineDelegate.getInstanceId());
        assertEquals(FENCE_LAT, dataManager().getFenceList().get(0).latitude, 0);
        // The alarm is expected to be an elapsed-realtime wakeup that repeats every 30 minutes,
        // and its PendingIntent must carry ACTION_REQUEST_LOCATION.
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(Duration.ofMinutes(30).toMillis(), alarm.interval);
        assertEquals(LocationManager.LocationWakefulReceiver.ACTION_REQUEST_LOCATION,
                shadowOf(alarm.operation).getSavedIntent().getAction());

        // later inits (every activity calls it) keep the one machine
        Targeting_402_StateMachine first = machine();
        // A second init with another developer id must reuse the existing machine, so Register is
        // still received only once.
        Targeting_402.init(app, "other");
        assertSame(first, machine());
        assertEquals(1, backend.received("Register").size());
    }

    @Test
    public void initWithoutBackendStillSchedulesLocationRequests() throws Exception {
        // closedPort returns a port with no listener, so registration fails. The machine must
        // still reach MESSAGE_WAIT and set the alarm, but it stores no instance id.
        ConnectivityManager.sBackendUrl = "http://127.0.0.1:" + closedPort();
        initAndWait(app);

        assertNull(dataManager().getInstanceId());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void alarmFixIsQueuedSentRescheduledAndFenceFetchesHot() throws Exception {
        // This test inits from an Activity context rather than the Application.
        initAndWait(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(FENCE_LAT);
        fix.setLongitude(FENCE_LON);
        fix.setTime(System.currentTimeMillis());
        // location requests run from 10 to 22 o'clock: make it noon
        int offset = 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        DateTime.setTimeZone(String.format("GMT%+03d:00", offset));
        try {
            // no fix yet: the answer without a location lets the client go, so the next alarm asks again
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            // Each runLocationService call handles one started service intent, so two calls are
            // needed: one for the request and one for its outcome.
            runLocationService();
            runLocationService();
            shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .simulateLocation(fix);
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            runLocationService();  // ACTION_REQUEST_LOCATION: connects and asks for a fix
            runLocationService();  // ACTION_LOCATION_CHANGED: the fix
        } finally {
            // The SDK zone is restored even if a step throws, so later tests see Moscow time
            // again.
            DateTime.setTimeZone(DateTime.TIMEZONE_MSK);
        }
        // The test waits for both conditions: the hot proposal can arrive before the machine has
        // gone back to MESSAGE_WAIT.
        idleUntil(() -> StateMachineDelegate.getUiManager().getCurrentHot() != null
                && state() == State.MESSAGE_WAIT);

        // The fix's latitude must reach the backend in the first SendLocationCommandPost, and
        // after sending, the local location list must be empty.
        JsonObject sent = backend.received("SendLocationCommandPost").get(0).getAsJsonObject("Data");
        assertEquals(FENCE_LAT, sent.getAsJsonArray("Locations").get(0).getAsJsonObject()
                .get("Latitude").getAsDouble(), 0);
        assertTrue(dataManager().getLocationList().isEmpty());
        // inside a fence the interval is one minute
        assertEquals(60000, dataManager().getRequestInterval());
        assertEquals(60000, alarms().peekNextScheduledAlarm().interval);
        // Entering fence FENCE_ID triggers GetHot with that FenceID. The hotProposalId of 42 is
        // the "ID" given in SdkTestBase's putHot JSON.
        assertEquals(FENCE_ID, dataManager().getLastEnteredFence());
        assertEquals(FENCE_ID, backend.received("GetHot").get(0).getAsJsonObject("Data")
                .get("FenceID").getAsInt());
        assertEquals(42, StateMachineDelegate.getUiManager().getCurrentHot().hotProposalId);

        // the last fix is kept in every hemisphere
        dataManager().saveLastKnownLocation(Locations.newInstance(-34.6, -58.4));
        assertEquals(-58.4, dataManager().getLastKnownLocation().getLongitude(), 1e-6);
    }

    /**
     * Drains the main looper so pending startService calls are recorded, and takes the next
     * started intent. It runs LocationService.onHandleIntent directly on the test thread, then
     * drains the looper again so the work it posted runs.
     */
    private void runLocationService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(LocationManager.LocationService.class, intent).create().get()
                .onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageQueueIsSentRetriedAfterFailureAndRemoved() throws Exception {
        initAndWait(app);
        String backendUrl = ConnectivityManager.sBackendUrl;
        // The backend URL is pointed at a closed port before the event is posted, so the first
        // send fails. The message then stays queued and the machine goes to
        // MESSAGE_RESOLVE_FAILED.
        ConnectivityManager.sBackendUrl = "http://127.0.0.1:" + closedPort();
        BusProvider.getBus().post(new Events.StateMachineEvent(Events.StateMachineEvent.Type.HOT_EVENT,
                DataManager.ModelEvent.Type.AcceptPress.id()));
        idleUntil(() -> state() == State.MESSAGE_RESOLVE_FAILED);
        assertTrue(dataManager().hasAvailableMessages());

        ConnectivityManager.sBackendUrl = backendUrl;
        // the backend's reply asks for one more command, which joins the queue
        backend.queueMessage(Commands.Name.DebugLogPost.name(), 0);
        // Moving the looper clock forward by RETRY_DELAY fires the retry, which now reaches the
        // restored backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StateMachineDelegate.RETRY_DELAY));
        idleUntil(() -> state() == State.MESSAGE_WAIT);

        // The AcceptPress event must go out as the Type of the first Data entry. The extra
        // DebugLogPost must be sent once, after which both the queue and the event list are empty.
        assertEquals(DataManager.ModelEvent.Type.AcceptPress.id(), backend.received("SendEventCommandPost")
                .get(0).getAsJsonArray("Data").get(0).getAsJsonObject().get("Type").getAsInt());
        assertEquals(1, backend.received("DebugLogPost").size());
        assertFalse(dataManager().hasAvailableMessages());
        assertTrue(dataManager().getEventList().isEmpty());
    }

    @Test
    public void shortLifeShutdownCancelsTheAlarmAndDropsLaterTriggers() throws Exception {
        initAndWait(app);
        // After shortLifeShutdown the machine is in SDK_STOP with no alarm left. A later
        // fence-entered event must not change the state or cause a GetHot request.
        Targeting_402.shortLifeShutdown();

        assertEquals(State.SDK_STOP, state());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        BusProvider.getBus().post(new Events.StateMachineEvent(
                Events.StateMachineEvent.Type.NEW_FENCE_ENTERED, FENCE_ID));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.SDK_STOP, state());
        assertTrue(backend.received("GetHot").isEmpty());
    }

    @Test
    public void wakeUpReceiverStartsTheSdkWithTheStoredIds() throws Exception {
        // commit() writes synchronously, so the stored ids are present before the boot broadcast
        // starts the SDK, and Register must carry them.
        app.getSharedPreferences("com.dranevik.sdk", Context.MODE_PRIVATE).edit()
                .putString("developer_id", "dev-stored").putString("instance_id", "instance-7").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> state() == State.MESSAGE_WAIT);

        JsonObject register = backend.received("Register").get(0);
        assertEquals("dev-stored", register.get("DeveloperId").getAsString());
        assertEquals("instance-7", register.get("InstanceId").getAsString());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /**
     * Binds port 0 on loopback to get a free port and returns its number. The socket closes on
     * leaving the try, so connections to that port afterwards are expected to be refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
