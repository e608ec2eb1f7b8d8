// Stand-in for Google Play services' StreetViewPanorama: takes the settings; no imagery.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {
    StreetViewPanorama() {
    }

    public void setStreetNamesEnabled(boolean enabled) {
    }

    public void setUserNavigationEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setPanningGesturesEnabled(boolean enabled) {
    }

    public void setPosition(LatLng position) {
    }
}
