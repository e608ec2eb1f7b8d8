/*
 * Turns a user JSON object from the server into a User, reading each field with org.json's opt
 * getters, which return a fallback instead of throwing when a key is absent. Three server
 * timestamps go through Utils.parseServerDate, the flat drivetime keys are gathered into an
 * optional Address, and the listing radius comes from the nested settings.global object. A new
 * User is built on every call and returned even when some dates fail to parse.
 */
package com.miritec.MiriTec.api.listener;

import android.util.Log;

import com.miritec.MiriTec.model.Address;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.util.Utils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserResponseListener extends APIClientResponseListener<User> {

    @Override
    public User parseResponse(JSONObject response) throws JSONException {
        User user = new User();
        // Each of the three date fields follows this pattern: a ParseException is logged and its
        // setter is skipped, so that date keeps the User's default and parsing moves on to the
        // next field.
        String date = response.optString("created_at", null);
        try {
            user.setCreatedDate(Utils.parseServerDate(date));
        } catch (ParseException e) {
            Log.e(UserResponseListener.class.getSimpleName(), "Error parsing 'created_at'" + date, e);
        }

        String street = response.optString("drivetime_street", null);
        String city = response.optString("drivetime_city", null);
        String state = response.optString("drivetime_state", null);
        String zip = response.optString("drivetime_zipcode", null);
        // An Address is created only when at least one of the four drivetime keys gives a non-null
        // value. Otherwise no drivetime address is set, rather than an empty Address.
        if (street != null || city != null || state != null || zip != null) {
            Address address = new Address();
            address.setStreet(street);
            address.setCity(city);
            address.setState(state);
            address.setZipcode(zip);
            user.setDrivetimeAddress(address);
        }
        user.setEmail(response.optString("email", null));
        user.setFacebookOauthAccessToken(response.optString("facebook_oauth_access_token", null));
        user.setFacebookProfileImageUrl(response.optString("fb_profile_image", null));
        user.setFirstName(response.optString("first_name", null));
        // optBoolean, optLong and optInt return false or 0 for missing keys, so a response without
        // id gives userId 0, and absent flags read as false.
        user.setHideEmail(response.optBoolean("hide_email"));
        user.setUserId(response.optLong("id"));
        user.setLastName(response.optString("last_name", null));
        user.setBusinessName(response.optString("business_name", null));
        user.setPhone(response.optString("phone", null));
        date = response.optString("registration_date", null);
        try {
            user.setRegistrationDate(Utils.parseServerDate(date));
        } catch (ParseException e) {
            Log.e(UserResponseListener.class.getSimpleName(), "Error parsing 'registration_date'" + date, e);
        }
        user.setIsRpVerified(response.optBoolean("rp_verified"));
        date = response.optString("updated_at", null);
        try {
            user.setUpdatedDate(Utils.parseServerDate(date));
        } catch (ParseException e) {
            Log.e(UserResponseListener.class.getSimpleName(), "Error parsing 'updated_at'" + date, e);
        }

        user.setIsVerified(response.optBoolean("verified"));
        user.setIsConnectedToFacebook(response.optBoolean("connected_to_facebook"));
        user.setIsLandlord(response.optBoolean("landlord"));
        user.setAuthToken(response.optString("auth_token", null));
        user.setProfilePhotoDisplay(response.optString("profile_photo_display", null));
        user.setDisplayProfileImageUrl(response.optString("display_profile_image_url", null));

        user.setLandlordUnreadThreadCount(response.optInt("landlord_unread_threads_count"));
        user.setRenterUnreadThreadsCount(response.optInt("renter_unread_threads_count"));

        // The listing radius is nested under settings.global
        JSONObject settings = response.optJSONObject("settings");
        // Each level is null-checked because optJSONObject returns null when the key is missing or
        // is not an object. In that case the radius stays unset, and when present it is kept as a
        // string.
        if (settings != null) {
            JSONObject global = settings.optJSONObject("global");
            if (global != null) {
                user.setCreateListingRadius(global.optString("create_listing_radius", null));
            }
        }

        return user;
    }
}
