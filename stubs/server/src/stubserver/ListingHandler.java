// Stand-in server: listings (search, pins and clusters, detail, favourites, hidden, spam reports, tags, share) and landlords.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ListingHandler implements StubServer.Handler {
    /** Environment.DEFAULT_LATITUDE/LONGITUDE, for searches that give no point. */
    private static final double LATITUDE = 34.0905, LONGITUDE = -118.3614;
    private static final int PER_PAGE = 6;
    private final Store store;

    ListingHandler(Store store) {
        this.store = store;
    }

    @Override
    public boolean handle(Call c) throws IOException {
        Store.User u = store.auth(c);
        if (c.is("GET", "/listings/search\\.json")) {
            search(c, u, false);
        } else if (c.is("GET", "/listings/favorites|/favorite_user_listings\\.json")) {
            if (u == null) c.fail(401, "sign in first");
            else search(c, u, true);
        } else if (c.is("GET", "/listings/(\\d+)\\.json")) {
            Store.Listing l = store.listings.get(c.id(1));
            if (l == null) c.fail(404, "no such listing");
            else c.send(store.listing(l, u, c.base()));
        } else if (c.is("GET", "/landlords/(\\d+)\\.json")) {
            Store.Landlord d = store.landlords.get(c.id(1));
            if (d == null) {
                c.fail(404, "no such landlord");
                return true;
            }
            JsonArray listings = new JsonArray();
            for (Store.Listing l : store.listings.values()) {
                if (l.landlordId == d.id) listings.add(store.listing(l, u, c.base()));
            }
            JsonObject o = store.landlord(d, c.base());
            o.addProperty("landlord", true);
            o.addProperty("landlord?", true);
            o.add("listings", listings);
            c.send(o);
        } else if (c.path.equals("/listings/tags")) {
            String q = c.q("q") == null ? "" : c.q("q").toLowerCase(Locale.US);
            JsonArray tags = new JsonArray();
            for (Store.Tag t : store.tags) {
                if (t.label.toLowerCase(Locale.US).contains(q)) tags.add(Store.GSON.toJsonTree(t));
            }
            c.send(tags);
        } else if (c.is("POST", "/listings/report_spam\\.json")) {
            if (u == null) {
                c.fail(403, "must be signed in");
            } else {
                store.reports.add(Store.obj("user_id", u.id, "message", c.q("spam[message]"), "url", c.q("spam[url]")));
                c.send(new JsonObject());
            }
        } else if (c.is("POST", "/sms/share\\.json")) {
            store.shares.add(c.json);
            c.send(new JsonObject());
        } else if (c.path.matches("/(favorite|hidden)_user_listings.*") && u == null) {
            c.fail(401, "sign in first");
        } else if (c.is("POST", "/favorite_user_listings\\.json")) {
            favorite(c, u, Store.o(c.json, "favorite_user_listing").get("listing_id").getAsLong(), true);
        } else if (c.is("DELETE", "/favorite_user_listings/(\\d+)\\.json")) {
            favorite(c, u, c.q("listing_id") != null ? Long.parseLong(c.q("listing_id")) : c.id(1), false);
        } else if (c.is("POST", "/hidden_user_listings\\.json")) {
            long id = Long.parseLong(c.q("hidden_user_listing[listing_id]"));
            if (!store.listings.containsKey(id)) {
                c.fail(404, "no such listing");
            } else {
                u.hidden.put(id, c.i("hidden_user_listing[reason]", 0));
                c.ok();
            }
        } else {
            return false;
        }
        return true;
    }

    private void favorite(Call c, Store.User u, long id, boolean add) throws IOException {
        if (!store.listings.containsKey(id)) {
            c.fail(404, "no such listing");
            return;
        }
        if (add) u.favorites.add(id);
        else u.favorites.remove(id);
        c.ok();
    }

    /**
     * Listings inside the map bounds (ne_/sw_) or around lat/lon (within radius miles), by filters, sorted,
     * grouped per building (buildings=true), then clustered on a 3x3 grid below zoom 14 (clustered=true)
     * or cut into pages.
     */
    private void search(Call c, Store.User viewer, boolean favorites) throws IOException {
        double[] b = c.q("ne_latitude") == null ? null : new double[]{c.d("ne_latitude", 0), c.d("ne_longitude", 0),
                c.d("sw_latitude", 0), c.d("sw_longitude", 0)};
        double lat = c.d("lat", b == null ? LATITUDE : (b[0] + b[2]) / 2);
        double lon = c.d("lon", b == null ? LONGITUDE : (b[1] + b[3]) / 2);
        List<Store.Listing> found = new ArrayList<>();
        for (Store.Listing l : store.listings.values()) {
            if (favorites ? viewer.favorites.contains(l.id) : matches(c, l, viewer, b, lat, lon)) found.add(l);
        }
        String sort = c.q("sort") == null ? "distance" : c.q("sort");
        boolean desc = "desc".equals(c.q("direction"));
        if (sort.startsWith("newe")) {
            sort = "newest";
            found.sort(Comparator.comparing((Store.Listing l) -> Store.date(l.relistedAt)).reversed());
        } else if (sort.contains("price")) {
            found.sort(Comparator.comparingInt((Store.Listing l) -> desc ? -l.price : l.price));
        } else {
            found.sort(Comparator.comparingDouble((Store.Listing l) -> Store.km(lat, lon, l.latitude, l.longitude)));
        }

        List<List<Store.Listing>> rows = new ArrayList<>();
        Map<Long, List<Store.Listing>> inBuilding = new LinkedHashMap<>();
        boolean buildings = "true".equals(c.q("buildings"));
        for (Store.Listing l : found) {
            List<Store.Listing> row = buildings && l.buildingId != null ? inBuilding.get(l.buildingId) : null;
            if (row == null) {
                row = new ArrayList<>();
                rows.add(row);
                if (buildings && l.buildingId != null) inBuilding.put(l.buildingId, row);
            }
            row.add(l);
        }

        JsonArray clusters = new JsonArray();
        boolean clustered = "true".equals(c.q("clustered"));
        if (clustered && b != null && c.d("zoom", 21) < 14) {
            Map<String, List<List<Store.Listing>>> cells = new LinkedHashMap<>();
            for (List<Store.Listing> row : rows) {
                Store.Listing l = row.get(0);
                String cell = (int) ((l.latitude - b[2]) * 3 / (b[0] - b[2])) + "," + (int) ((l.longitude - b[3]) * 3 / (b[1] - b[3]));
                cells.computeIfAbsent(cell, k -> new ArrayList<>()).add(row);
            }
            rows.clear();
            for (Map.Entry<String, List<List<Store.Listing>>> cell : cells.entrySet()) {
                List<Store.Listing> all = new ArrayList<>();
                for (List<Store.Listing> row : cell.getValue()) all.addAll(row);
                if (all.size() < 3) {
                    rows.addAll(cell.getValue());
                    continue;
                }
                double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180, sumLat = 0, sumLng = 0;
                for (Store.Listing l : all) {
                    minLat = Math.min(minLat, l.latitude);
                    maxLat = Math.max(maxLat, l.latitude);
                    minLng = Math.min(minLng, l.longitude);
                    maxLng = Math.max(maxLng, l.longitude);
                    sumLat += l.latitude;
                    sumLng += l.longitude;
                }
                clusters.add(Store.obj("latitude", sumLat / all.size(), "longitude", sumLng / all.size(),
                        "cluster_count", all.size(), "geohash", cell.getKey(), "bounds", Store.obj("min_latitude", minLat,
                                "max_latitude", maxLat, "min_longitude", minLng, "max_longitude", maxLng)));
            }
        }

        int page = Math.max(1, c.i("page", 1));
        int pages = Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE);
        List<List<Store.Listing>> shown = clustered ? rows
                : rows.subList(Math.min(rows.size(), (page - 1) * PER_PAGE), Math.min(rows.size(), page * PER_PAGE));
        JsonArray listings = new JsonArray();
        if (!"1".equals(c.q("result_count_only"))) {
            for (List<Store.Listing> row : shown) {
                listings.add(row.size() == 1 ? store.listing(row.get(0), viewer, c.base()) : store.building(row, viewer, c.base()));
            }
        }
        long sum = 0;
        for (Store.Listing l : found) sum += l.price;
        c.send(Store.obj("listings", listings, "clusters", clusters, "total_results", found.size(),
                "total_pages", pages, "current_page", page, "results_per_page", PER_PAGE,
                "avg_price", found.isEmpty() ? 0 : sum / found.size(), "requires_zoom", false,
                "sort", sort, "direction", desc ? "desc" : "asc"));
    }

    private boolean matches(Call c, Store.Listing l, Store.User viewer, double[] b, double lat, double lon) {
        if (b != null && (l.latitude > b[0] || l.longitude > b[1] || l.latitude < b[2] || l.longitude < b[3])) return false;
        if (viewer != null && !"1".equals(c.q("hidden")) && viewer.hidden.containsKey(l.id)) return false;
        if (!in(c.list("bedrooms[]"), l.bedrooms) || !in(c.list("bathrooms[]"), l.bathrooms)
                || !in(c.list("category[]"), l.category)) return false;
        if ("1".equals(c.q("dogs")) && !l.dogs || "1".equals(c.q("cats")) && !l.cats) return false;
        if (!l.tags.containsAll(c.list("tags[]"))) return false;
        int max = c.i("max_price", 0);
        if (l.price < c.i("min_price", 0) || max > 0 && l.price > max) return false;
        return b != null || Store.km(lat, lon, l.latitude, l.longitude) / 1.609344 <= c.d("radius", Double.MAX_VALUE);
    }

    /** The filter's top bedroom and bath slots send 4, meaning "4 or more". */
    private static boolean in(List<String> values, int n) {
        return values.isEmpty() || values.contains(String.valueOf(Math.min(n, 4)));
    }
}
