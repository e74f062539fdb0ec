package com.dranevik.sdk.main;

import com.squareup.otto.Bus;

/**
 * The SDK's one event bus. Otto's default Bus accepts posts on the main thread only, which is why
 * LocationService hands its fixes to the main thread.
 */
final class BusProvider {
    private static final Bus sBus = new Bus();

    private BusProvider() {
    }

    static Bus getBus() {
        return sBus;
    }
}
