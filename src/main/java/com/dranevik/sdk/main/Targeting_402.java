/*
 * Public entry point of the SDK: init sets up the logger, then creates and starts one shared state
 * machine, and the other static methods pass settings through to StateMachineDelegate or Logger. A
 * wake-up receiver calls init again when no state machine exists. The nested HotState and
 * SocialNetworkAccess types let the host app hook hot-offer buttons and hand over social network
 * credentials.
 */
package com.dranevik.sdk.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.View;

import com.dranevik.sdk.util.Commons;
import com.dranevik.sdk.util.Logger;

public class Targeting_402 {
    /**
     * volatile so a machine created under the lock in initStateMachine is seen by unsynchronized
     * readers such as getTestSuite and the wake-up receiver.
     */
    private static volatile Targeting_402_StateMachine sStateMachine;

    /**
     * Any exception from logger or state machine setup is caught and dropped, so init never throws
     * into the host app; if creating the machine fails, sStateMachine stays null and a later call
     * tries again.
     */
    public static void init(Context ctx, String developerId) {
        try {
            initLogger(ctx);
            initStateMachine(ctx, developerId);
        } catch (Exception e) {
        }
    }

    private static void initLogger(Context ctx) {
        Logger.create(ctx);
    }

    /**
     * Synchronized together with the null check so concurrent init calls create and start only one
     * machine; later calls do nothing, whatever developerId they pass.
     */
    private static synchronized void initStateMachine(Context ctx, String developerId) {
        if (!Commons.notNull(sStateMachine)) {
            sStateMachine = new Targeting_402_StateMachine(
                    Targeting_402_StateMachine.getInitialState(),
                    Targeting_402_StateMachine.getDefaultConfig(), ctx, developerId);
            sStateMachine.fire(Targeting_402_StateMachine.getStartTrigger());
        }
    }

    public static void shortLifeShutdown() {
        StateMachineDelegate.shortLifeShutdown();
    }

    public static void setHotStateListener(HotStateListener listener) {
        StateMachineDelegate.setHotListener(listener);
    }

    public static void setForbidNotifications(boolean forbidNotifications) {
        StateMachineDelegate.setForbidNotifications(forbidNotifications);
    }

    public static void setDebugMode(boolean debugMode) {
        Logger.setLoggingEnabled(debugMode);
    }

    /**
     * Null until init has created the state machine.
     */
    public static Targeting_402_TestSuite getTestSuite() {
        return sStateMachine == null ? null : Targeting_402_TestSuite.getInstance();
    }

    public interface HotStateListener {
        void onHotNeedAppear(HotState hotState);

        void onHotNeedDisappear(HotState hotState);

        void onHotNeedDisappearSoon(HotState hotState);
    }

    private static class PrivateBroadcastReceiverWrapper {
        public static class WakeUpStateMachineBroadcastReceiver extends WakefulBroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Starts the SDK with a null developerId when no machine exists in this process.
                if (Commons.isNull(sStateMachine)) {
                    init(context, null);
                }
            }
        }
    }

    public static class HotState implements View.OnClickListener {
        private UIManager mUiManager;
        private String mHotOfferText;

        HotState(UIManager uiManager) {
            mUiManager = uiManager;
            mHotOfferText = uiManager.getHotOfferText();
        }

        /**
         * The fields are always null at this point, so the UI manager and offer text come from
         * StateMachineDelegate.
         */
        public HotState() {
            if (Commons.trueAll(Commons.isNull(mUiManager), Commons.isNull(mHotOfferText))) {
                mUiManager = StateMachineDelegate.getUiManager();
                mHotOfferText = mUiManager.getHotOfferText();
            }
        }

        public void hotButtonAppeared(View hotButton) {
            // This HotState becomes the click listener only when the manager, offer text and view
            // are all present; a click then shows the hot description.
            if (Commons.notNullAll(mUiManager, mHotOfferText, hotButton)) {
                hotButton.setOnClickListener(this);
            }
        }

        public void hotButtonUrgentAppeared(View hotButtonUrgent) {
            if (Commons.notNullAll(mUiManager, mHotOfferText, hotButtonUrgent)) {
                hotButtonUrgent.setOnClickListener(this);
            }
        }

        public void hotButtonDisappeared() {

        }

        public String getHotOfferText() {
            return mHotOfferText;
        }

        @Override
        public void onClick(View v) {
            if (Commons.notNull(mUiManager)) {
                mUiManager.showHotDescription();
            }
        }
    }

    public static class SocialNetworkAccess {
        private String mAccessToken;
        private String mUserId;
        private SocialNetwork mSocialNetwork;

        public SocialNetworkAccess() {

        }

        public SocialNetworkAccess(SocialNetwork socialNetwork, String accessToken, String userId) {
            mSocialNetwork = socialNetwork;
            mAccessToken = accessToken;
            mUserId = userId;
        }

        /**
         * The values are always stored here, but saved through StateMachineDelegate only when all
         * three are non-null.
         */
        public void passTokenData(
                SocialNetwork socialNetwork, String accessToken, String userId) {
            mSocialNetwork = socialNetwork;
            mAccessToken = accessToken;
            mUserId = userId;
            // the token itself is never written to the log
            Logger.i(null, Logger.createParams("socialNetwork>" + socialNetwork,
                    "accessToken>" + (accessToken == null ? "null" : "***"), "userId>" + userId));
            if (Commons.notNullAll(mSocialNetwork, mAccessToken, mUserId)) {
                Logger.i("notNullAll", null);
                StateMachineDelegate.saveSocialNetworkAccess(this);
            }
        }

        public SocialNetwork getSocialNetwork() {
            return mSocialNetwork;
        }

        public String getAccessToken() {
            return mAccessToken;
        }

        public String getUserId() {
            return mUserId;
        }

        public enum SocialNetwork {
            /**
             * Each constant carries a numeric id (Facebook 3, VK 2), read through the
             * package-private id().
             */
            Facebook(3), VK(2);

            private final int mId;

            SocialNetwork(int id) {
                mId = id;
            }

            int id() {
                return mId;
            }
        }
    }


}
