// Stand-in for Google Play services' MarkerOptions: visibility of a new marker; nothing is drawn, so its place is not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    boolean mVisible = true;

    public MarkerOptions position(LatLng position) {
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
