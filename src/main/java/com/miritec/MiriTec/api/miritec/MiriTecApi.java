/*
 * Declares the MiriTec REST endpoints. Each method pairs an HTTP verb and path with its path,
 * query and body arguments, plus a typed Callback that receives the Gson-decoded response. Most
 * calls identify the user through the query parameter named by AUTH_TOKEN. Others take no token,
 * or carry it inside a body, as addFavoriteListing does through FavoriteUserListingBody.
 */
package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.api.DELETEWITHBODY;
import com.miritec.MiriTec.model.LandlordResponse;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.ListingsResponse;
import com.miritec.MiriTec.model.Notifications;
import com.miritec.MiriTec.model.ProfilePhoto;
import com.miritec.MiriTec.model.User;
import com.miritec.MiriTec.model.messages.MessagesThread;

import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Retrofit 1 interface. Every method is asynchronous and reports back through its Callback, and
 * paths are relative to the endpoint set in MiriTecConfigurationImpl.
 */
public interface MiriTecApi {

    /**
     * Query parameter name shared by every method that takes a token, so the key is defined in one
     * place.
     */
    public static final String AUTH_TOKEN = "auth_token";

    @POST("/users.json")
    public void createAccount(
            @Body AccountBody body,
            Callback<User> callback
    );

    @POST("/users/password.json")
    public void requestChangePassword(
            @Body AccountBody body,
            Callback<Void> callback
    );

    @POST("/users/{id}/profile_photo.json")
    public void uploadPhoto(
            @Path("id") long userId, @Query(AUTH_TOKEN) String authToken, @Body AccountBody body,
            Callback<ProfilePhoto> callback
    );

    /**
     * Generic editAccount: type fills the first path segment, so the same PUT can address a
     * collection other than users. The options map goes out as extra query parameters, not as a
     * body.
     */
    @PUT("/{type}/{id}.json")
    public void editAccount(
            @Path("type") String type, @Path("id") long userId, @Query(AUTH_TOKEN) String authToken,
            @QueryMap Map<String, String> options,
            Callback<Void> callback
    );

    /**
     * Overload that targets /users/{id} and sends its changes as a Gson-serialized
     * EditAccountBody, with no token query parameter.
     */
    @PUT("/users/{id}.json")
    public void editAccount(
            @Path("id") long userId,
            @Body EditAccountBody body,
            Callback<Void> callback
    );

    @GET("/users/info.json")
    public void getAccount(
            @Query(AUTH_TOKEN) String authToken,
            Callback<User> callback
    );

    @PUT("/users/communication_preferences.json")
    public void setNotifications(
            @Query(AUTH_TOKEN) String authToken,
            @QueryMap Map<String, String> params,
            Callback<Void> callback
    );

    @GET("/users/communication_preferences.json")
    public void getNotifications(
            @Query(AUTH_TOKEN) String authToken,
            Callback<Notifications> callback
    );

    @GET("/landlords/{id}.json")
    void getLandlord(@Path("id") long id, Callback<LandlordResponse> callback);

    @POST("/users/sign_in.json")
    void signIn(@Body LogInBody body, Callback<User> callback);

    /**
     * Shares signIn's endpoint; only the serialized body differs.
     */
    @POST("/users/sign_in.json")
    void signInWithFacebook(@Body FacebookLogInBody body, Callback<User> callback);

    @POST("/users/register_device.json")
    void registerDevice(
            @Query(AUTH_TOKEN) String authToken,
            @Body RegisterDeviceBody body,
            Callback<JSONObject> callback
    );

    @DELETEWITHBODY("/users/sign_out.json")
    void signOut(@Query(AUTH_TOKEN) String authToken, @Body LogOutBody body, Callback<User> callback);

    /**
     * Paged, location-aware favorites: lat, lon and page are appended after the fixed
     * client=mobile query. The overload below takes only the token and uses a different path.
     */
    @GET("/listings/favorites?client=mobile")
    void getFavoriteListings(@Query(AUTH_TOKEN) String authToken, @Query("lat") double lat, @Query("lon") double lon, @Query("page") int page,
            Callback<ListingsResponse> callback
    );

    @GET("/favorite_user_listings.json")
    void getFavoriteListings(@Query(AUTH_TOKEN) String authToken, Callback<ListingsResponse> callback);

    @POST("/favorite_user_listings.json")
    void addFavoriteListing(@Body FavoriteUserListingBody body, Callback<Void> callback);

    /**
     * The id segment is fixed at 0; the favorite to remove is named by the listing_id query
     * parameter instead.
     */
    @DELETE("/favorite_user_listings/0.json")
    void deleteFavoriteListing(@Query(AUTH_TOKEN) String authToken, @Query("listing_id") long listingId, Callback<Void> callback);

    /**
     * Query keys use bracketed names such as hidden_user_listing[listing_id], which nest both
     * values under one parameter; the reason is sent as an int.
     */
    @POST("/hidden_user_listings.json")
    void hideListing(@Query(AUTH_TOKEN) String authToken, @Query("hidden_user_listing[listing_id]") long listingId, @Query("hidden_user_listing[reason]") int hideListingReason,
            Callback<Void> callback
    );

    /**
     * The clustered and buildings flags are sent as booleans, and params adds any further query
     * parameters, each value written through its toString.
     */
    @GET("/listings/search.json?client=mobile")
    void getPadListingPinsAndClusters(@Query(AUTH_TOKEN) String authToken,
                                      @Query("clustered") boolean isClustered,
                                      @Query("buildings") boolean isBuilding,
                                      @QueryMap Map<String, Object> params, Callback<ListingsResponse> callback);

    @GET("/listings/{id}.json")
    void getListingDetail(@Path("id") long listingId, @Query(AUTH_TOKEN) String authToken, Callback<Listing> callback);

    @POST("/messages.json")
    void startConversation(@Query(AUTH_TOKEN) String authToken, @Body MessageBody body, Callback<MessagesThread> callback);

    /**
     * archived is sent as a boolean query flag, and the reply is read into ThreadListResponse
     * through its threads key.
     */
    @GET("/messages.json")
    void getThreadList(@Query(AUTH_TOKEN) String authToken, @Query("archived") boolean isArchived, Callback<ThreadListResponse> callback);

    @GET("/messages/{id}")
    void getMessages(@Path("id") long id, @Query(AUTH_TOKEN) String authToken, Callback<MessagesThread> callback);

    @POST("/messages/{id}/reply.json")
    void replyToMessage(@Path("id") long id, @Query(AUTH_TOKEN) String authToken, @Body MessageBody body, Callback<Void> callback);

    @PUT("/messages/archive.json")
    void archiveThread(@Query(AUTH_TOKEN) String authToken, @Body MessageBody messageBody, Callback<Void> callback);
}
