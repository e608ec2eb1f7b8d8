package com.miritec.MiriTec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.google.GeoApi;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.model.Filters;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.Tag;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.text.style.CustomTypefaceSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers: what the app keeps in shared preferences (signed-in user, filters, locations,
 * the photo last viewed), server dates, distances, formatting, sounds and small view helpers.
 * Locations are stored as "lat,lng" text.
 */
public class Utils {

    public static final DecimalFormat MILES_FORMAT = new DecimalFormat("#.#");

    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("miritec", Context.MODE_PRIVATE);
    }

    // Signed-in user

    /**
     * Null when nobody is signed in.
     */
    public static User getUserFromSharedPreferences(Context context) {
        return GSON.fromJson(prefs(context).getString("user", null), User.class);
    }

    /**
     * A null user signs out.
     */
    public static void storeUserInUserPreferences(Context context, User user) {
        prefs(context).edit().putString("user", user == null ? null : GSON.toJson(user)).apply();
    }

    public static boolean hasUser(Context context) {
        return getUserFromSharedPreferences(context) != null;
    }

    /**
     * Null when nobody is signed in.
     */
    public static String getAuthToken(Context context) {
        User user = getUserFromSharedPreferences(context);
        return user == null ? null : user.getAuthToken();
    }

    /**
     * -1 when nobody is signed in.
     */
    public static long getUserId(Context context) {
        User user = getUserFromSharedPreferences(context);
        return user == null ? -1 : user.getUserId();
    }

    public static String getPhotoUrl(Context context) {
        User user = getUserFromSharedPreferences(context);
        return user == null ? null : user.getProfilePhotoDisplay();
    }

    /**
     * Keeps a newly uploaded photo as the stored user's photo.
     */
    public static void storeProfilePhotoUrl(Context context, String url) {
        User user = getUserFromSharedPreferences(context);
        if (user != null) {
            user.setProfilePhotoDisplay(url);
            storeUserInUserPreferences(context, user);
        }
    }

    public static int getUnreadThreadCount(Context context) {
        return prefs(context).getInt("unread_thread_count", 0);
    }

    public static void storeUnreadThreadCount(Context context, int count) {
        prefs(context).edit().putInt("unread_thread_count", count).apply();
    }

    /**
     * The "pushId userId" pair last registered with the server; "" when none.
     */
    public static String getAPIDUploaded(Context context) {
        return prefs(context).getString("apid_uploaded", "");
    }

    /**
     * Null forgets the registration.
     */
    public static void setAPIDUploaded(String value, Context context) {
        prefs(context).edit().putString("apid_uploaded", value).apply();
    }

    // Sound

    /**
     * "true" or "false"; sounds are on until turned off.
     */
    public static String getSoundPrefFromSharedPreferences(Context context) {
        return prefs(context).getString("sound", "true");
    }

    public static void setSoundPref(String value, Context context) {
        prefs(context).edit().putString("sound", value).apply();
    }

    /**
     * Plays a raw sound unless sounds are turned off in the settings.
     */
    public static void playSound(Context context, int rawResId) {
        if (!Boolean.parseBoolean(getSoundPrefFromSharedPreferences(context))) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    // The photo last viewed in a gallery, handed back to the list that opened it; -1 for none

    public static void setViewedPhotoId(Context context, long id) {
        prefs(context).edit().putLong("viewed_photo_id", id).apply();
    }

    public static long getViewedPhotoId(Context context) {
        return prefs(context).getLong("viewed_photo_id", -1);
    }

    public static void setIsViewedPhotoLiked(Context context, boolean liked) {
        prefs(context).edit().putBoolean("viewed_photo_liked", liked).apply();
    }

    public static boolean isViewedPhotoLiked(Context context) {
        return prefs(context).getBoolean("viewed_photo_liked", false);
    }

    public static void setViewedPhotoLikesCount(Context context, int count) {
        prefs(context).edit().putInt("viewed_photo_likes", count).apply();
    }

    public static int getViewedPhotoLikesCount(Context context) {
        return prefs(context).getInt("viewed_photo_likes", -1);
    }

    // Locations and map state

    public static void storeLastKnownLocation(Context context, double latitude, double longitude) {
        prefs(context).edit().putString("last_location", latitude + "," + longitude).apply();
    }

    /**
     * Null when no location was stored.
     */
    public static LatLng getLastKnownLocation(Context context) {
        return toLatLng(prefs(context).getString("last_location", null));
    }

    /**
     * The location searched from: the saved filters' location, else the last known location; null
     * when neither exists.
     */
    public static LatLng getLocation(Context context) {
        Filters filters = getFiltersFromSharedPreferences(context);
        if (filters != null && filters.getLatitude() != null && filters.getLongitude() != null) {
            return new LatLng(filters.getLatitude(), filters.getLongitude());
        }
        return getLastKnownLocation(context);
    }

    /**
     * The saved filters' map zoom; 0 when none.
     */
    public static int getZoom(Context context) {
        Filters filters = getFiltersFromSharedPreferences(context);
        return filters == null ? 0 : filters.getZoomLevel();
    }

    public static boolean isFirstTimeMap(Context context) {
        return prefs(context).getBoolean("first_time_map", true);
    }

    public static void storeIsFirstTimeMap(Context context, boolean firstTime) {
        prefs(context).edit().putBoolean("first_time_map", firstTime).apply();
    }

    public static void setLastViewedMarkerId(Context context, String markerId) {
        prefs(context).edit().putString("last_viewed_marker", markerId).apply();
    }

    public static void addViewedMarkerCoordinate(Context context, LatLng coordinate) {
        Set<String> viewed = new HashSet<String>(
                prefs(context).getStringSet("viewed_markers", Collections.<String>emptySet()));
        viewed.add(getGeopointString(coordinate));
        prefs(context).edit().putStringSet("viewed_markers", viewed).apply();
    }

    /**
     * Empty when no marker was viewed.
     */
    public static LatLng[] getViewedMarkerCoordinates(Context context) {
        Set<String> viewed = prefs(context).getStringSet("viewed_markers", Collections.<String>emptySet());
        LatLng[] coordinates = new LatLng[viewed.size()];
        int i = 0;
        for (String point : viewed) {
            coordinates[i++] = toLatLng(point);
        }
        return coordinates;
    }

    /**
     * The place distances and travel times on a listing are measured from, with its name.
     */
    public static void storeSelectedLocation(Context context, LatLng location, String name) {
        prefs(context).edit().putString("selected_location", getGeopointString(location))
                .putString("selected_location_name", name).apply();
    }

    /**
     * Null when no place was selected.
     */
    public static LatLng getSelectedLatLng(Context context) {
        return toLatLng(prefs(context).getString("selected_location", null));
    }

    public static String getSelectedLocationName(Context context) {
        return prefs(context).getString("selected_location_name", null);
    }

    /**
     * Equal within about ten metres.
     */
    public static boolean equalsLocations(double lat1, double lng1, double lat2, double lng2) {
        return Math.abs(lat1 - lat2) < 0.0001 && Math.abs(lng1 - lng2) < 0.0001;
    }

    /**
     * Rounded to a tenth of a mile.
     */
    public static float getMilesBetween(LatLng from, LatLng to) {
        float[] meters = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, meters);
        return Math.round(meters[0] / 160.9344f) / 10f;
    }

    /**
     * "lat,lng", as the Google web APIs take a point.
     */
    public static String getGeopointString(LatLng location) {
        return location.latitude + "," + location.longitude;
    }

    private static LatLng toLatLng(String geopoint) {
        if (geopoint == null) {
            return null;
        }
        String[] parts = geopoint.split(",");
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    /**
     * Nothing to move: the map view draws no my-location button of its own here.
     */
    public static void moveMapMyLocationButton(View mapView) {
    }

    public static String getGoogleMapsAPIKey(Context context) {
        return GeoApi.BROWSER_API_KEY;
    }

    // Filters and tags

    /**
     * Null when no filters were saved.
     */
    public static Filters getFiltersFromSharedPreferences(Context context) {
        return GSON.fromJson(prefs(context).getString("filters", null), Filters.class);
    }

    public static void storeFiltersInFiltersPreferences(Context context, Filters filters) {
        prefs(context).edit().putString("filters", GSON.toJson(filters)).apply();
    }

    /**
     * Reads the objects Tag.toJson writes.
     */
    public static List<Tag> getTagListArray(JSONArray array) throws JSONException {
        List<Tag> tags = new ArrayList<Tag>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Tag tag = new Tag();
            tag.setId(o.optInt("id"));
            tag.setLabel(o.optString("label", null));
            tag.setRating(o.optInt("rating"));
            tag.setTextId(o.optString("textid", null));
            tags.add(tag);
        }
        return tags;
    }

    // Parsing and formatting

    /**
     * Reads the server's ISO-8601 times, e.g. "2015-03-05T14:07:00-07:00", "2015-03-05T21:07:00.123Z"
     * or "2015-03-05T14:07:00-0700". Null, "" and "null" (a JSON null read as text) give null.
     */
    public static Date parseServerDate(String date) throws ParseException {
        if (TextUtils.isEmpty(date) || "null".equals(date)) {
            return null;
        }
        String normalized = date.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(normalized);
    }

    /**
     * Reads "key|label" items, e.g. "1|Apartment".
     */
    public static SparseArray<String> parseStringArray(Context context, int arrayResId) {
        SparseArray<String> result = new SparseArray<String>();
        for (String item : context.getResources().getStringArray(arrayResId)) {
            String[] parts = item.split("\\|", 2);
            result.put(Integer.parseInt(parts[0]), parts[1]);
        }
        return result;
    }

    public static String makeAddressString(String street, String city, String state) {
        return makeAddressString(street, city, state, null);
    }

    /**
     * "street, city, state zip", leaving out empty parts; "" when all are empty.
     */
    public static String makeAddressString(String street, String city, String state, String zip) {
        StringBuilder address = new StringBuilder();
        for (String part : new String[] {street, city, state}) {
            if (!TextUtils.isEmpty(part)) {
                address.append(address.length() > 0 ? ", " : "").append(part);
            }
        }
        if (!TextUtils.isEmpty(zip)) {
            address.append(address.length() > 0 ? " " : "").append(zip);
        }
        return address.toString();
    }

    /**
     * Cuts text longer than maxLength and ends it with an ellipsis, keeping it within maxLength.
     */
    public static String formatLongString(Context context, String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength - 1).trim() + "\u2026";
    }

    /**
     * How long ago the listing was (re)listed, e.g. "3 days ago"; "" when unknown.
     */
    public static CharSequence getTimeSinceListed(Context context, Listing listing) {
        Date listed = listing.getRelistedAt();
        return listed == null ? "" : DateUtils.getRelativeTimeSpanString(listed.getTime());
    }

    /**
     * 1250 gives "1,250".
     */
    public static String addThousandsSeparator(int value) {
        return String.format(Locale.US, "%,d", value);
    }

    /**
     * "Jane" and "Doe" give "Jane D."; "" when both are empty.
     */
    public static String getLandlordShortName(String firstName, String lastName, Context context) {
        String name = firstName == null ? "" : firstName;
        if (!TextUtils.isEmpty(lastName)) {
            name += " " + lastName.charAt(0) + ".";
        }
        return name.trim();
    }

    /**
     * Shows the title in the activity's action bar and returns it.
     */
    public static String formatActionBarTitle(String title, BaseActivity activity) {
        activity.setActionBarTitle(title);
        return title;
    }

    /**
     * The text in the action bar font.
     */
    public static CharSequence getStyledActionBarText(Context context, CharSequence text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new CustomTypefaceSpan(context, context.getString(R.string.font_whitney_semibold)),
                0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    public static CharSequence getStyledActionBarText(Context context, int stringResId) {
        return getStyledActionBarText(context, context.getString(stringResId));
    }

    /**
     * Digits only: "(234) 567 - 8901" gives "2345678901".
     */
    public static String sanitizePhoneNumber(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    /**
     * "data:image/jpeg;base64,…", the form the server takes photos in.
     */
    public static String getJpegBase64RepresentationDataUri(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlankString(String text) {
        return text == null || text.trim().isEmpty();
    }

    // Views and device

    /**
     * The theme's action bar height in pixels.
     */
    public static int calculateActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    public static float getPixelsFromDp(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the compound drawables at their own sizes; nulls remove them.
     */
    public static void setCompoundDrawablesCompatibility(TextView view, Drawable left, Drawable top,
            Drawable right, Drawable bottom) {
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * True when some camera app can take a picture.
     */
    public static boolean canCapturePhoto(Context context) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens the dialer with the listing's contact phone, or its landlord's.
     */
    public static void makeCall(Listing listing, Activity activity) {
        String phone = listing.getContactPhone();
        if (TextUtils.isEmpty(phone) && listing.getLandlord() != null) {
            phone = listing.getLandlord().getPhone();
        }
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone))));
    }
}
