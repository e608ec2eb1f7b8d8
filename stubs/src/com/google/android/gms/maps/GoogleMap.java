// Stand-in for Google Play services' GoogleMap: keeps markers and camera, reports camera moves; no rendering.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final List<Marker> mMarkers = new ArrayList<Marker>();
    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener mCameraListener;
    private OnMarkerClickListener mMarkerListener;
    private boolean mMyLocationEnabled;
    private int mNextMarkerId;

    GoogleMap(View view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** Jumps to the new camera; the listener and the callback hear of it on the main looper. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // The duration is ignored and onCancel is never called, because no animation runs that a
        // later camera move could interrupt.
        final CameraPosition camera = update.toCamera(mView.getWidth(), mView.getHeight());
        mCamera = camera;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraListener != null) {
                    mCameraListener.onCameraChange(camera);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    /** What a tap on the marker does. */
    boolean clickMarker(Marker marker) {
        // A false result leads to nothing more here, while the real map then moves the camera to
        // the marker and opens its info window.
        return mMarkerListener != null && mMarkerListener.onMarkerClick(marker);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /** The device's last GPS fix while the my-location layer is on. */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerListener = listener;
    }

    /**
     * This setter and the next two drop their argument, so map taps and location changes are never
     * reported and no custom info window is used.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }
}
