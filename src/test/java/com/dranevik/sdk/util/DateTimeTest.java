package com.dranevik.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class DateTimeTest {
    private final TimeZone mDefault = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        DateTime.setTimeZone(mDefault.getID());
    }

    /**
     * The SDK's timestamps are Moscow wall-clock time encoded as epoch millis (UTC+3), and
     * afterNow compares against that same encoding. An unknown zone id falls back to GMT.
     */
    @Test
    public void timestampsAreShiftedIntoTheSdkTimeZone() {
        long utc = 1577836800000L;  // 2020-01-01T00:00:00Z
        DateTime.setTimeZone(DateTime.TIMEZONE_MSK);
        assertEquals(utc + 3 * 3600_000L, DateTime.inTimezone(utc));
        assertEquals(System.currentTimeMillis() + 3 * 3600_000L, DateTime.now(), 5000);
        assertTrue(DateTime.afterNow(DateTime.now() - 60_000));
        assertFalse(DateTime.afterNow(DateTime.now() + 60_000));

        DateTime.setTimeZone("No/Such_Zone");
        assertEquals(utc, DateTime.inTimezone(utc));
    }
}
