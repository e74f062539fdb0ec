package com.dranevik.sdk.main;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.activeandroid.Model;
import com.squareup.otto.Subscribe;
import com.dranevik.sdk.main.Targeting_402_StateMachine.State;
import com.dranevik.sdk.main.Targeting_402_StateMachine.Trigger;
import com.dranevik.sdk.util.Commons;
import com.dranevik.sdk.util.Locations;
import com.dranevik.sdk.util.Logger;
import com.dranevik.sdk.util.Strings;
import com.dranevik.sdk.util.Time;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs what the states of Targeting_402_StateMachine imply (the entry actions of
 * Targeting_402_Config) and handles the bus events of LocationManager and UIManager. Everything
 * here runs on the main thread, except the backend and profile calls: they run one at a time on a
 * worker thread, and their results come back to the main thread, where the next trigger is fired.
 */
final class StateMachineDelegate {

    /**
     * A message whose send failed is sent again after this delay.
     */
    static final int RETRY_DELAY = Time.minutesToMillis(1);

    /**
     * The fence id of a hot proposal asked for by location rather than by fence.
     */
    static final int NO_FENCE = -1;

    private static Targeting_402_StateMachine sStateMachine;
    private static Targeting_402.HotStateListener sHotListener;
    private static DataManager.ModelMessageQueueItem sCurrentMessage;
    private static ConnectivityManager.BackendResponse sLastResponse;
    /**
     * The rows sent with the current message; only these are deleted once the backend has them.
     */
    private static List<Model> sSentRows;
    /**
     * The hot proposal waiting to be fetched; sPendingHotFenceId is null when there is none.
     */
    private static Integer sPendingHotFenceId;
    private static Location sPendingHotLocation;
    private static boolean sSubscribed;

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Targeting_402 worker");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Otto calls public methods only, so the handler sits in this object rather than in the
     * class.
     */
    private static final Object sBusSubscriber = new Object() {
        @Subscribe
        public void onStateMachineEvent(Events.StateMachineEvent event) {
            handleEvent(event);
        }
    };

    private StateMachineDelegate() {
    }

    /**
     * Called by every new state machine; the newest one is driven from here on.
     */
    static void initWith(Targeting_402_StateMachine stateMachine) {
        sStateMachine = stateMachine;
        // Backend results and bus events come at any time, so a trigger the current state
        // doesn't take is dropped rather than thrown.
        stateMachine.onUnhandledTrigger((state, trigger) -> Logger.i("Trigger dropped",
                Logger.createParams("State>" + state, "Trigger>" + trigger)));
        if (!sSubscribed) {
            BusProvider.getBus().register(sBusSubscriber);
            sSubscribed = true;
        }
    }

    static void shortLifeShutdown() {
        fire(Trigger.StopSdk);
    }

    static void setHotListener(Targeting_402.HotStateListener listener) {
        sHotListener = listener;
    }

    static void setForbidNotifications(boolean forbidNotifications) {
        Logger.i(null, Logger.createParams("forbidNotifications>" + forbidNotifications));
        getDataManager().saveForbidNotifications(forbidNotifications);
        getUiManager().setForbidNotifications(forbidNotifications);
    }

    static UIManager getUiManager() {
        return getSdkContext().getUiManager();
    }

    static String getInstanceId() {
        return getSdkContext().getInstanceId();
    }

    /**
     * Keeps the access, then fetches the user's profile from the network and queues it for the
     * backend.
     */
    static void saveSocialNetworkAccess(final Targeting_402.SocialNetworkAccess access) {
        getDataManager().saveSocialNetworkAccess(access);
        callOnWorker(Logger.createParams("socialNetwork>" + access.getSocialNetwork()),
                (connectivityManager, developerId, instanceId) ->
                        access.getSocialNetwork() == Targeting_402.SocialNetworkAccess.SocialNetwork.VK ?
                                DataManager.vkUserDataToModel(ConnectivityManager.VKService.getUserData(access)) :
                                DataManager.facebookUserDataToModel(
                                        ConnectivityManager.FacebookService.getUserData(access)),
                userData -> {
                    if (Commons.notNull(userData)) {
                        getDataManager().saveSocialNetworkUserData(userData);
                        requestNextMessage();
                    }
                });
    }

    /**
     * Asks for a hot proposal at the test suite's fake location, as if a fence had been entered
     * there.
     */
    static void getDebugHot() {
        requestHot(NO_FENCE, Locations.newInstance(
                Targeting_402_TestSuite.FAKE_LATITUDE, Targeting_402_TestSuite.FAKE_LONGITUDE));
    }

