package com.miritec.MiriTec.api.google;

import java.util.List;

/**
 * Directions result. Routes is required by GeoService.
 */
public class DirectionsResponse extends GoogleResponse {

    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }
}
