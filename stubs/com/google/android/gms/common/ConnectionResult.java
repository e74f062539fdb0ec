// Stand-in for Google Play services (com.google.android.gms.common), a host program these
// machines lack: the outcome of a connection attempt.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
