package com.miritec.MiriTec.api;

import com.miritec.MiriTec.Environment;

/**
 * Endpoint URLs for API calls.
 */
public enum Endpoint {

    /**
     * Each %1$s or %2$s in a path needs a matching argument in getUrl.
     */
    GET_ACCOUNT("/users/info.json?auth_token=%1$s", 0),
    EDIT_ACCOUNT("/users/%1$s.json", 2),
    CREATE_ACCOUNT("/users.json", 1),
    UPLOAD_PROFILE_PHOTO("/users/%1$s/profile_photo.json?auth_token=%2$s", 1),
    SIGN_IN("/users/sign_in.json", 1),
    REQUEST_CHANGE_PASSWORD("/users/password.json", 1),
    REGISTER_DEVICE("/users/register_device.json", 1),
    UPGRADE_USER("/users/%1$s/promote.json", 1),
    SIGN_OUT("/users/sign_out.json", 3),
    VERIFY_USER_START("/verification/start", 1),
    VERIFY_USER_COMPLETE("/verification/verify", 1),
    GET_LISTINGS("/listings/search.json", 0),
    GET_LISTING_DETAIL("/listings/%1$s.json", 0),
    GET_FAVORITE_LISTINGS("/listings/favorites", 0),
    DELETE_FAVORITE("/favorite_user_listings/0.json", 3),
    ADD_FAVORITE("/favorite_user_listings.json", 1),
    HIDE_LISTING("/hidden_user_listings.json", 0),
    GET_FILTER_SUGGESTIONS("/listings/tags", 0),
    REPORT_SPAM("/listings/report_spam.json", 1),
    GET_LANDLORD_DETAIL("/landlords/%1$s.json", 0),
    GET_MESSAGES("/api/messages.json", 0),
    GET_THREAD_MESSAGES("/api/messages/", 0),
    GET_MESSAGE_DETAIL("/messages/%1$s/message.json", 0),
    ARCHIVE_MESSAGES("/api/messages/archive.json", 2),
    MARK_MESSAGE_READ("/messages/%1$s/read.json", 2),
    REPLY_TO_MESSAGES("/messages/reply.json", 1),
    REPLY_TO_MESSAGE("/api/messages/%1$s/reply.json", 1),
    START_CONVERSTATION("/api/messages.json", 1),
    SEND_MESSAGE("/messages.json", 1),
    DELETE_MESSAGE("/messages/%1$s.json", 3),
    TELL_A_FRIEND("/sms/share.json", 1),
    GET_API_STATUS("/status", 0),
    REGISTER_FOR_PUSH_NOTIFICATIONS("/users/register_device.json", 1)
    ;

    /**
     * server API endpoints
     */
    private final String mEndpointUri;

    /**
     * Integer code stored with each path. The same path can carry different codes, as GET_MESSAGES
     * and START_CONVERSTATION do.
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
        return ((urlFormatParams != null && urlFormatParams.length != 0)
                ? Environment.BASE_URL + String.format(mEndpointUri, urlFormatParams)
                : Environment.BASE_URL + mEndpointUri);
    }

}
