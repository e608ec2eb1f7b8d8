/*
 * Holds one shared, lazily created instance that stores the latest known map coordinate. Callers
 * set the coordinate and read it back later, and it reads as null until the first set.
 */
package com.miritec.MiriTec.gps;

import com.google.android.gms.maps.model.LatLng;

public class CurrentLocationManager {

    private static CurrentLocationManager currentLocationManager = null;

    private LatLng location;

    public static CurrentLocationManager getCurrentLocationManager() {
        if (currentLocationManager == null) {
            currentLocationManager = new CurrentLocationManager();
        }
        return currentLocationManager;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
