/*
 * Parses a paged listing search result into a ListingsResponse. Paging, sort and average-price
 * fields are read leniently, but the listings array is required. parseListings is public and
 * static, so the favorites listener reuses it on bare arrays.
 */
package com.miritec.MiriTec.api.listener;

import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.ListingsResponse;
import com.miritec.MiriTec.parsers.ListingParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PadListingResponseListener extends APIClientResponseListener<ListingsResponse> {

    @Override
    public ListingsResponse parseResponse(JSONObject response) throws JSONException {
        ListingsResponse listings = new ListingsResponse();

        listings.setAvgPrice(response.optInt("avg_price"));
        listings.setCurrentPage(response.optInt("current_page"));
        listings.setDirection(response.optString("direction", null));
        // getJSONArray throws when listings is absent and fails the whole parse, while each opt
        // call falls back to 0, false or null.
        listings.setListings(parseListings(response.getJSONArray("listings")));
        listings.setRequiresZoom(response.optBoolean("requires_zoom"));
        listings.setResultsPerPage(response.optInt("results_per_page"));
        listings.setSort(response.optString("sort", null));
        listings.setTotalPages(response.optInt("total_pages"));
        listings.setTotalResults(response.optInt("total_results"));

        return listings;
    }

    /**
     * A null array gives an empty list. A non-object element makes getJSONObject throw.
     */
    public static List<Listing> parseListings(JSONArray response) throws JSONException {
        List<Listing> listings = new ArrayList<Listing>();

        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                JSONObject o = response.getJSONObject(i);

                JSONArray a = o.optJSONArray("listings");

                // Entries with a non-empty nested listings array are skipped. For example, three
                // objects where one has listings:[{...}] yield two Listing objects.
                if (a == null || a.length() == 0) {
                    Listing l = ListingParser.parseListing(o);
                    listings.add(l);
                }
            }
        }

        return listings;
    }
}
