/*
 * Public debug entry point, reached through a lazily created singleton, that forwards to
 * StateMachineDelegate to fetch a debug hot proposal or to send debug info tagged with the
 * delegate's instance id.
 */
package com.dranevik.sdk.main;

import android.content.Context;

import com.dranevik.sdk.util.DebugExchange;

public class Targeting_402_TestSuite {

    final static double FAKE_LATITUDE = 55.555555;
    final static double FAKE_LONGITUDE = 55.555555;
    final static String FAKE_TAG_ID = "123";

    private static Targeting_402_TestSuite sInstance;

    static Targeting_402_TestSuite getInstance() {
        if (sInstance == null) {
            sInstance = new Targeting_402_TestSuite();
        }
        return sInstance;
    }

    private Targeting_402_TestSuite() {
    }

    public void getDebugHot() {
        StateMachineDelegate.getDebugHot();
    }

    public void sendDebugInfo(Context ctx) {
        // The instance id is read from the delegate at call time, so each send uses its current
        // value.
        DebugExchange.sendInfo(ctx, getInstanceId());
    }

    private String getInstanceId() {
        return StateMachineDelegate.getInstanceId();
    }
}
