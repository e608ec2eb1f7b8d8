package com.miritec.MiriTec.api.google;

import com.google.gson.JsonObject;

/**
 * Place details. The result is kept as raw JSON; GeoService reads geometry.location from it.
 */
public class GeoDetailResponse extends GoogleResponse {

    private JsonObject result;

    public JsonObject getResult() {
        return result;
    }
}
