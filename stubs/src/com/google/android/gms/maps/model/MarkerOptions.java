// Stand-in for Google Play services' MarkerOptions: position and visibility of a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    boolean mVisible = true;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }
}