    //region ----------- ENTRY ACTIONS ------------

    static void onSdkInit() {
        Targeting_402_StateMachine.SdkContext sdkContext = getSdkContext();
        DataManager dataManager = sdkContext.getDataManager();
        // The wake-up receiver starts the SDK with a null developer id: the stored one then stays.
        if (Strings.notEmpty(sdkContext.getDeveloperId())) {
            dataManager.saveDeveloperId(sdkContext.getDeveloperId());
        }
        sdkContext.setInstanceId(dataManager.getInstanceId());
        sdkContext.getUiManager().setForbidNotifications(dataManager.getForbidNotifications());
        Logger.i(null, Logger.createParams("instanceId>" + sdkContext.getInstanceId()));
        fire(Trigger.InitSdk);
    }

    /**
     * Registers with the backend (again, when an instance id is stored) and takes the fences it
     * answers with. Location requests are scheduled whatever the outcome; without the backend the
     * stored fences serve.
     */
    static void onSdkRegister() {
        callOnWorker(null, ConnectivityManager::register, result -> {
            if (Commons.notNull(result)) {
                DataManager dataManager = getDataManager();
                if (Strings.notEmpty(result.instanceId)) {
                    dataManager.saveInstanceId(result.instanceId);
                    getSdkContext().setInstanceId(result.instanceId);
                }
                if (Commons.notNull(result.fences)) {
                    dataManager.updateFenceList(result.fences);
                }
                if (Commons.notNull(result.messages)) {
                    dataManager.addMessages(result.messages);
                }
            }
            fire(Trigger.ScheduleLocationRequest);
        });
    }

    static void onLocationRequestSchedule() {
        DataManager dataManager = getDataManager();
        Map<String, Object> trackingParams = new HashMap<>();
        trackingParams.put(LocationManager.PARAM_REQUEST_INTERVAL, dataManager.getRequestInterval());
        trackingParams.put(LocationManager.Intelligent402Algorithm.PARAM_FENCES, dataManager.getFenceList());
        trackingParams.put(LocationManager.Intelligent402Algorithm.PARAM_LAST_LOCATION,
                dataManager.getLastKnownLocation());
        trackingParams.put(LocationManager.Intelligent402Algorithm.PARAM_DORMANT_COUNTER,
                dataManager.getSilentCounter());
        trackingParams.put(LocationManager.FenceTracker.PARAM_LAST_ENTERED_FENCE,
                dataManager.getLastEnteredFence());
        LocationManager locationManager = getSdkContext().getLocationManager();
        locationManager.setTrackingParams(trackingParams);
        locationManager.scheduleRepeatableLocationRequest();
        fire(Trigger.RequestNextMessage);
    }

    static void onGetMessageNext() {
        getDataManager().deleteAllExpiredMessages();
        fire(Trigger.RequestNextMessage);
    }

    /**
     * Where RequestNextMessage leads from GET_MESSAGE_NEXT.
     */
    static State nextMessageState() {
        return getDataManager().hasAvailableMessages() ? State.MESSAGE_PROCESS : State.MESSAGE_WAIT;
    }

    static void onMessageProcess() {
        sCurrentMessage = getDataManager().getNextMessage();
        Logger.i(null, Logger.createParams("Name>" + sCurrentMessage.messageName));
        fire(Trigger.ResolveMessage);
    }

    /**
     * Sends the current message with all pending data of its kind.
     */
    static void onMessageResolve() {
        final Commands.Name name = getCommandName(sCurrentMessage);
        if (Commons.isNull(name)) {
            // not a command of this SDK: nothing to send, so it is only removed
            sSentRows = new ArrayList<>();
            fire(Trigger.CompleteResolveMessage);
            return;
        }
        DataManager dataManager = getDataManager();
        sSentRows = loadCommandRows(name, dataManager);
        final Object data = toCommandData(name, sSentRows, dataManager);
        callOnWorker(Logger.createParams("Name>" + name), (connectivityManager, developerId, instanceId) ->
                connectivityManager.sendCommand(name, developerId, instanceId, data), result -> {
            sLastResponse = result;
            fire(Commons.notNull(result) ?
                    Trigger.CompleteResolveMessage : Trigger.HandleFailedMessageResolve);
        });
    }

