/*
 * Defines a stateless4j state machine over the SDK's lifecycle and message-handling states. Static
 * helpers supply its starting point: state IDLE, trigger InitSdk and a Targeting_402_Config as the
 * default configuration. The constructor hands the initial state and configuration to the library,
 * then builds an SdkContext holding the Android context, the developer id and the shared manager
 * singletons. Last, it passes the machine to StateMachineDelegate. Code holding the machine
 * reaches those services through getSdkContext.
 */
package com.dranevik.sdk.main;

import android.content.Context;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.dranevik.sdk.util.DateTime;

final class Targeting_402_StateMachine
        extends StateMachine<Targeting_402_StateMachine.State, Targeting_402_StateMachine.Trigger> {

    enum State {
        IDLE,
        SDK_REGISTER,
        SDK_INIT,
        SDK_STOP,
        LOCATION_REQUEST_SCHEDULE,
        GET_MESSAGE_NEXT,
        MESSAGE_PROCESS,
        MESSAGE_REMOVE,
        MESSAGE_RESOLVE,
        MESSAGE_RESOLVE_COMPLETE,
        MESSAGE_RESOLVE_FAILED,
        MESSAGE_RESOLVE_RETRY,
        MESSAGE_WAIT,
        HOT_GET,
        HOT_SHOW
    }

    enum Trigger {
        InitSdk,
        StopSdk,
        ScheduleLocationRequest,
        RequestNextMessage,
        RemoveMessage,
        ResolveMessage,
        CompleteResolveMessage,
        HandleFailedMessageResolve,
        RetryMessageResolve,
        GetHot,
        ShowHot
    }

    static State getInitialState() {
        return State.IDLE;
    }

    static StateMachineConfig<State, Trigger> getDefaultConfig() {
        return new Targeting_402_Config();
    }

    static Trigger getStartTrigger() {
        return Trigger.InitSdk;
    }

    private SdkContext mSdkContext;

    /**
     * StateMachineDelegate.initWith runs last, after mSdkContext is assigned, so the machine it
     * receives already returns a non-null getSdkContext.
     */
    Targeting_402_StateMachine(State initialState, StateMachineConfig<State, Trigger> config,
                               Context androidContext, String developerId) {
        super(initialState, config);
        mSdkContext = new SdkContext(androidContext, developerId);
        StateMachineDelegate.initWith(this);
    }

    SdkContext getSdkContext() {
        return mSdkContext;
    }

    /**
     * Holds per-machine values, the developer id and a later-assigned instance id, alongside
     * manager references obtained once at construction.
     */
    static final class SdkContext {

        private static final String SDK_TIMEZONE = DateTime.TIMEZONE_MSK;

        static {
            // Runs once, when SdkContext is first initialized, so the shared DateTime time zone is
            // set before any SdkContext constructor body executes.
            DateTime.setTimeZone(SDK_TIMEZONE);
        }

        private Context mAndroidContext;
        private String mDeveloperId;
        /**
         * Not set by the constructor; getInstanceId returns null until setInstanceId is called.
         */
        private String mInstanceId;
        private ConnectivityManager mConnectivityManager;
        private DataManager mDataManager;
        private UIManager mUiManager;
        private AnalyticsManager mAnalyticsManager;
        private LocationManager mLocationManager;

        SdkContext(Context androidContext, String developerId) {
            this.mAndroidContext = androidContext;
            this.mDeveloperId = developerId;

            // DataManager, UIManager and LocationManager receive the Android context, while the
            // connectivity and analytics managers take none.
            mConnectivityManager = ConnectivityManager.getInstance();
            mDataManager = DataManager.getInstance(androidContext);
            mUiManager = UIManager.getInstance (androidContext);
            mAnalyticsManager = AnalyticsManager.getInstance();
            mLocationManager = LocationManager.getInstance(androidContext);
        }

        Context getAndroidContext() {
            return mAndroidContext;
        }

        String getDeveloperId() {
            return mDeveloperId;
        }

        String getInstanceId() {
            return mInstanceId;
        }

        void setInstanceId(String instanceId) {
            this.mInstanceId = instanceId;
        }

        ConnectivityManager getConnectivityManager() {
            return mConnectivityManager;
        }

        DataManager getDataManager() {
            return mDataManager;
        }

        UIManager getUiManager() {
            return mUiManager;
        }

        AnalyticsManager getAnalyticsManager() {
            return mAnalyticsManager;
        }

        LocationManager getLocationManager() {
            return mLocationManager;
        }

    }

}
