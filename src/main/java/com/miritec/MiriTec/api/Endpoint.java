/*
 * Lists server API paths, each paired with the Volley request method to use, and builds full
 * request URLs by putting Environment.BASE_URL in front of the path. Paths that contain %1$s or
 * %2$s placeholders are filled in order from the arguments given to getUrl, and any extra
 * arguments are ignored by String.format.
 */
package com.miritec.MiriTec.api;

import com.android.volley.Request.Method;
import com.miritec.MiriTec.Environment;

/**
 * Endpoint URLs for API calls.
 */
public enum Endpoint {

    /**
     * The %1$s placeholder sits in the query string, so the token passed to getUrl ends up as the
     * auth_token query parameter.
     */
    GET_ACCOUNT("/users/info.json?auth_token=%1$s", Method.GET),
    EDIT_ACCOUNT("/users/%1$s.json", Method.PUT),
    CREATE_ACCOUNT("/users.json", Method.POST),
    UPLOAD_PROFILE_PHOTO("/users/%1$s/profile_photo.json?auth_token=%2$s", Method.POST),
    SIGN_IN("/users/sign_in.json", Method.POST),
    REQUEST_CHANGE_PASSWORD("/users/password.json", Method.POST),
    REGISTER_DEVICE("/users/register_device.json", Method.POST),
    UPGRADE_USER("/users/%1$s/promote.json", Method.POST),
    SIGN_OUT("/users/sign_out.json", Method.DELETE),
    VERIFY_USER_START("/verification/start", Method.POST),
    VERIFY_USER_COMPLETE("/verification/verify", Method.POST),
    GET_LISTINGS("/listings/search.json", Method.GET),
    GET_LISTING_DETAIL("/listings/%1$s.json", Method.GET),
    GET_FAVORITE_LISTINGS("/listings/favorites", Method.GET),
    DELETE_FAVORITE("/favorite_user_listings/0.json", Method.DELETE),
    ADD_FAVORITE("/favorite_user_listings.json", Method.POST),
    HIDE_LISTING("/hidden_user_listings.json", Method.GET),
    GET_FILTER_SUGGESTIONS("/listings/tags", Method.GET),
    REPORT_SPAM("/listings/report_spam.json", Method.POST),
    GET_LANDLORD_DETAIL("/landlords/%1$s.json", Method.GET),
    GET_MESSAGES("/api/messages.json", Method.GET),
    GET_THREAD_MESSAGES("/api/messages/", Method.GET),
    GET_MESSAGE_DETAIL("/messages/%1$s/message.json", Method.GET),
    ARCHIVE_MESSAGES("/api/messages/archive.json", Method.PUT),
    MARK_MESSAGE_READ("/messages/%1$s/read.json", Method.PUT),
    REPLY_TO_MESSAGES("/messages/reply.json", Method.POST),
    REPLY_TO_MESSAGE("/api/messages/%1$s/reply.json", Method.POST),
    START_CONVERSTATION("/api/messages.json", Method.POST),
    SEND_MESSAGE("/messages.json", Method.POST),
    DELETE_MESSAGE("/messages/%1$s.json", Method.DELETE),
    TELL_A_FRIEND("/sms/share.json", Method.POST),
    GET_API_STATUS("/status", Method.GET),
    REGISTER_FOR_PUSH_NOTIFICATIONS("/users/register_device.json", Method.POST)
    ;

    /**
     * server API endpoints
     */
    private final String mEndpointUri;

    /**
     * Volley request method used with each path. The same path can carry different methods, as
     * GET_MESSAGES and START_CONVERSTATION do.
     */
    public final int httpMethod;

    private Endpoint(String endpointUri, int httpMethod) {
        mEndpointUri = endpointUri;
        this.httpMethod = httpMethod;
    }

    /**
     * @param urlFormatParams (optional) params used by the format in
     *                        {@link String#format(String, Object...)}
     * @return the full endpoint URL
     */
    public String getUrl(String... urlFormatParams) {
        // A null or empty argument array skips String.format, so the template is appended exactly
        // as written, and a path with placeholders needs its arguments. For example,
        // UPLOAD_PROFILE_PHOTO.getUrl("7", "abc") gives BASE_URL +
        // "/users/7/profile_photo.json?auth_token=abc".
        return ((urlFormatParams != null && urlFormatParams.length != 0)
                ? Environment.BASE_URL + String.format(mEndpointUri, urlFormatParams)
                : Environment.BASE_URL + mEndpointUri);
    }

}
