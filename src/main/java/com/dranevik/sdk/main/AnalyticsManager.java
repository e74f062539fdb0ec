package com.dranevik.sdk.main;

/**
 * The SDK context keeps the single instance; it holds no state of its own.
 */
class AnalyticsManager {
    private static AnalyticsManager sInstance;

    private AnalyticsManager() {
    }

    static AnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsManager();
        }
        return sInstance;
    }
}
