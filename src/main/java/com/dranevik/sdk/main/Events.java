package com.dranevik.sdk.main;

/**
 * Events posted on the bus (see BusProvider) by LocationManager and UIManager. StateMachineDelegate
 * handles them.
 */
class Events {

    static class StateMachineEvent {

        /**
         * The payload each type carries: LOCATION_CHANGED a Location, REQUEST_INTERVAL_CHANGED the
         * interval in ms (Integer), NEW_FENCE_ENTERED the fence id (Integer), HOT_EVENT a
         * ModelEvent.Type id (Integer), HOT_STATUS a ModelHotStatus.Status.
         */
        enum Type {
            LOCATION_CHANGED,
            REQUEST_INTERVAL_CHANGED,
            NEW_FENCE_ENTERED,
            HOT_EVENT,
            HOT_STATUS
        }

        private final Type mType;
        private final Object mPayload;

        StateMachineEvent(Type type, Object payload) {
            mType = type;
            mPayload = payload;
        }

        Type getType() {
            return mType;
        }

        Object getPayload() {
            return mPayload;
        }
    }
}
