/*
 * Converts between minutes, seconds and milliseconds with the DateUtils constants.
 */
package com.dranevik.sdk.util;

import android.text.format.DateUtils;

public class Time {
    public static final int minutesToMillis(int minutes) {
        // Multiplies in long, then casts to int, so anything above 35,791 minutes wraps.
        return (int)(((long)minutes) * DateUtils.MINUTE_IN_MILLIS);
    }

    public static final int millisToMinutes(long millis) {
        // Rounds to the nearest minute: 90,000 ms is 1.5 minutes, which gives 2.
        return Math.round(millis / ((float)DateUtils.MINUTE_IN_MILLIS));
    }

    public static final int secondsToMillis(int seconds) {
        return (int)(((long)seconds) * DateUtils.SECOND_IN_MILLIS);
    }
}
