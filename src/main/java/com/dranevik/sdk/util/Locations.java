package com.dranevik.sdk.util;

import android.location.Location;

public class Locations {

    /**
     * Degrees are stored as whole millionths of a degree (about 0.1 m), which keeps +-180 well
     * inside the int range.
     */
    private static final double INT_LOC_VALUE_FACTOR = 1E6;

    public static Location newInstance(double latitude, double longitude) {
        Location location = new Location("sdk");  // made here, not by a location provider
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Rounds to the nearest millionth of a degree, so intToDoubleLocValue gives the value back to
     * within 0.0000005.
     */
    public static int doubleToIntLocValue(double value) {
        return (int) Math.round(value * INT_LOC_VALUE_FACTOR);
    }

    public static double intToDoubleLocValue(int value) {
        return value / INT_LOC_VALUE_FACTOR;
    }
}
