// Stand-in server: Google Places autocomplete and details, Directions and reverse Geocode, over the seeded places.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

class GoogleHandler implements StubServer.Handler {
    /** Road distance against straight line, and speeds in km/h per travel mode. */
    private static final double DETOUR = 1.3;
    private static final String[] MODES = {"driving", "transit", "bicycling", "walking"};
    private static final double[] SPEEDS = {40, 25, 15, 5};
    private final Store store;

    GoogleHandler(Store store) {
        this.store = store;
    }

    @Override
    public boolean handle(Call c) throws IOException {
        if (c.is("GET", "/maps/api/place/autocomplete/json")) {
            String input = c.q("input") == null ? "" : c.q("input").toLowerCase(Locale.US);
            JsonArray predictions = new JsonArray();
            for (int i = 0; i < store.places.size() && predictions.size() < 5; i++) {
                Store.Place p = store.places.get(i);
                if (p.address.toLowerCase(Locale.US).contains(input)) {
                    predictions.add(Store.obj("description", p.address, "reference", "place" + i, "place_id", "place" + i));
                }
            }
            c.send(Store.obj("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS", "predictions", predictions));
        } else if (c.is("GET", "/maps/api/place/details/json")) {
            Store.Place p = null;
            for (int i = 0; i < store.places.size(); i++) {
                // Only "reference" is read, so a details request that gives just place_id gets
                // NOT_FOUND here, unlike Google, which accepts place_id.
                if (("place" + i).equals(c.q("reference"))) p = store.places.get(i);
            }
            c.send(p == null ? Store.obj("status", "NOT_FOUND") : Store.obj("status", "OK", "result", Store.obj(
                    "name", p.name, "formatted_address", p.address, "geometry", location(p.lat, p.lng))));
        } else if (c.is("GET", "/maps/api/directions/json")) {
            double[] from = point(c.q("origin")), to = point(c.q("destination"));
            if (from == null || to == null) {
                c.send(Store.obj("status", "NOT_FOUND", "routes", new JsonArray()));
                return true;
            }
            int mode = Math.max(0, Arrays.asList(MODES).indexOf(c.q("mode")));
            // Google measures the route along roads; this stub multiplies the straight-line
            // distance by DETOUR and divides by a fixed speed per mode.
            long meters = Math.round(Store.km(from[0], from[1], to[0], to[1]) * 1000 * DETOUR);
            long seconds = Math.round(meters / (SPEEDS[mode] / 3.6));
            long minutes = Math.max(1, Math.round(seconds / 60.0));
            JsonArray legs = new JsonArray(), routes = new JsonArray();
            legs.add(Store.obj("distance", Store.obj("text", String.format(Locale.US, "%.1f mi", meters / 1609.344), "value", meters),
                    "duration", Store.obj("text", minutes < 60 ? minutes + " mins" : minutes / 60 + " h " + minutes % 60 + " mins", "value", seconds),
                    "start_location", location(from[0], from[1]).get("location"), "end_location", location(to[0], to[1]).get("location")));
            routes.add(Store.obj("summary", MODES[mode], "legs", legs));
            c.send(Store.obj("status", "OK", "routes", routes));
        } else if (c.is("GET", "/maps/api/geocode/json")) {
            double[] at = point(c.q("latlng"));
            Store.Place nearest = null;
            // Unlike Google's reverse geocoding, this gives one result, the nearest seeded place
            // however far away.
            for (Store.Place p : store.places) {
                if (at != null && (nearest == null
                        || Store.km(at[0], at[1], p.lat, p.lng) < Store.km(at[0], at[1], nearest.lat, nearest.lng))) nearest = p;
            }
            JsonArray results = new JsonArray();
            if (nearest != null) {
                results.add(Store.obj("formatted_address", nearest.address, "geometry", location(nearest.lat, nearest.lng)));
            }
            c.send(Store.obj("status", nearest == null ? "ZERO_RESULTS" : "OK", "results", results));
        } else if (c.is("GET", "/maps/api/staticmap")) {
            // Google renders a map; this stub sends a stored image chosen by the center text.
            c.send(200, "image/png", store.photo("map " + c.q("center") + ".png"));
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject location(double lat, double lng) {
        return Store.obj("location", Store.obj("lat", lat, "lng", lng));
    }

    /** "lat,lng", or the name of a seeded place. */
    private double[] point(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            for (Store.Place p : store.places) {
                if (p.address.equalsIgnoreCase(text.trim()) || p.name.equalsIgnoreCase(text.trim())) return new double[]{p.lat, p.lng};
            }
            return null;
        }
    }
}
