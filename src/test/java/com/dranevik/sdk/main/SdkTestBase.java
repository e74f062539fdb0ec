/*
 * Shared fixture for the SDK tests. Before each test it nulls the SDK's static singletons by
 * reflection and starts a BackendStandIn on a free port with one fence and one hot proposal. It
 * then points ConnectivityManager at that server. Helpers read the machine, its state and its
 * DataManager by reflection, and idleUntil pumps the main looper while the SDK's worker thread
 * works. Subclasses call initAndWait first and assert afterwards.
 */
package com.dranevik.sdk.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.dranevik.sdk.util.DateTime;
import com.dranevik.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in on a free loopback port, points the SDK at it, and clears the SDK's
 * singletons, which outlive a Robolectric test. The SDK needs none of the host app's own setup,
 * so a plain Application hosts it.
 */
@Config(application = Application.class)
public abstract class SdkTestBase {
    /**
     * These values both seed the backend and serve as expected values in the assertions.
     */
    static final String DEVELOPER_ID = "dev-key";
    static final int FENCE_ID = 0;
    static final double FENCE_LAT = 59.93, FENCE_LON = 30.31;
    /** EAN-13 with a valid check digit */
    static final String HOT_CODE = "4601234567893";

    Application app;
    BackendStandIn backend;

    @Before
    public void setUpSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing these fields makes the next init build a new state machine and new managers
        // instead of reusing ones from an earlier test.
        setStatic(Targeting_402.class, "sStateMachine", null);
        for (String name : new String[]{"sStateMachine", "sHotListener", "sCurrentMessage",
                "sLastResponse", "sPendingHotFenceId", "sPendingHotLocation"}) {
            setStatic(StateMachineDelegate.class, name, null);
        }
        for (Class<?> type : new Class<?>[]{DataManager.class, UIManager.class, LocationManager.class}) {
            setStatic(type, "sInstance", null);
        }
        backend = new BackendStandIn(0);
        backend.addFence(FENCE_ID, FENCE_LAT, FENCE_LON);
        // FinalTime is DateTime.now() plus 1800000 ms, 30 minutes ahead in the SDK's time
        // encoding, so the hot proposal is still valid during the test.
        backend.putHot(FENCE_ID, "{\"ID\":42,\"Text\":\"-20%\",\"Code\":\"" + HOT_CODE
                + "\",\"PublicName\":\"Cafe\",\"Bonus\":20,\"Duration\":30,\"Radius\":150,"
                + "\"Address\":\"Nevsky 1\",\"FinalTime\":" + (DateTime.now() + 1800000) + "}");
        ConnectivityManager.sBackendUrl = backend.getUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Targeting_402_StateMachine machine() throws Exception {
        Field field = Targeting_402.class.getDeclaredField("sStateMachine");
        field.setAccessible(true);
        return (Targeting_402_StateMachine) field.get(null);
    }

    /**
     * Returns null before init. Reflection exceptions are wrapped as unchecked so the method can
     * be used inside a BooleanSupplier.
     */
    static Targeting_402_StateMachine.State state() {
        try {
            return machine() == null ? null : machine().getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static DataManager dataManager() throws Exception {
        return machine().getSdkContext().getDataManager();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Runs the main looper while the SDK's worker thread talks to the stand-ins.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 2000 rounds with a 5 ms sleep each allow about 10 s plus looper time before the test
        // fails and reports the current state.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out in state " + state());
    }

    void initAndWait(Context ctx) throws InterruptedException {
        Targeting_402.init(ctx, DEVELOPER_ID);
        idleUntil(() -> state() == Targeting_402_StateMachine.State.MESSAGE_WAIT);
    }
}
