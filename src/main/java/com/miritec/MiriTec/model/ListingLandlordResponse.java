/*
 * Maps the same landlord JSON keys as LandlordResponse, without the nested listings, and turns a
 * parsed record into a Landlord through the static convertToLandlord. Gson fills the fields
 * through their @SerializedName keys. convertToLandlord then reads them back through the getters,
 * copies them onto a new Landlord and parses the creation date with Utils.parseServerDate. Some
 * fields carry an m prefix: their setters keep it (setmId, setmPhone) while their getters drop it
 * (getId, getPhone).
 */
package com.miritec.MiriTec.model;

import com.google.gson.annotations.SerializedName;
import com.miritec.MiriTec.util.Utils;

import java.text.ParseException;

public class ListingLandlordResponse {

    @SerializedName("id")
    private long mId;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("business_name")
    private String mBusinessName;

    @SerializedName("business_street_address")
    private String businessStreetAddress;

    @SerializedName("business_zip")
    private String businessZip;

    @SerializedName("verified")
    private boolean isVerified;

    @SerializedName("rp_verified")
    private boolean rpVerified;

    /**
     * A boolean here, whereas LandlordResponse holds the same key as a String; its getter is named
     * getRpVerifiedNotified rather than using the is prefix.
     */
    @SerializedName("rp_verified_notified")
    private boolean rpVerifiedNotified;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * The field and its accessors are spelled updateAt, without the d, though the JSON key is
     * "updated_at"; search for getUpdateAt when tracing it.
     */
    @SerializedName("updated_at")
    private String updateAt;

    @SerializedName("full_url")
    private String fullUrl;

    /**
     * Separate from the "landlord" key at the end of the field list; the two are read into
     * different booleans.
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
    private String mPhone;

    @SerializedName("landlord")
    private boolean isLandlord;
    public String getBusinessStreetAddress() {
        return businessStreetAddress;
    }

    public void setBusinessStreetAddress(String businessStreetAddress) {
        this.businessStreetAddress = businessStreetAddress;
    }
    public String getBusinessName() {
        return mBusinessName;
    }

    /**
     * Gson writes the annotated fields directly and does not use these setters, so their setm
     * names matter only to Java callers.
     */
    public void setmBusinessName(String mBusinessName) {
        this.mBusinessName = mBusinessName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }


    public long getId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public String getBusinessZip() {
        return businessZip;
    }

    public void setBusinessZip(String businessZip) {
        this.businessZip = businessZip;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public boolean isRpVerified() {
        return rpVerified;
    }

    public void setRpVerified(boolean rpVerified) {
        this.rpVerified = rpVerified;
    }

    public boolean getRpVerifiedNotified() {
        return rpVerifiedNotified;
    }

    public void setRpVerifiedNotified(boolean rpVerifiedNotified) {
        this.rpVerifiedNotified = rpVerifiedNotified;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isLandlordQuestion() {
        return isLandlordQuestion;
    }

    public void setLandlordQuestion(boolean isLandlordQuestion) {
        this.isLandlordQuestion = isLandlordQuestion;
    }

    public boolean isLandlord() {
        return isLandlord;
    }

    public void setLandlord(boolean isLandlord) {
        this.isLandlord = isLandlord;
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

    public void setCanContact(boolean isCanContact) {
        this.isCanContact = isCanContact;
    }


    public String getProfilePhotoDisplay() {
        return profilePhotoDisplay;
    }

    public void setProfilePhotoDisplay(String profilePhotoDisplay) {
        this.profilePhotoDisplay = profilePhotoDisplay;
    }

    /**
     * landlordResponse must be non-null, because the first getter call would throw otherwise.
     * businessStreetAddress, businessZip, updateAt, isLandlord and isLandlordQuestion are not
     * copied, and neither is the value of getRpVerifiedNotified(); a Landlord built here holds only
     * the fields set below.
     */
    public static Landlord convertToLandlord(ListingLandlordResponse landlordResponse){
        // A new Landlord is created for every call rather than reused.
        Landlord landlord = new Landlord();
        landlord.setBusinessName(landlordResponse.getBusinessName());
        landlord.setCanContact(landlordResponse.isCanContact());
        try {
            // If the parser rejects the date with ParseException, createdAt becomes null instead
            // of the whole conversion failing, and the remaining fields are still copied. Callers
            // must expect createdAt to be null.
            landlord.setCreatedAt(Utils.parseServerDate(landlordResponse.getCreatedAt()));
        } catch (ParseException e) {
            landlord.setCreatedAt(null);
        }
        // The profile_photo_display value becomes the Landlord's display profile image URL and is
        // passed through with no check that it is a URL.
        landlord.setDisplayProfileImageUrl(landlordResponse.getProfilePhotoDisplay());
        landlord.setFirstName(landlordResponse.getFirstName());
        landlord.setFullUrl(landlordResponse.getFullUrl());
        landlord.setId(landlordResponse.getId());
        landlord.setLastName(landlordResponse.getLastName());
        landlord.setListingsCount(landlordResponse.getListingsCount());
        landlord.setPhone(landlordResponse.getPhone());
        // Both verification flags carry over as booleans. A JSON record lacking either key gives
        // false here, because Gson leaves the primitive at its default.
        landlord.setRpVerified(landlordResponse.isRpVerified());
        landlord.setVerified(landlordResponse.isVerified());
        return landlord;
    }

}
