// Stand-in for Google Play services (com.google.android.gms.location), a host program these
// machines lack: the fused location calls the SDK makes.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent);
}
