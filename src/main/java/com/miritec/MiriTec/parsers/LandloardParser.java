/*
 * Reads every landlord field with an opt call, so a missing key never throws; only the listings
 * loop can raise JSONException.
 */
package com.miritec.MiriTec.parsers;

import com.miritec.MiriTec.model.LandlordResponse;
import com.miritec.MiriTec.model.Listing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a LandlordResponse from the landlord JSON, with the keys Gson reads; missing fields take
 * the opt defaults. Each listing goes through ListingParser.
 */
public class LandloardParser {

    public static LandlordResponse parseLandlord(JSONObject o) throws JSONException {
        LandlordResponse l = new LandlordResponse();
        // optLong gives 0 when id is missing or not numeric; the boolean and int reads below
        // likewise fall back to false and 0.
        l.setId(o.optLong("id"));
        // The null fallback makes absent text fields null rather than empty text.
        l.setFirstName(o.optString("first_name", null));
        l.setLastName(o.optString("last_name", null));
        l.setBusinessName(o.optString("business_name", null));
        l.setBusinessStreetAddress(o.optString("business_street_address", null));
        l.setBusinessZip(o.optString("business_zip", null));
        l.setVerified(o.optBoolean("verified"));
        l.setRpVerified(o.optBoolean("rp_verified"));
        l.setRpVerifiedNotified(o.optString("rp_verified_notified", null));
        l.setCreatedAt(o.optString("created_at", null));
        l.setUpdatedAt(o.optString("updated_at", null));
        l.setFullUrl(o.optString("full_url", null));
        l.setLandlordQuestion(o.optBoolean("landlord?"));
        l.setLandlord(o.optBoolean("landlord"));
        l.setListingsCount(o.optInt("listings_count"));
        l.setCanContact(o.optBoolean("can_contact"));
        l.setProfilePhotoDisplay(o.optString("profile_photo_display", null));

        // A missing array gives an empty list, never null.
        ArrayList<Listing> listings = new ArrayList<>();
        // optJSONArray also gives null when listings holds a non-array value, which the check then
        // treats like a missing array.
        JSONArray a = o.optJSONArray("listings");
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                // Each element must be a JSON object; getJSONObject throws otherwise, which aborts
                // the whole parse.
                listings.add(ListingParser.parseListing(a.getJSONObject(i)));
            }
        }
        l.setListings(listings);
        return l;
    }
}
