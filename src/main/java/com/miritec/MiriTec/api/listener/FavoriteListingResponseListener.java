/*
 * Parses a JSON array with PadListingResponseListener.parseListings and then sets favorited to
 * true on every returned listing, whatever value the JSON or the parser gave. Entries holding
 * nested listings are dropped by that shared parser.
 */
package com.miritec.MiriTec.api.listener;

import com.miritec.MiriTec.model.Listing;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class FavoriteListingResponseListener extends APIClientArrayResponseListener<List<Listing>> {

    @Override
    public List<Listing> parseResponse(JSONArray response) throws JSONException {
        List<Listing> listings = PadListingResponseListener.parseListings(response);
        for(Listing listing : listings)
        {
            listing.setFavorited(true);
        }
        return listings;
    }
}
