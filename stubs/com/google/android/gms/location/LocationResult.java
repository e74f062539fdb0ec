// Stand-in for Google Play services (com.google.android.gms.location), a host program these
// machines lack: the fix delivered to a PendingIntent, carried in the intent's extras. The
// stand-in's FusedLocationApi delivers one fix at a time.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public final class LocationResult implements Parcelable {
    static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final Location mLocation;

    LocationResult(Location location) {
        mLocation = location;
    }

    public static boolean hasResult(Intent intent) {
        return intent.hasExtra(EXTRA_LOCATION_RESULT);
    }

    public static LocationResult extractResult(Intent intent) {
        return intent.getParcelableExtra(EXTRA_LOCATION_RESULT);
    }

    public Location getLastLocation() {
        return mLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mLocation.writeToParcel(dest, flags);
    }

    public static final Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel in) {
            return new LocationResult(Location.CREATOR.createFromParcel(in));
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };
}
