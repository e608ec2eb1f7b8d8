// Stand-in for Google Play services' BitmapDescriptor: a marker icon; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
