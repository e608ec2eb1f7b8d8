/*
 * One geocoding match; Gson maps the key formatted_address onto formattedAddress.
 */
package com.miritec.MiriTec.api.google;

import com.google.gson.annotations.SerializedName;

public class GeocodeResult {

    @SerializedName("formatted_address")
    private String formattedAddress;

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
