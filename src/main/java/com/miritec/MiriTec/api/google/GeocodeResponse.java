/*
 * Gson fills results from the response's "results" array; the status comes from GoogleResponse.
 */
package com.miritec.MiriTec.api.google;

import java.util.List;

/**
 * Reverse geocoding result list.
 */
public class GeocodeResponse extends GoogleResponse {

    private List<GeocodeResult> results;

    public List<GeocodeResult> getResults() {
        return results;
    }
}
