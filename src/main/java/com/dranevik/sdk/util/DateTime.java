/*
 * Holds one shared time zone for the SDK and derives local wall-clock milliseconds from it.
 * setTimeZone replaces both this zone and the JVM default. now adds the zone's offset to the
 * current UTC millis, and afterNow compares that shifted time with a value from the caller.
 */
package com.dranevik.sdk.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTime {

    public static final String TIMEZONE_MSK = "Europe/Moscow";

    private static TimeZone sTimeZone = TimeZone.getDefault();

    public static void setTimeZone(String timezoneId) {
        if (timezoneId != null) {
            // TimeZone.getTimeZone returns GMT for an unknown id, so a bad id makes GMT the
            // default.
            sTimeZone = TimeZone.getTimeZone(timezoneId);
            if (sTimeZone != null) {
                TimeZone.setDefault(sTimeZone);
            }
        }
    }

    public static long inTimezone(long dateInMillis) {
        if (sTimeZone != null) {
            // Uses the offset in force at that instant, so daylight saving is included; a UTC+3
            // zone adds 10800000 ms.
            dateInMillis += sTimeZone.getOffset(dateInMillis);
        }
        return dateInMillis;
    }

    public static long now() {
        return inTimezone(getDefaultMillis());
    }

    public static int nowHours() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static boolean afterNow(long dateInMillis) {
        if (sTimeZone == null) {
            return false;
        } else {
            Date now = new Date(now());
            Date testDate = new Date(dateInMillis);
            return now.after(testDate);
        }
    }

    private static long getDefaultMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }
}
