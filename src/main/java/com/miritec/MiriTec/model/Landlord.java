/*
 * Models a landlord profile that can be passed between Android components through a Parcel.
 * writeToParcel and the Parcel constructor must use the same field order and the same encodings.
 * Booleans are single bytes of 1 or 0, the creation date is epoch milliseconds or -1 when absent,
 * and the listings are a typed list read through Listing.CREATOR. equals and hashCode use only the
 * profile fields and leave out the creation date and the listings.
 */
package com.miritec.MiriTec.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Landlord implements Parcelable {

    /**
     * Required by Parcelable. It rebuilds a Landlord through the Parcel constructor, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<Landlord> CREATOR = new Creator<Landlord>() {
        public Landlord createFromParcel(Parcel in) {
            return new Landlord(in);
        }

        public Landlord[] newArray(int size) {
            return new Landlord[size];
        }
    };

    private String businessName;
    private boolean canContact;
    private boolean canContactQuestion;
    private String displayProfileImageUrl;
    private String firstName;
    private String fullUrl;
    private long id;
    private String lastName;
    private int listingsCount;
    private boolean organic;
    private String phone;
    private String profilePhotoDisplay;
    private boolean rpVerified;
    private boolean verified;
    private Date createdAt;
    /**
     * Null after the no-arg constructor or after setListings(null); getListings replaces a null
     * with an empty list.
     */
    private List<Listing> mListings;

    /**
     * Reads in exactly the order writeToParcel writes. Any byte other than 1 becomes false.
     * Changing the order on one side only would shift every later field.
     */
    public Landlord(Parcel in) {
        setBusinessName(in.readString());
        setCanContact(in.readByte() == 1);
        setCanContactQuestion(in.readByte() == 1);
        setOrganic(in.readByte() == 1);
        setProfilePhotoDisplay(in.readString());
        setRpVerified(in.readByte() == 1);
        setVerified(in.readByte() == 1);
        setDisplayProfileImageUrl(in.readString());
        setFirstName(in.readString());
        setFullUrl(in.readString());
        setId(in.readLong());
        setLastName(in.readString());
        setListingsCount(in.readInt());
        setPhone(in.readString());
        long tmpMCreatedAt = in.readLong();
        // -1 marks a missing creation date
        if(tmpMCreatedAt != -1){
            setCreatedAt(new Date(tmpMCreatedAt));
        }
        // A fresh list is filled here, so a landlord rebuilt from a Parcel always has a non-null
        // list; each entry is built by Listing.CREATOR.
        mListings = new ArrayList<Listing>();
        in.readTypedList(mListings, Listing.CREATOR);

    }

    /**
     * Leaves every field at its default: null strings, date and listings, false flags and zero
     * numbers.
     */
    public Landlord() {

    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date mCreatedAt) {
        this.createdAt = mCreatedAt;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public boolean isCanContact() {
        return canContact;
    }

    public void setCanContact(boolean canContact) {
        this.canContact = canContact;
    }

    public boolean isCanContactQuestion() {
        return canContactQuestion;
    }

    public void setCanContactQuestion(boolean canContactQuestion) {
        this.canContactQuestion = canContactQuestion;
    }

    public String getDisplayProfileImageUrl() {
        return displayProfileImageUrl;
    }

    public void setDisplayProfileImageUrl(String displayProfileImageUrl) {
        this.displayProfileImageUrl = displayProfileImageUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getListingsCount() {
        return listingsCount;
    }

    public void setListingsCount(int listingsCount) {
        this.listingsCount = listingsCount;
    }

    public boolean isOrganic() {
        return organic;
    }

    public void setOrganic(boolean organic) {
        this.organic = organic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfilePhotoDisplay() {
        return profilePhotoDisplay;
    }

    public void setProfilePhotoDisplay(String profilePhotoDisplay) {
        this.profilePhotoDisplay = profilePhotoDisplay;
    }

    public boolean isRpVerified() {
        return rpVerified;
    }

    public void setRpVerified(boolean rpVerified) {
        this.rpVerified = rpVerified;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain Landlord.
        // createdAt and the listings are not compared.
        if (o == null || getClass() != o.getClass()) return false;

        Landlord landlord = (Landlord) o;

        return canContact == landlord.canContact
                && canContactQuestion == landlord.canContactQuestion
                && id == landlord.id
                && listingsCount == landlord.listingsCount
                && organic == landlord.organic
                && (profilePhotoDisplay != null ? profilePhotoDisplay.equals(landlord.profilePhotoDisplay) : landlord.profilePhotoDisplay == null)
                && rpVerified == landlord.rpVerified
                && verified == landlord.verified
                && (businessName != null ? businessName.equals(landlord.businessName) : landlord.businessName == null)
                && (displayProfileImageUrl != null ? displayProfileImageUrl.equals(landlord.displayProfileImageUrl) : landlord.displayProfileImageUrl == null)
                && (firstName != null ? firstName.equals(landlord.firstName) : landlord.firstName == null)
                && (fullUrl != null ? fullUrl.equals(landlord.fullUrl) : landlord.fullUrl == null)
                && (lastName != null ? lastName.equals(landlord.lastName) : landlord.lastName == null)
                && (phone != null ? phone.equals(landlord.phone) : landlord.phone == null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with 31, so equal landlords hash alike. The long
        // id is folded to an int by XOR-ing its high half into its low half; for example, id
        // 0x100000001 gives 0x100000000, which casts to 0.
        int result = businessName != null ? businessName.hashCode() : 0;
        result = 31 * result + (canContact ? 1 : 0);
        result = 31 * result + (canContactQuestion ? 1 : 0);
        result = 31 * result + (displayProfileImageUrl != null ? displayProfileImageUrl.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (fullUrl != null ? fullUrl.hashCode() : 0);
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + listingsCount;
        result = 31 * result + (organic ? 1 : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (profilePhotoDisplay != null ? profilePhotoDisplay.hashCode() : 0);
        result = 31 * result + (rpVerified ? 1 : 0);
        result = 31 * result + (verified ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Landlord{" +
                "businessName='" + businessName + '\'' +
                ", canContact=" + canContact +
                ", canContactQuestion=" + canContactQuestion +
                ", displayProfileImageUrl='" + displayProfileImageUrl + '\'' +
                ", firstName='" + firstName + '\'' +
                ", fullUrl='" + fullUrl + '\'' +
                ", id=" + id +
                ", lastName='" + lastName + '\'' +
                ", listingsCount=" + listingsCount +
                ", organic=" + organic +
                ", phone='" + phone + '\'' +
                ", profilePhotoDisplay=" + profilePhotoDisplay +
                ", rpVerified=" + rpVerified +
                ", verified=" + verified +
                '}';
    }

    /**
     * Creates and keeps an empty list on first call when none is set, so callers can add to the
     * returned list and it stays attached to this landlord.
     */
    public List<Listing> getListings() {
        if (mListings == null) {
            mListings = new ArrayList<Listing>();
        }
        return mListings;
    }

    public void setListings(List<Listing> listings) {
        this.mListings = listings;
    }

    @Override
    public int describeContents() {
        // Returns 0, marking no special contents in the parceled form.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and encodings here must match the Parcel constructor field for field.
        dest.writeString(getBusinessName());
        // Each boolean goes out as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (isCanContact() ? 1 : 0));
        dest.writeByte((byte) (isCanContactQuestion() ? 1 : 0));
        dest.writeByte((byte) (isOrganic() ? 1 : 0));
        dest.writeString(getProfilePhotoDisplay());
        dest.writeByte((byte) (isRpVerified() ? 1 : 0));
        dest.writeByte((byte) (isVerified() ? 1 : 0));
        dest.writeString(getDisplayProfileImageUrl());
        dest.writeString(getFirstName());
        dest.writeString(getFullUrl());
        dest.writeLong(getId());
        dest.writeString(getLastName());
        dest.writeInt(getListingsCount());
        dest.writeString(getPhone());
        Date tmpMCreatedAt = getCreatedAt();
        // A null date is written as -1; a set date is written as its milliseconds since the epoch.
        if(tmpMCreatedAt == null){
            dest.writeLong(-1);
        }
        else {
            dest.writeLong(tmpMCreatedAt.getTime());
        }
        // Goes through getListings rather than the field, so an unset list is written as an empty
        // one.
        dest.writeTypedList(getListings());
    }
}
