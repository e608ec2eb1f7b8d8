// Stand-in for Google Play services' Projection: Web-Mercator screen mapping from the camera and the view size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double mScale;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mScale = Math.pow(2, camera.zoom);
        mCenterX = x(camera.target.longitude) * mScale;
        mCenterY = y(camera.target.latitude) * mScale;
        mWidth = width;
        mHeight = height;
    }

    /** World x at zoom 0, where 256 pixels span 360 degrees. */
    static double x(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static LatLng toLatLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - y / 128)))), x / 256 * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) * mScale - mCenterX + mWidth / 2.0),
                (int) Math.round(y(location.latitude) * mScale - mCenterY + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    private LatLng fromScreen(double x, double y) {
        return toLatLng((x - mWidth / 2.0 + mCenterX) / mScale, (y - mHeight / 2.0 + mCenterY) / mScale);
    }

    public VisibleRegion getVisibleRegion() {
        // Only the bounds are filled in, from the bottom-left and top-right screen corners, while
        // the real VisibleRegion also carries the four corner points.
        return new VisibleRegion(new LatLngBounds(fromScreen(0, mHeight), fromScreen(mWidth, 0)));
    }
}
