// Stand-in for Google Play services' LocationRequest: the default request; it has no settings here.
package com.google.android.gms.location;

public final class LocationRequest {
    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
