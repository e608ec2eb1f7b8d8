package com.miritec.MiriTec.api;

public interface PlaceNameListener {

    /**
     * placeName is "city, state" or just the city, and null when no city or neighborhood was
     * found.
     */
    void onPlaceNameReceived(String placeName);

}