    /**
     * The data has arrived, so the rows sent are deleted. Rows saved while the send was under way
     * stay.
     */
    static void onMessageResolveComplete() {
        for (Model row : sSentRows) {
            row.delete();
        }
        fire(Trigger.RemoveMessage);
    }

    /**
     * Removes every queued message of the current kind, one send having covered them all, unless
     * rows of that kind were saved during the send: their messages stay and take them with the
     * next send. Then queues the messages the backend asked for.
     */
    static void onMessageRemove() {
        DataManager dataManager = getDataManager();
        Commands.Name name = getCommandName(sCurrentMessage);
        if (Commons.isNull(name) || loadCommandRows(name, dataManager).isEmpty()) {
            dataManager.deleteMessagesLikeThis(sCurrentMessage);
        }
        if (Commons.notNull(sLastResponse) && Commons.notNull(sLastResponse.messages)) {
            dataManager.addMessages(sLastResponse.messages);
        }
        sLastResponse = null;
        fire(Trigger.RequestNextMessage);
    }

    static void onMessageResolveFailed() {
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> fire(Trigger.RetryMessageResolve), RETRY_DELAY);
    }

    static void onMessageResolveRetry() {
        fire(Trigger.ResolveMessage);
    }

    /**
     * The queue is empty. A hot proposal asked for meanwhile is fetched now.
     */
    static void onMessageWait() {
        if (Commons.notNull(sPendingHotFenceId)) {
            fire(Trigger.GetHot);
        }
    }

    static void onHotGet() {
        final int fenceId = sPendingHotFenceId;
        final Location location = sPendingHotLocation;
        sPendingHotFenceId = null;
        sPendingHotLocation = null;
        callOnWorker(Logger.createParams("fenceId>" + fenceId), (connectivityManager, developerId, instanceId) ->
                connectivityManager.getHot(developerId, instanceId, fenceId, location), hot -> {
            if (Commons.notNull(hot)) {
                getDataManager().saveHotProposal(hot);
                fire(Trigger.ShowHot);
            } else {
                fire(Trigger.RequestNextMessage);
            }
        });
    }

    static void onHotShow() {
        UIManager uiManager = getSdkContext().getUiManager();
        uiManager.setCurrentHot(getDataManager().getHotProposal());
        uiManager.showHotButton();
        if (Commons.notNull(sHotListener)) {
            sHotListener.onHotNeedAppear(new Targeting_402.HotState(uiManager));
        }
        fire(Trigger.RequestNextMessage);
    }

    static void onSdkStop() {
        getSdkContext().getLocationManager().utilize();
    }

    //endregion

    //region ----------- BUS EVENTS ------------

    private static void handleEvent(Events.StateMachineEvent event) {
        DataManager dataManager = getDataManager();
        UIManager uiManager = getSdkContext().getUiManager();
        Logger.i(null, Logger.createParams("Type>" + event.getType()));
        switch (event.getType()) {
            case LOCATION_CHANGED:
                Location location = (Location) event.getPayload();
                dataManager.saveLocation(DataManager.androidLocationToModel(location));
                dataManager.saveLastKnownLocation(location);
                uiManager.setCurrentLocation(location);
                requestNextMessage();
                break;
            case REQUEST_INTERVAL_CHANGED:
                dataManager.saveRequestInterval((Integer) event.getPayload());
                break;
            case NEW_FENCE_ENTERED:
                int fenceId = (Integer) event.getPayload();
                dataManager.saveLastEnteredFence(fenceId);
                // LOCATION_CHANGED of the same fix came first, so this is where the user is
                requestHot(fenceId, uiManager.getCurrentLocation());
                break;
            case HOT_EVENT:
                dataManager.saveEvent((Integer) event.getPayload());
                requestNextMessage();
                break;
            case HOT_STATUS:
                DataManager.ModelHotStatus.Status status = (DataManager.ModelHotStatus.Status) event.getPayload();
                DataManager.ModelHotProposal hot = uiManager.getCurrentHot();
                if (Commons.notNull(hot)) {
                    dataManager.saveHotStatus(hot.hotProposalId, status.id());
                    requestNextMessage();
                    // a used or rejected proposal is done with
                    if (Commons.notNull(sHotListener) && (status == DataManager.ModelHotStatus.Status.Used
                            || status == DataManager.ModelHotStatus.Status.Rejected)) {
                        sHotListener.onHotNeedDisappear(new Targeting_402.HotState(uiManager));
                    }
                }
                break;
        }
    }

    /**
     * Wakes the message loop when it waits for a message; otherwise the loop finds the new one
     * itself.
     */
    private static void requestNextMessage() {
        if (sStateMachine.isInState(State.MESSAGE_WAIT)) {
            fire(Trigger.RequestNextMessage);
        }
    }

    /**
     * A newer request replaces one still waiting. It is fetched at once between sends, otherwise
     * when the queue is next empty.
     */
    private static void requestHot(int fenceId, Location location) {
        sPendingHotFenceId = fenceId;
        sPendingHotLocation = location;
        if (sStateMachine.canFire(Trigger.GetHot)) {
            fire(Trigger.GetHot);
        }
    }

    //endregion

    //region ----------- MESSAGE DATA ------------

    /**
     * Null for a name that isn't a command of this SDK.
     */
    private static Commands.Name getCommandName(DataManager.ModelMessageQueueItem message) {
        try {
            return Commands.Name.valueOf(message.messageName);
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.e("Unknown message", Logger.createParams("Name>" + message.messageName));
            return null;
        }
    }

    /**
     * All pending rows of the command's kind; none for SendNfcAsLocationCommandPost, whose tag id
     * is kept in the preferences.
     */
    private static List<Model> loadCommandRows(Commands.Name name, DataManager dataManager) {
        List<Model> rows = new ArrayList<>();
        switch (name) {
            case SendLocationCommandPost:
                rows.addAll(dataManager.getLocationList());
                break;
            case SocialNetworkDataLocalCommandPost:
                DataManager.ModelSocialNetworkUserData userData = dataManager.getSocialNetworkUserData();
                if (Commons.notNull(userData)) {
                    rows.add(userData);
                }
                break;
            case SendEventCommandPost:
                rows.addAll(dataManager.getEventList());
                break;
            case HotStatusPost:
                rows.addAll(dataManager.getAllHotStatuses());
                break;
            case DebugLogPost:
                rows.addAll(dataManager.getDiagnosticMessageList());
                break;
        }
        return rows;
    }

    /**
     * What the backend gets as Data: the rows, with the battery info saved with each location;
     * the one profile; the tag id.
     */
    private static Object toCommandData(Commands.Name name, List<Model> rows, DataManager dataManager) {
        switch (name) {
            case SendLocationCommandPost:
                List<DataManager.ModelAdditionalInfo> additionalInfo = new ArrayList<>();
                for (Model row : rows) {
                    additionalInfo.addAll(dataManager.getInfoListByTimestamp(
                            ((DataManager.ModelLocation_402) row).time));
                }
                Map<String, Object> locationData = new HashMap<>();
                locationData.put("Locations", rows);
                locationData.put("AdditionalInfo", additionalInfo);
                return locationData;
            case SendNfcAsLocationCommandPost:
                Map<String, Object> tagData = new HashMap<>();
                tagData.put("TagId", dataManager.getSpecialTagId());
                return tagData;
            case SocialNetworkDataLocalCommandPost:
                return rows.isEmpty() ? null : rows.get(0);
            default:
                return rows;
        }
    }

    //endregion

    /**
     * A backend or profile call, made on the worker thread with the ids read on the main thread.
     */
    private interface BackendCall<T> {
        T make(ConnectivityManager connectivityManager, String developerId, String instanceId)
                throws IOException;
    }

    private interface ResultHandler<T> {
        void handle(T result);
    }

    /**
     * Makes the call on the worker thread and hands its result, null when it failed, back to the
     * main thread.
     */
    private static <T> void callOnWorker(final Map<String, String> logParams, final BackendCall<T> call,
                                         final ResultHandler<T> handler) {
        final ConnectivityManager connectivityManager = getSdkContext().getConnectivityManager();
        final String developerId = getDataManager().getDeveloperId();
        final String instanceId = getSdkContext().getInstanceId();
        sWorker.execute(() -> {
            T result = null;
            try {
                result = call.make(connectivityManager, developerId, instanceId);
            } catch (IOException | RuntimeException e) {
                Logger.e(e.getMessage(), logParams);
            }
            final T finalResult = result;
            runOnMainThread(() -> handler.handle(finalResult));
        });
    }

    private static void fire(Trigger trigger) {
        sStateMachine.fire(trigger);
    }

    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Targeting_402_StateMachine.SdkContext getSdkContext() {
        return sStateMachine.getSdkContext();
    }

    private static DataManager getDataManager() {
        return getSdkContext().getDataManager();
    }
}
