// Stand-in for Google Play services (com.google.android.gms.common.api), a host program these
// machines lack: an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
