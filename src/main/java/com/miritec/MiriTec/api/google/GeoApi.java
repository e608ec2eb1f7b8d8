/*
 * Declares Retrofit endpoints for the Google Maps web API: place autocomplete, reverse geocoding
 * limited to localities, place details and directions. The paths are relative, so the client must
 * be built with GOOGLE_MAPS_API_ENDPOINT as its base URL. Methods that take a Callback run
 * asynchronously and deliver the parsed response to it, while the autocomplete overload without a
 * Callback returns SuggestionResponse directly and blocks its caller. OK is the status string that
 * responses are compared against.
 */
package com.miritec.MiriTec.api.google;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Interface for the Google Geo API.
 *
 */
public interface GeoApi {

    public final static String OK = "OK";
    public final static String BROWSER_API_KEY = "YOUR_GOOGLE_API_KEY";
    public final static String AUTOCOMPLETE_URL = "/place/autocomplete/json?key=" + BROWSER_API_KEY;
    public final static String GEOCODE_LOCALITY_URL = "/geocode/json?result_type=locality&key=" + BROWSER_API_KEY;
    public final static String GOOGLE_MAPS_API_ENDPOINT = "https://maps.googleapis.com/maps/api";

    @GET(AUTOCOMPLETE_URL)
    public void autocomplete(@Query("input") String query, Callback<SuggestionResponse> cb);

    @GET(AUTOCOMPLETE_URL)
    public SuggestionResponse autocomplete(@Query("input") String query);

    @GET(GEOCODE_LOCALITY_URL)
    public void getPlaceName(@Query("latlng") String latlng, Callback<GeocodeResponse> cb);

    @GET("/place/details/json?sensor=false&key=" + BROWSER_API_KEY)
    public void details(@Query("reference") String reference, Callback<GeoDetailResponse> cb);

    /**
     * Unlike the other paths, the directions path carries no key parameter; origin, destination
     * and mode are appended as query parameters.
     */
    @GET("/directions/json?alternatives=false")
    public void getDirections(@Query("origin") String fromAddress,
                              @Query("destination") String toAddress,
                              @Query("mode") String mode,
                              Callback<DirectionsResponse> callback);
}
