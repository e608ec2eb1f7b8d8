package com.miritec.MiriTec.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.miritec.MiriTec.api.listener.APIClientArrayResponseListener;
import com.miritec.MiriTec.api.listener.APIClientResponseListener;
import com.miritec.MiriTec.api.listener.EmptyStringResponseListener;
import com.miritec.MiriTec.explore.HiddenPadReason;
import com.miritec.MiriTec.model.Param;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.model.post.Contact;
import com.miritec.MiriTec.model.post.UserInfo;
import com.miritec.MiriTec.model.post.UserListing;
import com.miritec.MiriTec.model.post.UserLogin;
import com.miritec.MiriTec.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class abstracts the details of API requests and responses so fragments and activities
 * don't have to perform HTTP operation themselves
 *
 */
public class APIClient {

    /**
     * Get logger for class
     */
    private static final Logger logger = LoggerFactory.getLogger(APIClient.class);

    /**
     * Singleton object
     */
    private static volatile APIClient sSharedClient;

    /**
     * Application context, needed to create request queue
     */
    private final Context mAppContext;

    /**
     * Request queue
     */
    private volatile RequestQueue mRequestQueue;

    /**
     * Get shared instance
     *
     * @param ctx Context should pass activity context, but will end up using app context instead
     * @return New APIClient shared instance
     */
    public static APIClient getSharedClient(Context ctx) {
        // The instance is created lazily on first use. Any context may be passed, because the
        // constructor keeps only the application context.
        if (sSharedClient == null) {
            sSharedClient = new APIClient(ctx);
        }

        return sSharedClient;
    }

    /**
     * Private so instances come only from getSharedClient.
     */
    private APIClient(Context ctx) {
        // store application context so we don't get activity leaks
        mAppContext = ctx.getApplicationContext();
    }

