// Stand-in for Google Play services (com.google.android.gms.location), a host program these
// machines lack: the settings of a location request. The stand-in's FusedLocationApi answers every
// request with one fix, so the settings are taken but not acted on.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        return this;
    }
}
