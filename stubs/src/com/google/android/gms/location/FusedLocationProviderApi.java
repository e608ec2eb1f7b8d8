// Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last GPS fix, else the last network fix, else null. */
    public Location getLastLocation(GoogleApiClient client) {
        Location location = manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The request is ignored: updates come from the GPS provider alone, with no minimum time or
     * distance, rather than from the fused choice of sources.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        }, Looper.getMainLooper());
    }
}
