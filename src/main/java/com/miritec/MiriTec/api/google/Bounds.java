/*
 * Holds the two opposite corners of a rectangle, northeast and southwest, as Geopoint values in a
 * plain mutable bean with a getter and setter for each.
 */
package com.miritec.MiriTec.api.google;

public class Bounds {

    private Geopoint northeast;
    private Geopoint southwest;

    public Geopoint getNortheast() {
        return northeast;
    }

    public void setNortheast(Geopoint northeast) {
        this.northeast = northeast;
    }

    public Geopoint getSouthwest() {
        return southwest;
    }

    public void setSouthwest(Geopoint southwest) {
        this.southwest = southwest;
    }
}
