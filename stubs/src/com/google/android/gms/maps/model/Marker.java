// Stand-in for Google Play services' Marker: a pin kept in its map's list; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String mId;
    private final boolean mVisible;
    private final List<Marker> mMarkers;

    public Marker(String id, MarkerOptions options, List<Marker> markers) {
        mId = id;
        mVisible = options.mVisible;
        mMarkers = markers;
    }

    public String getId() {
        return mId;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void remove() {
        mMarkers.remove(this);
    }

    /**
     * These setters and the info-window calls store nothing, so icon, title and flags are lost,
     * unlike the real Marker.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setTitle(String title) {
    }

    public void setDraggable(boolean draggable) {
    }

    public void setFlat(boolean flat) {
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}
