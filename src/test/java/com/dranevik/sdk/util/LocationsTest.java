package com.dranevik.sdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)  // the util package needs no app setup
public class LocationsTest {

    /**
     * Coordinates saved as int prefs must read back as the same degrees, south and west included.
     */
    @Test
    public void intLocValueRoundTrip() {
        double[] values = {55.755826, -33.868820, 179.999999, -0.000001};
        for (double value : values) {
            int stored = Locations.doubleToIntLocValue(value);
            assertEquals(value, Locations.intToDoubleLocValue(stored), 0.0000005);
        }
        Location location = Locations.newInstance(55.755826, -37.617300);
        assertEquals(55.755826, location.getLatitude(), 0);
        assertEquals(-37.617300, location.getLongitude(), 0);
    }
}
