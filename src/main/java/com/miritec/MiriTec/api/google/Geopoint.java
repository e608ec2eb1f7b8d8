package com.miritec.MiriTec.api.google;

/**
 * A point as Google writes it: lat and lng.
 */
public class Geopoint {

    private double lat;
    private double lng;
}
