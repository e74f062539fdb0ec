package com.dranevik.sdk.main;

import com.github.oxo42.stateless4j.StateMachineConfig;
import com.dranevik.sdk.main.Targeting_402_StateMachine.State;
import com.dranevik.sdk.main.Targeting_402_StateMachine.Trigger;

/**
 * The transitions of Targeting_402_StateMachine. The config is built before the machine, so each
 * entry action is a StateMachineDelegate method, which reaches the machine handed over in
 * initWith. An entry action either fires the trigger that leads on, or starts a backend call
 * whose result fires it later on the main thread.
 *
 * IDLE -InitSdk-> SDK_INIT -InitSdk-> SDK_REGISTER -ScheduleLocationRequest->
 * LOCATION_REQUEST_SCHEDULE -RequestNextMessage-> GET_MESSAGE_NEXT, then the message loop:
 * GET_MESSAGE_NEXT -RequestNextMessage-> MESSAGE_PROCESS (a message is queued) or MESSAGE_WAIT
 * (none is); MESSAGE_PROCESS -ResolveMessage-> MESSAGE_RESOLVE (sends it), then
 * -CompleteResolveMessage-> MESSAGE_RESOLVE_COMPLETE -RemoveMessage-> MESSAGE_REMOVE
 * -RequestNextMessage-> GET_MESSAGE_NEXT, or -HandleFailedMessageResolve-> MESSAGE_RESOLVE_FAILED
 * -RetryMessageResolve-> MESSAGE_RESOLVE_RETRY -ResolveMessage-> MESSAGE_RESOLVE.
 * A hot proposal is fetched only between sends (MESSAGE_WAIT, MESSAGE_RESOLVE_FAILED):
 * -GetHot-> HOT_GET -ShowHot-> HOT_SHOW -RequestNextMessage-> GET_MESSAGE_NEXT. StopSdk leads
 * from every state to SDK_STOP, which is left no more. A trigger a state doesn't take is logged
 * and dropped (see StateMachineDelegate.initWith).
 */
final class Targeting_402_Config extends StateMachineConfig<State, Trigger> {

    Targeting_402_Config() {
        configure(State.IDLE)
                .permit(Trigger.InitSdk, State.SDK_INIT);

        // InitSdk fired again by SDK_INIT's own entry action goes on to registering
        configure(State.SDK_INIT)
                .onEntry(StateMachineDelegate::onSdkInit)
                .permit(Trigger.InitSdk, State.SDK_REGISTER);

        configure(State.SDK_REGISTER)
                .onEntry(StateMachineDelegate::onSdkRegister)
                .permit(Trigger.ScheduleLocationRequest, State.LOCATION_REQUEST_SCHEDULE);

        configure(State.LOCATION_REQUEST_SCHEDULE)
                .onEntry(StateMachineDelegate::onLocationRequestSchedule)
                .permit(Trigger.RequestNextMessage, State.GET_MESSAGE_NEXT);

        configure(State.GET_MESSAGE_NEXT)
                .onEntry(StateMachineDelegate::onGetMessageNext)
                .permitDynamic(Trigger.RequestNextMessage, StateMachineDelegate::nextMessageState);

        configure(State.MESSAGE_PROCESS)
                .onEntry(StateMachineDelegate::onMessageProcess)
                .permit(Trigger.ResolveMessage, State.MESSAGE_RESOLVE);

        configure(State.MESSAGE_RESOLVE)
                .onEntry(StateMachineDelegate::onMessageResolve)
                .permit(Trigger.CompleteResolveMessage, State.MESSAGE_RESOLVE_COMPLETE)
                .permit(Trigger.HandleFailedMessageResolve, State.MESSAGE_RESOLVE_FAILED);

        configure(State.MESSAGE_RESOLVE_COMPLETE)
                .onEntry(StateMachineDelegate::onMessageResolveComplete)
                .permit(Trigger.RemoveMessage, State.MESSAGE_REMOVE);

        configure(State.MESSAGE_REMOVE)
                .onEntry(StateMachineDelegate::onMessageRemove)
                .permit(Trigger.RequestNextMessage, State.GET_MESSAGE_NEXT);

        configure(State.MESSAGE_RESOLVE_FAILED)
                .onEntry(StateMachineDelegate::onMessageResolveFailed)
                .permit(Trigger.RetryMessageResolve, State.MESSAGE_RESOLVE_RETRY)
                .permit(Trigger.GetHot, State.HOT_GET);

        configure(State.MESSAGE_RESOLVE_RETRY)
                .onEntry(StateMachineDelegate::onMessageResolveRetry)
                .permit(Trigger.ResolveMessage, State.MESSAGE_RESOLVE);

        configure(State.MESSAGE_WAIT)
                .onEntry(StateMachineDelegate::onMessageWait)
                .permit(Trigger.RequestNextMessage, State.GET_MESSAGE_NEXT)
                .permit(Trigger.GetHot, State.HOT_GET);

        configure(State.HOT_GET)
                .onEntry(StateMachineDelegate::onHotGet)
                .permit(Trigger.ShowHot, State.HOT_SHOW)
                .permit(Trigger.RequestNextMessage, State.GET_MESSAGE_NEXT);

        configure(State.HOT_SHOW)
                .onEntry(StateMachineDelegate::onHotShow)
                .permit(Trigger.RequestNextMessage, State.GET_MESSAGE_NEXT);

        configure(State.SDK_STOP)
                .onEntry(StateMachineDelegate::onSdkStop);

        for (State state : State.values()) {
            if (state != State.SDK_STOP) {
                configure(state).permit(Trigger.StopSdk, State.SDK_STOP);
            }
        }
    }
}
