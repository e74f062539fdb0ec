// Stand-in for Google Play services (com.google.android.gms.location), a host program these
// machines lack. Without the fused provider, a request is answered with the newest last known fix
// of the platform's GPS, network and passive providers, sent to the request's PendingIntent as a
// LocationResult. With no fix at all, the intent is sent without a result, as the fused provider
// reports that no location is available.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
            Context ctx = client.getContext();
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : PROVIDERS) {
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
            Intent fillIn = new Intent();
            if (newest != null) {
                fillIn.putExtra(LocationResult.EXTRA_LOCATION_RESULT, new LocationResult(newest));
            }
            try {
                callbackIntent.send(ctx, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // the receiver is gone; the fix is dropped, as the fused provider does
            }
        }
    };

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private LocationServices() {
    }
}
