/*
 * Holds the signed-in user's identity, auth token, role flags, profile images, dates and unread
 * thread counts. Most members are plain getters and setters, but several fields, such as hideEmail
 * and drivetimeAddress, have a setter and no getter in this class. The create-listing radius sits
 * two objects deep, so Gson writes and reads it at the same nesting as the settings JSON.
 */
package com.miritec.MiriTec.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Signed-in user. Filled by Gson (underscore naming) and by UserResponseListener; both read the
 * same keys, so the fields that do not follow the naming policy carry their key.
 */
public class User {

    /**
     * Under the naming policy userId would map to user_id, so the server's id key is named here.
     */
    @SerializedName("id")
    private long userId;
    private String authToken;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String businessName;
    private String profilePhotoDisplay;
    private String displayProfileImageUrl;
    /**
     * The boolean fields drop the "is" prefix that their setters use, so under the naming policy
     * the keys are landlord, verified, rp_verified, connected_to_facebook and hide_email.
     */
    private boolean landlord;
    private boolean verified;
    private boolean rpVerified;
    private boolean connectedToFacebook;
    private boolean hideEmail;
    private String facebookOauthAccessToken;
    /**
     * The naming policy would give facebook_profile_image_url, so the server's fb_profile_image
     * key is named.
     */
    @SerializedName("fb_profile_image")
    private String facebookProfileImageUrl;
    /**
     * createdDate and updatedDate would map to created_date and updated_date, so the keys
     * created_at and updated_at are named. registrationDate keeps the policy key
     * registration_date.
     */
    @SerializedName("created_at")
    private Date createdDate;
    private Date registrationDate;
    @SerializedName("updated_at")
    private Date updatedDate;
    /**
     * Unread counts are kept separately for the landlord and renter roles; only the renter count
     * can be read back here.
     */
    private int landlordUnreadThreadsCount;
    private int renterUnreadThreadsCount;
    private Address drivetimeAddress;
    /**
     * settings.global.create_listing_radius
     */
    private Settings settings;

    /**
     * These classes exist only to give the radius its nesting. They are private, so only
     * setCreateListingRadius builds them.
     */
    private static class Settings {
        private Global global;
    }

    private static class Global {
        /**
         * Kept as a String, and this class never parses it as a number.
         */
        private String createListingRadius;
    }

    /**
     * Boxes the primitive field, so the result is never null; an unset id comes back as 0.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Same as getAuthToken.
     */
    public String getAuthenticationToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getProfilePhotoDisplay() {
        return profilePhotoDisplay;
    }

    public void setProfilePhotoDisplay(String profilePhotoDisplay) {
        this.profilePhotoDisplay = profilePhotoDisplay;
    }

    public void setDisplayProfileImageUrl(String displayProfileImageUrl) {
        this.displayProfileImageUrl = displayProfileImageUrl;
    }

    public boolean isLandlord() {
        return landlord;
    }

    /**
     * The setter is named setIsLandlord while the getter is isLandlord; the field name is what
     * decides the JSON key.
     */
    public void setIsLandlord(boolean landlord) {
        this.landlord = landlord;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setIsVerified(boolean verified) {
        this.verified = verified;
    }

    public void setIsRpVerified(boolean rpVerified) {
        this.rpVerified = rpVerified;
    }

    public void setIsConnectedToFacebook(boolean connectedToFacebook) {
        this.connectedToFacebook = connectedToFacebook;
    }

    public void setHideEmail(boolean hideEmail) {
        this.hideEmail = hideEmail;
    }

    public void setFacebookOauthAccessToken(String facebookOauthAccessToken) {
        this.facebookOauthAccessToken = facebookOauthAccessToken;
    }

    public void setFacebookProfileImageUrl(String facebookProfileImageUrl) {
        this.facebookProfileImageUrl = facebookProfileImageUrl;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * The setter name says "Thread", but the field it sets, landlordUnreadThreadsCount, gives the
     * key landlord_unread_threads_count.
     */
    public void setLandlordUnreadThreadCount(int count) {
        this.landlordUnreadThreadsCount = count;
    }

    public int getRenterUnreadThreadsCount() {
        return renterUnreadThreadsCount;
    }

    public void setRenterUnreadThreadsCount(int count) {
        this.renterUnreadThreadsCount = count;
    }

    public void setDrivetimeAddress(Address drivetimeAddress) {
        this.drivetimeAddress = drivetimeAddress;
    }

    /**
     * Builds a new Settings and Global on each call and replaces the old ones, so the chain is
     * never half-built. For example, setCreateListingRadius("5") gives
     * settings.global.create_listing_radius "5".
     */
    public void setCreateListingRadius(String radius) {
        settings = new Settings();
        settings.global = new Global();
        settings.global.createListingRadius = radius;
    }
}
