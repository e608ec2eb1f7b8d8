// Stand-in for Google Play services' CameraUpdate: a target and zoom, or bounds to fit into the view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MAX_ZOOM = 21;

    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition toCamera(int width, int height) {
        if (mBounds == null) {
            return mPosition;
        }
        double west = Projection.x(mBounds.southwest.longitude);
        double east = Projection.x(mBounds.northeast.longitude);
        double north = Projection.y(mBounds.northeast.latitude);
        double south = Projection.y(mBounds.southwest.latitude);
        // The real map refuses a bounds update before its view is laid out; here the fit is worked
        // from whatever width and height are passed.
        double scale = Math.min((width - 2 * mPadding) / (east - west), (height - 2 * mPadding) / (south - north));
        float zoom = (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
        LatLng center = Projection.toLatLng((west + east) / 2, (north + south) / 2);
        return new CameraPosition(center, zoom);
    }
}
