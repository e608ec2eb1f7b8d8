/*
 * Wraps the geo calls behind GeoApi and the platform Geocoder, and hands results to listeners
 * instead of returning them. getPlaceName reverse-geocodes coordinates in the background and sends
 * a label to the place-name listener. getDurations starts one directions request per travel mode
 * and reports one total per mode. The autocomplete and place-details calls feed the suggestion
 * listeners, and getSuggestionList is the only blocking call. Each listener is a single slot set
 * through its setter, and a result that arrives while its slot is null is dropped.
 */
package com.miritec.MiriTec.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.miritec.MiriTec.api.google.DirectionsResponse;
import com.miritec.MiriTec.api.google.GeoApi;
import com.miritec.MiriTec.api.google.GeoDetailResponse;
import com.miritec.MiriTec.api.google.GeocodeResponse;
import com.miritec.MiriTec.api.google.GeocodeResult;
import com.miritec.MiriTec.api.google.Leg;
import com.miritec.MiriTec.api.google.Route;
import com.miritec.MiriTec.api.google.Suggestion;
import com.miritec.MiriTec.api.google.SuggestionResponse;
import com.miritec.MiriTec.util.Utils;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GeoService {

    /**
     * Travel-mode strings sent to the directions call; each one also serves as the
     * DirectionListener tag that is reported back with the duration.
     */
    public static final String DRIVING = "driving";
    public static final String TRANSIT = "transit";
    public static final String BICYCLING = "bicycling";
    public static final String WALKING = "walking";

    private GeoApi geoApi;
    /**
     * Each setter replaces the listener held in its slot, so only the most recent listener of each
     * kind is notified.
     */
    private RouteReceivedListener routeReceivedListener;
    private DurationListener durationListener;
    private PlaceNameListener placeNameListener;
    private SuggestionListener suggestionListener;
    private SuggestionListener autocompleteListener;

    public GeoService(GeoApi geoApi) {
        this.geoApi = geoApi;
    }

    public void getPlaceName(LatLng latLng, Context context) {
        // The provider name is left empty because this Location only carries the coordinates to
        // PlaceNameTask.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        PlaceNameTask task = new PlaceNameTask(context);
        task.execute(location);
    }

    public void getPlaceName(Location location, Context context) {
        PlaceNameTask task = new PlaceNameTask(context);
        task.execute(location);
    }

    public String extractFirstLocation(GeocodeResponse geocodeResponse) {
        List<GeocodeResult> results = geocodeResponse.getResults();
        // Returns the first result's formatted address, or null when the result list is null or
        // empty.
        return (results != null && !results.isEmpty()) ? results.get(0).getFormattedAddress() : null;
    }

    /**
     * Reverse-geocodes a single Location in the background and passes a "city, region" label, or
     * null, to onPlaceNameReceived.
     */
    private class PlaceNameTask extends AsyncTask<Location, Void, String> {
        Context mContext;

        private PlaceNameTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Location... params) {
            Geocoder geo = new Geocoder(mContext);
            Location location = params[0];
            List<Address> addresses = null;

            try {
                // Asks for at most one address. An IOException, or an IllegalArgumentException for
                // out-of-range coordinates, leaves addresses null, and the task then returns null.
                addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            }
            catch (IOException | IllegalArgumentException e) {
                // handled later
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                String city = address.getLocality();

                // When the locality is missing, the sub-locality stands in as the city.
                if (city == null) {
                    // use neighborhood
                    city = address.getSubLocality();
                }

                // The region falls back from admin area to sub-admin area to country name; if all
                // three are null, the ", region" suffix is left off.
                String state = address.getAdminArea();
                if (state == null) {
                    state = address.getSubAdminArea();
                }

                // fallback to country
                if (state == null) {
                    state = address.getCountryName();
                }

                // With no city, null is returned even when a region was found. For example, a null
                // locality, sub-locality "Midtown" and admin area "Ontario" give "Midtown,
                // Ontario".
                if (city != null) {
                    StringBuilder locationBuilder = new StringBuilder(city);
                    if (state != null) {
                        locationBuilder.append(", ").append(state);
                    }

                    return locationBuilder.toString();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String address) {
            // A null name is forwarded as well, so listeners see failed lookups.
            onPlaceNameReceived(address);
        }
    }

    private void onPlaceNameReceived(String name) {
        if (placeNameListener != null) {
            placeNameListener.onPlaceNameReceived(name);
        }
    }

    public void setPlaceNameListener(PlaceNameListener placeNameListener) {
        this.placeNameListener = placeNameListener;
    }

    /**
     * Fires four independent asynchronous requests, and the duration listener is called once per
     * mode in whatever order the responses arrive.
     */
    public void getDurations(LatLng location, LatLng destination) {
        String locationString = Utils.getGeopointString(location);
        String destinationString = Utils.getGeopointString(destination);
        geoApi.getDirections(locationString, destinationString, DRIVING, new DirectionListener(DRIVING));
        geoApi.getDirections(locationString, destinationString, TRANSIT, new DirectionListener(TRANSIT));
        geoApi.getDirections(locationString, destinationString, BICYCLING, new DirectionListener(BICYCLING));
        geoApi.getDirections(locationString, destinationString, WALKING, new DirectionListener(WALKING));
    }

    private class DirectionListener implements retrofit.Callback<DirectionsResponse> {

        private String tag;

        private DirectionListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void success(DirectionsResponse directionsResponse, Response response) {
            // Stays 0 when there is no route, so a duration of 0 means the same as a failed
            // request.
            long duration = 0;

            List<Route> routeList = directionsResponse.getRoutes();
            if (routeList.size() > 0) {
                Route route = routeList.get(0);
                // Only the driving request passes its route on, so each getDurations call forwards
                // at most one route.
                if (routeReceivedListener != null && DRIVING.equals(tag)) {
                    routeReceivedListener.onRouteReceived(route);
                }

                // Adds up the legs of the first route only; for example, legs of 300 and 120 give
                // 420.
                for (Leg leg : route.getLegs()) {
                    duration += leg.getDuration().getValue();
                }
            }

            if (durationListener != null) {
                durationListener.onDurationReceived(tag, duration);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (durationListener != null) {
                durationListener.onDurationReceived(tag, 0);
            }
        }
    }

    /**
     * Runs autocomplete synchronously on the calling thread. Null predictions become an empty list,
     * so the result is never null.
     */
    public List<Suggestion> getSuggestionList(String term) {
        SuggestionResponse suggestionResponse = geoApi.autocomplete(term);
        List<Suggestion> suggestions = suggestionResponse.getPredictions();
        if (suggestions == null) {
            suggestions = new ArrayList<>();
        }
        return suggestions;
    }

    public void getSuggestionListAsync(String searchTerm) {
        geoApi.autocomplete(searchTerm, new retrofit.Callback<SuggestionResponse>() {
            @Override
            public void success(SuggestionResponse suggestionResponse, Response response) {
                // Both listeners receive the same predictions, and only when the status is "OK";
                // any other status, and any failure, produces no callback.
                if (suggestionListener != null && ("OK").equals(suggestionResponse.getStatus())) {
                    suggestionListener.onSuggestionListReceived(suggestionResponse.getPredictions());
                }
                if (autocompleteListener != null && ("OK").equals(suggestionResponse.getStatus())) {
                    autocompleteListener.onSuggestionListReceived(suggestionResponse.getPredictions());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void getPlaceDetails(String reference) {
        // Only suggestionListener receives the coordinates; autocompleteListener is not notified
        // of details.
        geoApi.details(reference, new retrofit.Callback<GeoDetailResponse>() {

            @Override
            public void success(GeoDetailResponse geoDetailResponse, Response response) {
                if (suggestionListener != null && ("OK").equals(geoDetailResponse.getStatus())) {
                    suggestionListener.onGeoDetailsReceived(extractCoordinates(geoDetailResponse.getResult()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Expects the result to have the shape geometry.location with numeric lat and lng members.
     */
    public LatLng extractCoordinates(JsonObject result) {
        JsonObject geometry = result.getAsJsonObject("geometry");
        JsonObject location = geometry.getAsJsonObject("location");
        return new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
    }

    public void setDurationListener(DurationListener durationListener) {
        this.durationListener = durationListener;
    }

    public void setRouteReceivedListener(RouteReceivedListener routeReceivedListener) {
        this.routeReceivedListener = routeReceivedListener;
    }

    public void setSuggestionListener(SuggestionListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    public void setAutoCompleteListener(SuggestionListener suggestionListener) {
        autocompleteListener = suggestionListener;
    }
}