    /**
     * Get logged in user's account information
     *
     * @param userToken        User authentication token
     * @param responseCallback {@link APIClientResponseListener}
     */
    public void getAccount(String userToken, APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.GET_ACCOUNT;

        performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(userToken), null, responseCallback, responseCallback);
    }

    /**
     * Update current logged in user's facebook connection status
     *
     * @param userToken         User authentication token
     * @param responseCallback  {@link APIClientResponseListener}
     */
    public void editAccount(String userToken, long userId, boolean connectedToFacebook, APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.EDIT_ACCOUNT;

        UserInfo userInfo = new UserInfo();
        userInfo.setIsConnectedToFacebook(connectedToFacebook);

        JSONObject body = new JSONObject();

        try{
            body.put("user", userInfo.toJson());
            body.put("auth_token", userToken);

            // userId + "" turns the id into its decimal text, so 1234 becomes "1234", which is
            // then passed to getUrl. Note this overload takes the token first and the id second,
            // while the other editAccount takes the id first.
            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(userId + ""), body, responseCallback, responseCallback);
        }catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }

    /**
     * Update current logged in user information
     *
     * @param userToken        User authentication token
     * @param firstName firstName
     * @param lastName lastName
     * @param email email
     * @param phone phone
     * @param responseCallback {@link APIClientResponseListener}
     */
    public void editAccount(long userId, String userToken, String firstName,
                            String lastName, String email, String phone, APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.EDIT_ACCOUNT;

        UserInfo userInfo = new UserInfo();
        userInfo.setFirstName(firstName);
        userInfo.setLastName(lastName);
        userInfo.setEmail(email);
        userInfo.setPhone(phone);

        JSONObject body = new JSONObject();

        try{
            body.put("user", userInfo.toJson());
            body.put("auth_token", userToken);

            // Only the profile fields set above go into "user". The token travels in the body next
            // to it, not in the URL.
            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(userId + ""), body, responseCallback, responseCallback);
        }catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }

    /**
     * @param firstName         User first name
     * @param lastName          User last name
     * @param phone             User phone
     * @param email             User email address
     * @param password          User chosen password
     * @param fbId              User Facebook ID (set to null, or empty string if not available)
     * @param fbProfileUrl      URL to user's profile picture (or empty string if not available)
     * @param fbAuthToken       User's Facebook authentication token (or empty string if not available)
     * @param responseCallback  {@link APIClientResponseListener}
     */
    public void createAccount(String firstName, String lastName, String phone, String email, String password,
                              String fbId, String fbProfileUrl, String fbAuthToken, APIClientResponseListener responseCallback){

        Endpoint endpoint = Endpoint.CREATE_ACCOUNT;

        UserInfo userInfo = new UserInfo();
        userInfo.setFirstName(firstName);
        userInfo.setLastName(lastName);
        userInfo.setPhone(phone);
        userInfo.setEmail(email);
        userInfo.setPassword(password);
        userInfo.setFbId(fbId);
        userInfo.setFbProfilePhotoUrl(fbProfileUrl);
        userInfo.setFbToken(fbAuthToken);

        JSONObject body = new JSONObject();
        try{
            body.put("user", userInfo.toJson());
            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(), body, responseCallback, responseCallback);
        }catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }

    /**
     * Upload User's profile photo
     *
     * @param authToken
     * @param userId
     * @param photo
     * @param responseListener
     */
    public void uploadProfilePhoto(long userId, String authToken, Bitmap photo, APIClientResponseListener responseListener) {

        Endpoint endpoint = Endpoint.UPLOAD_PROFILE_PHOTO;

        UserInfo userInfo = new UserInfo();
        userInfo.setProfilePhoto(photo);

        JSONObject body = new JSONObject();

        try{
            body.put("user", userInfo.toJson());

            // The id and the token are passed to getUrl in that order, so the endpoint's template
            // decides where each one lands in the URL.
            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(String.valueOf(userId), authToken), body, responseListener, responseListener);
        }catch (JSONException jsonError) {
            if (responseListener != null) {
                responseListener.onAPIError(jsonError);
            }
        }
    }

    /**
     * Sign in to the app
     *
     * @param email            User email
     * @param password         User password
     * @param responseCallback {@link APIClientResponseListener}
     */
    public void signIn(String email, String password, APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.SIGN_IN;

        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(email);
        userInfo.setPassword(password);

        JSONObject body = new JSONObject();

        try{
            // The credentials are wrapped under "user_login", not "user" as the account calls use.
            body.put("user_login", userInfo.toJson());

            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(), body, responseCallback, responseCallback);
        }catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }

    /**
     * Sign in via Facebook
     *
     * @param email              User Email
     * @param facebookId         Facebook ID
     * @param facebookToken      Facebook Authentication Token
     * @param responseCallback   {@link APIClientResponseListener}
     */
    public void signInWithFacebook(String email, String facebookId,
                                   String facebookToken, APIClientResponseListener responseCallback){

        // Facebook sign-in uses the same SIGN_IN endpoint and "user_login" key as email sign-in.
        // It is built from a UserLogin model instead of UserInfo.
        Endpoint endpoint = Endpoint.SIGN_IN;

        UserLogin userLogin = new UserLogin();
        userLogin.setEmail(email);
        userLogin.setFacebookAccessToken(facebookToken);
        userLogin.setFacebookId(facebookId);

        JSONObject body = new JSONObject();

        try{
            body.put("user_login", userLogin.toJson());

            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(), body, responseCallback, responseCallback);
        }catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }

    /**
     * Change user's password
     *
     * @param userToken       User authentication token
     * @param currentPassword Current password
     * @param newPassword     New password
     * @param confirmPassword Confirmation password
     * @param responseCallback
     */
    public void changePassword(long userId, String userToken, String currentPassword, String newPassword,
                               String confirmPassword, APIClientResponseListener responseCallback){

        Endpoint endpoint = Endpoint.EDIT_ACCOUNT;

        UserInfo userInfo = new UserInfo();
        userInfo.setCurrentPassword(currentPassword);
        userInfo.setPassword(newPassword);
        userInfo.setConfirmPassword(confirmPassword);

        JSONObject body = new JSONObject();
        try{
            // The token sits at the top level of the body, and the current, new and confirmation
            // passwords are nested under "user".
            body.put("auth_token", userToken);
            body.put("user", userInfo.toJson());

            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(userId + ""), body, responseCallback, responseCallback);
        }catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }

    /**
     * Request new password email to be sent for provided email address
     *
     * @param email Email address associated with MiriTec account
     * @param responseCallback {@link APIClientResponseListener}
     */
    public void requestChangePassword(String email, APIClientResponseListener responseCallback){

        Endpoint endpoint = Endpoint.REQUEST_CHANGE_PASSWORD;

        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(email);

        JSONObject body = new JSONObject();

        try{
            body.put("user", userInfo.toJson());

            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(), body, responseCallback, responseCallback);
        }catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }

    /**
     * Register a device token with the user's account to enable push notifications
     * @param deviceToken
     * @param currentUser
     * @param responseCallback
     */
    public void registerDevice(String deviceToken, User currentUser, APIClientResponseListener responseCallback) {
        Endpoint endpoint = Endpoint.REGISTER_DEVICE;

        StringBuilder urlBuilder = new StringBuilder(endpoint.getUrl());
        // currentUser must not be null because it is dereferenced here. The token goes in the
        // query string, while the device token goes in the JSON body.
        urlBuilder.append("?auth_token=").append(currentUser.getAuthToken());
        logger.debug("url: " + redactAuthToken(urlBuilder.toString()));

        JSONObject body = new JSONObject();
        try {
            body.put("device_token", deviceToken);
            logger.debug("body: " + body.toString());
            performJsonHttpOperation(endpoint.httpMethod, urlBuilder.toString(),
                    body, responseCallback, responseCallback);
        } catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }

    /**
     * Sign out of application, revoking authentication token from MiriTec servers
     */
    public void signOut(String userToken, APIClientResponseListener responseCallback){

        Endpoint endpoint = Endpoint.SIGN_OUT;

        JSONObject body = new JSONObject();

        try{
            // The token being revoked is sent in the body rather than in the URL.
            body.put("auth_token", userToken);

            performJsonHttpOperation(endpoint.httpMethod, endpoint.getUrl(), body, responseCallback, responseCallback);
        }catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }
    }


    /**
     * Get listings
     *
     * @param page Number of page of data to return
     * @param latitude Latitude to search around
     * @param longitude Longitude to search around
     * @param apiParams Additional filter params
     * @param responseCallback {@link APIClientResponseListener}
     */
    public void getPadListings(int page, double latitude, double longitude, List<Param> apiParams, APIClientResponseListener responseCallback) {


        Endpoint endpoint = Endpoint.GET_LISTINGS;

        String url = endpoint.getUrl();
        // The first parameter opens the query with '?', and every later one joins with '&'.
        url += "?clustered=false";

        // add auth token
        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);
        // Without a stored user or with an empty token, the request goes out with no auth_token at
        // all.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {
            url += String.format("&auth_token=%1$s", currentUser.getAuthToken());
        }

        url += "&buildings=false";

        url += "&client=mobile";

        // Locale.ENGLISH keeps the decimal separator a dot whatever the device language is. %f
        // prints six decimals, so a latitude of 34.05 becomes "&lat=34.050000".
        url += String.format(Locale.ENGLISH, "&lat=%1$f", latitude);
        url += String.format(Locale.ENGLISH, "&lon=%1$f", longitude);

        url += String.format("&page=%1$d", page);

        // Filter params are appended exactly as given, including any "radius" entry. The map-based
        // calls below drop "radius". The list must not be null.
        for (Param param : apiParams) {
            url += "&" + param.Key + "=" + param.Value;
        }

        performJsonHttpOperation(
                endpoint.httpMethod,
                url,
                null, responseCallback, responseCallback);
    }

    /**
     * Get listing bubbles
     *
     * @param northEastLatitude North/East latitude of map
     * @param northEastLongitude North/East longitude of map
     * @param southWestLatitude South/West latitude of map
     * @param southWestLongitude South/West longitude of map
     * @param mapZoom Zoom level of the map
     * @param mapWidth Width of the map
     * @param mapHeight Height of the map
     * @param responseCallback {@link APIClientResponseListener}
     */
    public void getPadListingBubbles(double northEastLatitude,
                                     double northEastLongitude,
                                     double southWestLatitude,
                                     double southWestLongitude,
                                     int mapWidth,
                                     int mapHeight,
                                     float mapZoom,
                                   List<Param> apiParams,
                                     APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.GET_LISTINGS;

        // add query params to retrieve clustered list of listings
        String url = endpoint.getUrl();
        // The clustered and buildings flags set here are what distinguish this call from the pins
        // call (clustered=false) and the pins-and-clusters call (buildings=true). All three hit
        // the same endpoint.
        url += "?clustered=true";

        // add auth token
        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {
            url += String.format("&auth_token=%1$s", currentUser.getAuthToken());
        }

        url += "&buildings=false";

        url += "&client=mobile";

        // add map bounds to get listings that fall within bounds
        url += String.format(Locale.ENGLISH, "&ne_latitude=%1$f", northEastLatitude);
        url += String.format(Locale.ENGLISH, "&ne_longitude=%1$f", northEastLongitude);
        url += String.format(Locale.ENGLISH, "&sw_latitude=%1$f", southWestLatitude);
        url += String.format(Locale.ENGLISH, "&sw_longitude=%1$f", southWestLongitude);

        // The float zoom is also printed with six decimals, so 12.5f becomes "&zoom=12.500000".
        url += String.format(Locale.ENGLISH, "&zoom=%1$f", mapZoom);

        // add map dimensions
        url += String.format("&width=%1$d", mapWidth);
        url += String.format("&height=%1$d", mapHeight);

        url += "&use_relisted=1";

        // add filter params, skipping the radius
        for (int i = 0; i < apiParams.size(); i++) {
            if (!"radius".equals(apiParams.get(i).Key)) {
                url += "&" + apiParams.get(i).Key +
                        "=" + apiParams.get(i).Value;

            }
        }

        logger.debug("url " + redactAuthToken(url));

        // execute request
        performJsonHttpOperation(
                endpoint.httpMethod,
                url,
                null, responseCallback, responseCallback);
    }

    /**
     * Get listing pins
     *
     * @param northEastLatitude North/East latitude of map
     * @param northEastLongitude North/East longitude of map
     * @param southWestLatitude South/West latitude of map
     * @param southWestLongitude South/West longitude of map
     * @param mapZoom Zoom level of the map
     * @param mapWidth Width of the map
     * @param mapHeight Height of the map
     * @param responseCallback {@link APIClientResponseListener}
     */
    public void getPadListingPins(double northEastLatitude,
                                  double northEastLongitude,
                                  double southWestLatitude,
                                  double southWestLongitude,
                                  int mapWidth,
                                  int mapHeight,
                                  float mapZoom,
                                  List<Param> apiParams,
                                  APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.GET_LISTINGS;

        // add query params to retrieve unclustered list of listings
        String url = endpoint.getUrl();
        // This call differs from getPadListingBubbles only in asking for clustered=false.
        url += "?clustered=false";

        // add auth token
        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {
            url += String.format("&auth_token=%1$s", currentUser.getAuthToken());
        }

        url += "&buildings=false";

        url += "&client=mobile";

        // add map bounds to get listings that fall within bounds
        url += String.format(Locale.ENGLISH, "&ne_latitude=%1$f", northEastLatitude);
        url += String.format(Locale.ENGLISH, "&ne_longitude=%1$f", northEastLongitude);
        url += String.format(Locale.ENGLISH, "&sw_latitude=%1$f", southWestLatitude);
        url += String.format(Locale.ENGLISH, "&sw_longitude=%1$f", southWestLongitude);

        url += String.format(Locale.ENGLISH, "&zoom=%1$f", mapZoom);

        // add map dimensions
        url += String.format("&width=%1$d", mapWidth);
        url += String.format("&height=%1$d", mapHeight);

        url += "&use_relisted=1";

        // add filter params, skipping the radius
        for (int i = 0; i < apiParams.size(); i++) {
            if (!"radius".equals(apiParams.get(i).Key)) {
                url += "&" + apiParams.get(i).Key +
                        "=" + apiParams.get(i).Value;
            }
        }

        logger.debug("url " + redactAuthToken(url));

        // execute request
        performJsonHttpOperation(
                endpoint.httpMethod,
                url,
                null, responseCallback, responseCallback);
    }

    /**
     * Get listing pins and listing drawable bubbles
     *
     * @param northEastLatitude
     * @param northEastLongitude
     * @param southWestLatitude
     * @param southWestLongitude
     * @param mapWidth
     * @param mapHeight
     * @param mapZoom
     * @param responseCallback
     */
    public void getPadListingPinsAndClusters(double northEastLatitude,
                                  double northEastLongitude,
                                  double southWestLatitude,
                                  double southWestLongitude,
                                  int mapWidth,
                                  int mapHeight,
                                  float mapZoom,
                                  List<Param> apiParams,
                                  APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.GET_LISTINGS;

        // add query params to retrieve clustered list of listings
        String url = endpoint.getUrl();
        url += "?clustered=true";

        // add auth token
        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {
            url += String.format("&auth_token=%1$s", currentUser.getAuthToken());
        }

        // This is the only listing call that sends buildings=true together with clustered=true.
        url += "&buildings=true";

        url += "&client=mobile";

        // add map bounds to get listings that fall within bounds
        url += String.format(Locale.ENGLISH, "&ne_latitude=%1$f", northEastLatitude);
        url += String.format(Locale.ENGLISH, "&ne_longitude=%1$f", northEastLongitude);
        url += String.format(Locale.ENGLISH, "&sw_latitude=%1$f", southWestLatitude);
        url += String.format(Locale.ENGLISH, "&sw_longitude=%1$f", southWestLongitude);

        url += String.format(Locale.ENGLISH, "&zoom=%1$f", mapZoom);

        // add map dimensions
        url += String.format("&width=%1$d", mapWidth);
        url += String.format("&height=%1$d", mapHeight);

        url += "&use_relisted=1";

        // add filter params, skipping the radius
        for (int i = 0; i < apiParams.size(); i++) {
            if (!"radius".equals(apiParams.get(i).Key)) {
                url += "&" + apiParams.get(i).Key +
                        "=" + apiParams.get(i).Value;
            }
        }

        logger.debug("url " + redactAuthToken(url));

        // execute request
        performJsonHttpOperation(
                endpoint.httpMethod,
                url,
                null, responseCallback, responseCallback);
    }

    /**
     * Get details for the provided listing.
     *
     * @param responseCallback {@link APIClientResponseListener}
     * @param listingId Unique identifier for the listing to retrieve on server
     */
    public void getPadDetails(APIClientResponseListener responseCallback, long listingId){

        Endpoint endpoint = Endpoint.GET_LISTING_DETAIL;

        JSONObject body = new JSONObject();

        // The listing id goes into the URL through getUrl. The empty body is still passed to the
        // request.
        String url = endpoint.getUrl(String.valueOf(listingId));

        // add auth token
        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {
            url += String.format("&auth_token=%1$s", currentUser.getAuthToken());
        }

        performJsonHttpOperation(endpoint.httpMethod, url, body, responseCallback, responseCallback);
    }


    /**
     * Get favorite listings
     *
     */
    public void getFavoriteListings(APIClientArrayResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.GET_FAVORITE_LISTINGS;
        String url = endpoint.getUrl();
        url += "?clustered=false";

        // add auth token
        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {
            url += String.format("&auth_token=%1$s", currentUser.getAuthToken());
        }

        url += "&buildings=false";

        url += "&client=mobile";

        // Favorites come back as a JSON array, so the array overload is used and
        // endpoint.httpMethod is not applied.
        performJsonHttpOperation(
                url,
                null, responseCallback, responseCallback);

    }

    /**
     * Add listing to user's favorites
     *
     */
    public void addFavoriteListing(long listingId, APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.ADD_FAVORITE;

        UserListing listing = new UserListing();
        listing.setListingId(listingId);

        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);

        JSONObject body = new JSONObject();

        try {
            // add auth token
            if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {
                body.put("auth_token", currentUser.getAuthToken());
            }

            // The listing is nested under "favorite_user_listing". The auth_token is present in
            // the body only when a token is stored.
            body.put("favorite_user_listing", listing.toJson());

        } catch (JSONException jsonError) {
            if (responseCallback != null) {
                responseCallback.onAPIError(jsonError);
            }
        }

        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), body, responseCallback, responseCallback);
    }

    /**
     * Delete favorite listing
     *
     */
    public void deleteFavoriteListing(long listingId, APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.DELETE_FAVORITE;
        String url = endpoint.getUrl();

        // The listing id is sent in the query string, not in the body, which stays an empty JSON
        // object.
        url += "?listing_id=" + listingId;

        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);

        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {
            url += "&auth_token=" + currentUser.getAuthToken();
        }

        JSONObject body = new JSONObject();
        performJsonHttpOperation(endpoint.httpMethod,
                url, body, responseCallback, responseCallback);
    }

    /**
     * Hide listing
     *
     * @param listingId Id of listing to hide
     * @param reason Reason for hiding
     * @param responseCallback {@link APIClientArrayResponseListener}
     */
    public void hideListing(long listingId, HiddenPadReason reason, APIClientArrayResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.HIDE_LISTING;

        JSONArray body = new JSONArray();

        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);

        StringBuilder urlBuilder = new StringBuilder(endpoint.getUrl());

        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {

            urlBuilder.append("?auth_token=").append(currentUser.getAuthToken());

        }

        // start the query string if no auth token was added
        urlBuilder.append(urlBuilder.indexOf("?") < 0 ? "?" : "&");
        // After the ternary above, exactly one '?' starts the query, whether or not a token was
        // added. The listing id and the reason index follow as bracketed form-style keys, and
        // reason must not be null.
        urlBuilder.append("hidden_user_listing[listing_id]=").append(String.valueOf(listingId));
        urlBuilder.append("&hidden_user_listing[reason]=").append(String.valueOf(reason.getReasonIndex()));

        // The array overload takes no HTTP method, so endpoint.httpMethod is not used for this
        // call. MiriTecJsonArrayRequest decides the method.
        performJsonHttpOperation(urlBuilder.toString(), body, responseCallback, responseCallback);

    }

    public void getFilterTagSuggestions(String query, APIClientArrayResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.GET_FILTER_SUGGESTIONS;

        String url = endpoint.getUrl();

        JSONArray body = new JSONArray();

        // With a null query the request is sent with no "q" parameter. Otherwise the query is
        // URL-encoded as UTF-8, so "new york" becomes "q=new+york".
        if (query != null){
            try {
                url += "?q=" + URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }
        }

        performJsonHttpOperation(url, body, responseCallback, responseCallback);
    }

    /**
     * Send API call to report spam
     *
     * @param message Message text
     * @param url Spam listing URL
     * @param responseCallback {@link EmptyStringResponseListener} Return listener
     */
    public void reportSpam(String message, String url, EmptyStringResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.REPORT_SPAM;

        HashMap<String, String> body = new HashMap<String, String>();

        StringBuilder urlBuilder = new StringBuilder(endpoint.getUrl());
        User currentUser = Utils.getUserFromSharedPreferences(mAppContext);

        // The token is sent twice, once in the query string and once as a form field in the body.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getAuthToken())) {

            urlBuilder.append("?auth_token=").append(currentUser.getAuthToken());
            body.put("auth_token", currentUser.getAuthToken());

        }

        // Bracketed keys such as "spam[message]" are sent as form fields through a string POST,
        // not as JSON.
        body.put("spam[message]", message);
        body.put("spam[url]", url);

        // This call expects a string response, which is why it uses the form POST wrapper instead
        // of the JSON wrappers.
        performPostHttpOperation(endpoint.httpMethod, urlBuilder.toString(), body,
                responseCallback, responseCallback);
    }

    /**
     * Fetch landlord details.
     *
     * @param responseCallback {@link APIClientResponseListener} Return listener
     * @param landlordId landlord id to get details of.
     */
    public void getLandlordDetails(APIClientResponseListener<?> responseCallback, long landlordId){

        Endpoint endpoint = Endpoint.GET_LANDLORD_DETAIL;

        JSONObject body = new JSONObject();

        // The endpoint URL is used as the format pattern, so the landlord id only appears where
        // that URL carries a matching conversion. Any other '%' in it would also be read as a
        // format conversion.
        final String url = String.format(endpoint.getUrl(), landlordId);

        performJsonHttpOperation(
                endpoint.httpMethod,
                url,
                body, responseCallback, responseCallback);
    }

    /**
     * Retrieve list of message threads
     * @param user
     * @param responseCallback
     */
    public void getThreadList(User user, boolean archived,
        APIClientResponseListener<JSONObject> responseCallback) {

        Endpoint endpoint = Endpoint.GET_MESSAGES;

        StringBuilder urlBuilder = new StringBuilder(endpoint.getUrl());
        // user must not be null, and the token is always appended, even when it is empty.
        urlBuilder.append("?auth_token=").append(user.getAuthToken());

        // The archived flag is only ever sent as true. When it is false the parameter is left out
        // entirely.
        if (archived) {
            urlBuilder.append("&archived=true");
        }

        logger.debug("url " + redactAuthToken(urlBuilder.toString()));

        JSONObject body = new JSONObject();
        performJsonHttpOperation(endpoint.httpMethod,
                urlBuilder.toString(), body, responseCallback, responseCallback);
    }

    /**
     * Get list of messages for a particular thread
     *
     * @param user
     * @param thread
     * @param responseCallback
     */
    public void getThreadMessages(User user, MessagesThread thread, APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.GET_THREAD_MESSAGES;
        StringBuilder urlBuilder = new StringBuilder(endpoint.getUrl());
        // The thread id and ".json" are appended straight after the endpoint URL, before the
        // query. A thread id of 42 gives "<endpoint url>42.json?auth_token=...".
        urlBuilder.append(thread.getId()).append(".json");
        urlBuilder.append("?auth_token=").append(user.getAuthToken());
        logger.debug("url " + redactAuthToken(urlBuilder.toString()));

        JSONObject params = new JSONObject();
        performJsonHttpOperation(endpoint.httpMethod,
                urlBuilder.toString(), params, responseCallback, responseCallback);
    }

    /**
     * Get details for provide message id
     *
     * @param responseCallback The response callback/listener
     * @param messageId  message thread ID
     */
    public void getMessageDetail(APIClientResponseListener responseCallback, long messageId) {

        Endpoint endpoint = Endpoint.GET_MESSAGE_DETAIL;

        JSONObject params = new JSONObject();

        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), params, responseCallback, responseCallback);
    }

    /**
     * Archive messages
     *
     * @param responseCallback The response callback/listener
     */
    public void archiveMessage(APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.ARCHIVE_MESSAGES;

        JSONObject params = new JSONObject();

        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), params, responseCallback, responseCallback);
    }

    /**
     * Mark a message as read
     *
     * @param responseCallback The response callback/listener
     * @param messageId
     */
    public void markMessageRead(APIClientResponseListener responseCallback, long messageId) {

        Endpoint endpoint = Endpoint.MARK_MESSAGE_READ;

        JSONObject params = new JSONObject();

        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), params, responseCallback, responseCallback);
    }

    /**
     * Reply to multiple messages
     *
     * @param responseCallback The response callback/listener
     */
    public void replyToMultipleMessages(APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.REPLY_TO_MESSAGES;

        JSONObject params = new JSONObject();

        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), params, responseCallback, responseCallback);
    }

    /**
     * Reply to message
     *
     * @param responseCallback The response callback/listener
     */
    public void replyToMessage(APIClientResponseListener responseCallback, User user,
                               long thread, long listing, String replyMessage) {

        Endpoint endpoint = Endpoint.REPLY_TO_MESSAGE;
        JSONObject body = new JSONObject();

        StringBuilder url = new StringBuilder(endpoint.getUrl(String.valueOf(thread)));
        url.append("?auth_token=").append(user.getAuthToken());

        JSONObject message = new JSONObject();
        try {
            message.put("listing_id", listing);
            message.put("body", replyMessage);
            // City and state are always sent as empty strings alongside the listing id and the
            // body text.
            message.put("location_city", "");
            message.put("location_state", "");

            body.put("message", message);
            performJsonHttpOperation(endpoint.httpMethod, url.toString(), body,
                    responseCallback, responseCallback);
        } catch (JSONException e) {
            // responseCallback must not be null here, because unlike the account calls it is
            // invoked without a check.
            responseCallback.onAPIError(e);
        }
    }

    /**
     * Start a conversation
     *
     * @param responseCallback The response callback/listener
     */
    public void startConversation(APIClientResponseListener responseCallback, User user,
                               long listing, String message) {

        Endpoint endpoint = Endpoint.START_CONVERSTATION;
        JSONObject body = new JSONObject();

        // This call starts a new conversation, so unlike replyToMessage no thread id goes into the
        // URL.
        StringBuilder url = new StringBuilder(endpoint.getUrl());
        url.append("?auth_token=").append(user.getAuthToken());

        JSONObject data = new JSONObject();
        try {
            data.put("listing_id", listing);
            data.put("body", message);
            data.put("location_city", "");
            data.put("location_state", "");

            body.put("message", data);
            performJsonHttpOperation(endpoint.httpMethod, url.toString(), body,
                    responseCallback, responseCallback);
        } catch (JSONException e) {
            responseCallback.onAPIError(e);
        }
    }

    /**
     * Archive one or more conversation threads
     *
     * @param responseCallback The response callback/listener
     * @param user
     * @param messageThreads
     */
    public void archiveMessages(Set<MessagesThread> messageThreads,
        APIClientResponseListener responseCallback, User user) {

        Endpoint endpoint = Endpoint.ARCHIVE_MESSAGES;
        JSONObject body = new JSONObject();

        StringBuilder url = new StringBuilder(endpoint.getUrl());
        url.append("?auth_token=").append(user.getAuthToken());

        JSONObject params = new JSONObject();
        try {
            JSONArray value = new JSONArray();
            // An empty set sends "threads": [], and each thread adds its id once. The resulting
            // body looks like {"message":{"threads":[1,2]}}.
            for (MessagesThread thread : messageThreads) {
                value.put(thread.getId());
            }
            params.put("threads", value);
            body.put("message", params);

            logger.debug("url: " + redactAuthToken(url.toString()));
            logger.debug("sending body: " + body.toString());
            performJsonHttpOperation(endpoint.httpMethod, url.toString(), body,
                    responseCallback, responseCallback);
        } catch (JSONException e) {
            responseCallback.onAPIError(e);
        }
    }

    /**
     * Send a message
     *
     * @param responseCallback The response callback/listener
     */
    public void sendMessage(APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.SEND_MESSAGE;

        JSONObject params = new JSONObject();

        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), params, responseCallback, responseCallback);
    }

    /**
     * Delete message
     *
     * @param id
     *
     * @param responseCallback The response callback/listener
     */
    public void deleteMessage(APIClientResponseListener responseCallback, long id) {

        Endpoint endpoint = Endpoint.DELETE_MESSAGE;

        JSONObject params = new JSONObject();

        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), params, responseCallback, responseCallback);
    }

    /**
     * POST to the tell-a-friend api call
     *
     * @param contacts Array of contacts for invites
     * @param responseCallback
     */
    public void tellAFriend(Contact[] contacts, APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.TELL_A_FRIEND;

        try {
            JSONObject bodyObject = new JSONObject();
            JSONArray contactArray = new JSONArray();
            // Each contact is serialized on its own into the "contacts" array. contacts must not
            // be null, and an empty array sends "contacts": [].
            for (Contact contact : contacts) {
                contactArray.put(contact.toJson());
            }

            bodyObject.put("contacts", contactArray);
            performJsonHttpOperation(endpoint.httpMethod,
                    endpoint.getUrl(), bodyObject, responseCallback, responseCallback);
        } catch (JSONException e) {
            responseCallback.onAPIError(e);
        }
    }

    /**
     * Get the status of the API
     * @param responseCallback
     */
    public void getAPIStatus(APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.GET_API_STATUS;
        JSONObject body = new JSONObject();
        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), body, responseCallback, responseCallback);
    }

    /**
     * Register the device for push notifications
     * @param responseCallback
     */
    public void registerForPushNotifications(APIClientResponseListener responseCallback) {

        Endpoint endpoint = Endpoint.REGISTER_FOR_PUSH_NOTIFICATIONS;
        JSONObject body = new JSONObject();
        performJsonHttpOperation(endpoint.httpMethod,
                endpoint.getUrl(), body, responseCallback, responseCallback);
    }

    /**
     * Mask the auth token in a URL so it can be logged
     */
    private static String redactAuthToken(String url) {
        // Replaces every auth_token value up to the next '&' or the end of the string. For
        // example, "...?auth_token=abc&page=2" is logged as "...?auth_token=***&page=2". Only URLs
        // pass through here.
        return url.replaceAll("auth_token=[^&]*", "auth_token=***");
    }

    /**
     * Get app request queue
     */
    @SuppressWarnings("ConstantConditions")
    private RequestQueue getRequestQueue() {
        // The queue is created on the first request and then reused, so every call made through
        // this client shares one Volley queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mAppContext);
        }
        return mRequestQueue;
    }

    /**
     * Wrapper for executing API calls via Volley
     *
     * @param requestUrl
     * @param successCallback {@link Response.Listener} invoked when request is successful
     * @param errorCallback {@link Response.ErrorListener} invoked when request is not successful
     */
    @SuppressWarnings("SameParameterValue")
    private void performJsonHttpOperation(int method, String requestUrl, JSONObject body,
                                          Response.Listener<JSONObject> successCallback,
                                          Response.ErrorListener errorCallback) {
        // The application context is passed to every request object, so no request holds onto an
        // activity.
        Request<JSONObject>
                request = new MiriTecJsonObjectRequest(mAppContext, method, requestUrl, body, successCallback, errorCallback);
        // set timeout and retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    /**
     * JSON array body override
     * @param requestUrl
     * @param body
     * @param successCallback
     * @param errorCallback
     */
    @SuppressWarnings("SameParameterValue")
    private void performJsonHttpOperation(String requestUrl, JSONArray body,
        Response.Listener<JSONArray> successCallback,
        Response.ErrorListener errorCallback) {

        // Array requests take no method argument, so the method is whatever MiriTecJsonArrayRequest
        // uses.
        Request<JSONArray> request = new MiriTecJsonArrayRequest(mAppContext, requestUrl, body,
            successCallback, errorCallback);

        // set timeout and retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    /**
     * Wrapper for executing API POST calls via Volley
     *
     * @param method
     * @param requestUrl
     * @param successCallback {@link Response.Listener} invoked when request is successful
     * @param errorCallback {@link Response.ErrorListener} invoked when request is not successful
     */
    @SuppressWarnings("SameParameterValue")
    private void performPostHttpOperation(int method, String requestUrl, HashMap<String, String> body,
                                          Response.Listener<String> successCallback, Response.ErrorListener errorCallback){

        // Unlike the JSON wrappers, this request is built without a context.
        Request<String> request = new  MiriTecPostRequest(method, requestUrl, body, successCallback, errorCallback);
        // set timeout and retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }
}
