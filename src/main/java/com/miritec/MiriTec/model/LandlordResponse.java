/*
 * Holds one landlord record as Gson reads it from JSON. Each field is bound to a JSON key by
 * @SerializedName, so Gson fills the private fields by reflection, and the getters and setters
 * only read and write them. The record can carry its own listings as a nested list of Listing
 * objects. Nothing is parsed or checked here: dates stay as the server's text, and keys missing
 * from the JSON leave fields at Java defaults (0, false or null).
 */
package com.miritec.MiriTec.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LandlordResponse {

    /**
     * A primitive long, so a record without an "id" key gets 0 rather than null, and callers
     * cannot tell a missing id from id 0.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("business_name")
    private String businessName;

    @SerializedName("business_street_address")
    private String businessStreetAddress;

    @SerializedName("business_zip")
    private String businessZip;

    @SerializedName("verified")
    private boolean verified;

    @SerializedName("rp_verified")
    private boolean rpVerified;

    /**
     * Kept as a String here, while ListingLandlordResponse maps the same "rp_verified_notified"
     * key to a boolean.
     */
    @SerializedName("rp_verified_notified")
    private String rpVerifiedNotified;

    /**
     * Raw server text; this class does not parse it. ListingLandlordResponse.convertToLandlord
     * shows these strings being turned into dates with Utils.parseServerDate.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("full_url")
    private String fullUrl;

    /**
     * The key literally includes a question mark and is distinct from the plain "landlord" key
     * below, so the two booleans are filled independently and can differ.
     */
    @SerializedName("landlord?")
    private boolean isLandlordQuestion;

    @SerializedName("listings_count")
    private int listingsCount;

    @SerializedName("can_contact")
    private boolean isCanContact;

    @SerializedName("profile_photo_display")
    private String profilePhotoDisplay;

    @SerializedName("phone")
    private String phone;

    @SerializedName("landlord")
    private boolean isLandlord;

    /**
     * Declared as ArrayList, so Gson builds an ArrayList of Listing; it stays null, not empty,
     * when the JSON has no "listings" key.
     */
    @SerializedName("listings")
    private ArrayList<Listing> listings;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessStreetAddress() {
        return businessStreetAddress;
    }

    public void setBusinessStreetAddress(String businessStreetAddress) {
        this.businessStreetAddress = businessStreetAddress;
    }

    public String getBusinessZip() {
        return businessZip;
    }

    public void setBusinessZip(String businessZip) {
        this.businessZip = businessZip;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isRpVerified() {
        return rpVerified;
    }

    public void setRpVerified(boolean rpVerified) {
        this.rpVerified = rpVerified;
    }

    public String getRpVerifiedNotified() {
        return rpVerifiedNotified;
    }

    public void setRpVerifiedNotified(String rpVerifiedNotified) {
        this.rpVerifiedNotified = rpVerifiedNotified;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public boolean isLandlordQuestion() {
        return isLandlordQuestion;
    }

    public void setLandlordQuestion(boolean landlordQuestion) {
        isLandlordQuestion = landlordQuestion;
    }

    public boolean isLandlord() {
        return isLandlord;
    }

    public void setLandlord(boolean landlord) {
        isLandlord = landlord;
    }

    public int getListingsCount() {
        return listingsCount;
    }

    public void setListingsCount(int listingsCount) {
        this.listingsCount = listingsCount;
    }

    public boolean isCanContact() {
        return isCanContact;
    }

    public void setCanContact(boolean canContact) {
        isCanContact = canContact;
    }


    public String getProfilePhotoDisplay() {
        return profilePhotoDisplay;
    }

    public void setProfilePhotoDisplay(String profilePhotoDisplay) {
        this.profilePhotoDisplay = profilePhotoDisplay;
    }


    /**
     * Returns the stored list itself, so a caller that adds or removes listings changes this
     * object's contents.
     */
    public ArrayList<Listing> getListings() {
        return listings;
    }

    public void setListings(ArrayList<Listing> listings) {
        this.listings = listings;
    }
}
