/*
 * Builds a Listing model from a server JSON object. updated_at is read from the outer object, then
 * the reader switches to a nested "listing" object when one exists and reads everything else from
 * it. Missing fields fall back to opt* defaults: 0, false, NaN or null. Bad dates are logged and
 * the date is left unset. A JSONException can still come out of the photos array. A landlord,
 * average rent or address is attached only when its source data is present.
 */
package com.miritec.MiriTec.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.miritec.MiriTec.model.Address;
import com.miritec.MiriTec.model.AverageRent;
import com.miritec.MiriTec.model.Landlord;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.Photo;
import com.miritec.MiriTec.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListingParser {
    private static final Logger logger = LoggerFactory.getLogger(ListingParser.class);

    public ListingParser() {
        //no-op
    }

    /**
     * Instance entry point that delegates to the static parser.
     */
    public Listing parseResponse(JSONObject response) throws JSONException {
        return parseListing(response);
    }

    public static Listing parseListing(JSONObject o) throws JSONException {
        Listing l = new Listing();

        // Read before the unwrap below, so this timestamp comes from the outer envelope.
        String updatedAt = o.optString("updated_at", null);
        try {
            l.setUpdatedAt(Utils.parseServerDate(updatedAt));
        } catch (ParseException e) {
            Log.e(ListingParser.class.getSimpleName(), "Error parsing updatedAt " + updatedAt, e);
        }

        JSONObject listing = o.optJSONObject("listing");
        // For input like {"updated_at":..., "listing":{...}} the remaining fields come from the
        // inner object; otherwise from o itself.
        o = (listing == null) ? o : listing;
        // optLong yields 0 when the key is absent.
        l.setId(o.optLong("id"));
        l.setApartmentNumber(o.optString("apartment_no", null));
        String availability = o.optString("availability", null);
        try {
            l.setAvailability(Utils.parseServerDate(availability));
        } catch (ParseException e) {
            Log.e(ListingParser.class.getSimpleName(), "Error parsing availability " + availability, e);
        }
        l.setBathrooms(o.optInt("bathrooms"));
        l.setBedrooms(o.optInt("bedrooms"));
        l.setBuildingId(o.optLong("building_id"));
        l.setCategory(o.optInt("category"));
        l.setCats(o.optBoolean("cats"));
        l.setClustered(o.optBoolean("clustered"));
        l.setContactEmail(o.optString("contact_email", null));
        l.setContactFirstName(o.optString("contact_first_name", null));
        l.setContactLastName(o.optString("contact_last_name", null));
        l.setContactPhone(o.optString("contact_phone", null));
        l.setDogs(o.optBoolean("dogs"));
        l.setFavorited(o.optBoolean("favorited"));
        l.setFavoritesCount(o.optInt("favorites_count"));
        l.setFullUrl(o.optString("full_url", null));
        l.setApproximateAddress(o.optBoolean("is_approximate_address"));
        l.setLandlord(parseLandLord(o.optJSONObject("landlord")));
        // optDouble yields NaN when absent, so missing coordinates show up as NaN, not 0.
        l.setLatitude(o.optDouble("latitude"));
        l.setLongitude(o.optDouble("longitude"));
        l.setLongDescription(o.optString("long_description", null));
        l.setOwnedByCurrentUser(o.optBoolean("owned_by_current_user"));
        l.setPhotos(parsePhotos(o.optJSONArray("photos")));
        l.setPrice(o.optInt("price"));
        String relistedAt = o.optString("relisted_at", null);
        try {
            l.setRelistedAt(Utils.parseServerDate(relistedAt));
        } catch (ParseException e) {
            Log.e(ListingParser.class.getSimpleName(), "Error parsing relistedAt " + relistedAt, e);
        }
        l.setShortDescription(o.optString("short_description", null));
        l.setShortUrl(o.optString("short_url", null));
        l.setSource(o.optString("source", null));
        l.setSourceUrl(o.optString("source_url", null));
        l.setType(o.optString("type", null));
        // isNull is true for a missing key or a JSON null; guarding here keeps Android's optString
        // from turning a JSON null into the text "null".
        if (!o.isNull("video_url")) {
            l.setVideoUrl(o.optString("video_url", null));
        }
        l.setViewed(o.optBoolean("viewed"));

        // Left unset on the Listing when the key is absent or not an object.
        if (o.optJSONObject("average_rent") != null) {
            l.setAverageRent(parseRentAverage(o.optJSONObject("average_rent")));
        }

        String city = o.optString("city", null);
        String state = o.optString("state", null);
        String streetAddress = o.optString("street_address", null);
        String zipcode = o.optString("zipcode", null);
        // One non-empty part is enough; for example, with only city present the Address has a null
        // street, state and zipcode.
        if (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(state) ||
                !TextUtils.isEmpty(streetAddress) || !TextUtils.isEmpty(zipcode)) {
            Address a = new Address();
            a.setStreet(streetAddress);
            a.setCity(city);
            a.setState(state);
            a.setZipcode(zipcode);
            l.setAddress(a);
        }

        return l;
    }

    /**
     * A null input yields a null landlord.
     */
    private static Landlord parseLandLord(JSONObject o) {
        Landlord l;

        if (o == null) {
            l = null;
        } else {
            l = new Landlord();

            l.setBusinessName(o.optString("business_name", null));
            l.setCanContact(o.optBoolean("can_contact"));
            // A separate key that includes the question mark, read independently of can_contact.
            l.setCanContactQuestion(o.optBoolean("can_contact?"));
            l.setDisplayProfileImageUrl(o.optString("profile_photo_display", null));
            l.setFirstName(o.optString("first_name", null));
            l.setFullUrl(o.optString("full_url", null));
            l.setId(o.optLong("id"));
            l.setLastName(o.optString("last_name", null));
            l.setListingsCount(o.optInt("listings_count"));
            l.setOrganic(o.optBoolean("organic"));
            l.setPhone(o.optString("phone", null));
            // Same key as the display image URL above, but with no fallback, so a missing key
            // gives an empty string here.
            l.setProfilePhotoDisplay(o.optString("profile_photo_display"));
            l.setRpVerified(o.optBoolean("rp_verified"));
            l.setVerified(o.optBoolean("verified"));



            String created_at = o.optString("created_at", null);

            // A new formatter per call, as SimpleDateFormat keeps mutable state; Z expects an
            // offset such as -0800 after the seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

            if (created_at != null) {
                try {
                    Date created_date = sdf.parse(created_at);
                    l.setCreatedAt(created_date);
                } catch (ParseException e) {
                    // On a non-matching date the trace is printed and createdAt stays unset;
                    // parsing continues.
                    e.printStackTrace();
                }
            }
        }
        return l;
    }

    /**
     * A missing key gives NaN, which stays NaN after the cast to float.
     */
    private static AverageRent parseRentAverage(JSONObject o) {
        AverageRent ar = null;
        if (o != null) {
            ar = new AverageRent(
                    (float) o.optDouble("average_price"),
                    (float) o.optDouble("percent_diff"));
        }
        return ar;
    }

    /**
     * Never returns null: an absent array gives an empty list.
     */
    private static List<Photo> parsePhotos(JSONArray a) throws JSONException {
        List<Photo> photos = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole parseListing call.
                JSONObject o = a.getJSONObject(i);
                Photo p = new Photo();
                p.setId(o.optLong("id"));
                p.setLargeImageUrl(o.optString("large_image_url", null));
                p.setThumbnailImageUrl(o.optString("thumbnail_image_url", null));
                photos.add(p);
            }
        }
        return photos;
    }
}
