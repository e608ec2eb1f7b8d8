/*
 * Holds a street, city, state and zip code and carries them between Android components as a
 * Parcelable. Each getter replaces a null field with an empty string the first time it is read,
 * and writeToParcel goes through the getters, so nulls become empty strings after a parcel round
 * trip. equals, hashCode and toString read the raw fields instead, so an address whose getter has
 * turned null into "" no longer equals one that still holds null. toFormattedString passes the raw
 * fields, which may be null, to Utils.makeAddressString.
 */
package com.miritec.MiriTec.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.MiriTec.util.Utils;

public class Address implements Parcelable {

    private String mStreet;
    private String mCity;
    private String mState;
    private String mZipcode;

    public Address() {
    }

    /**
     * Reads street, city, state and zip in the same order writeToParcel writes them; changing
     * either order swaps fields.
     */
    public Address(Parcel in) {
        this.setStreet(in.readString());
        this.setCity(in.readString());
        this.setState(in.readString());
        this.setZipcode(in.readString());
    }

    public String getStreet() {
        // The empty string is stored in the field, not just returned, so later equals and hashCode
        // calls see "" rather than null.
        if (mStreet == null) {
            mStreet = "";
        }
        return mStreet;
    }

    public void setStreet(String street) {
        this.mStreet = street;
    }

    public String getCity() {
        if (mCity == null) {
            mCity = "";
        }
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getState() {
        if (mState == null) {
            mState = "";
        }
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public String getZipcode() {
        if (mZipcode == null) {
            mZipcode = "";
        }
        return mZipcode;
    }

    public void setZipcode(String zipcode) {
        this.mZipcode = zipcode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Address address = (Address)o;

        // Each field matches when both are null or both are equal strings; all four must match.
        return !(mCity != null ? !mCity.equals(address.mCity) : address.mCity != null) &&
                !(mState != null ? !mState.equals(address.mState) : address.mState != null) &&
                !(mStreet != null ? !mStreet.equals(address.mStreet) : address.mStreet != null) &&
                !(mZipcode != null ? !mZipcode.equals(address.mZipcode) : address.mZipcode != null);
    }

    @Override
    public int hashCode() {
        int result = mStreet != null ? mStreet.hashCode() : 0;
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        result = 31 * result + (mState != null ? mState.hashCode() : 0);
        result = 31 * result + (mZipcode != null ? mZipcode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Address{" +
                "mStreet='" + mStreet + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mState='" + mState + '\'' +
                ", mZipcode='" + mZipcode + '\'' +
                '}';
    }

    /**
     * Formats this address for display.
     * @return The string representation of this address
     */
    public String toFormattedString() {
        return Utils.makeAddressString(mStreet, mCity, mState, mZipcode);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writing through the getters means no null string is ever written to the parcel.
        dest.writeString(getStreet());
        dest.writeString(getCity());
        dest.writeString(getState());
        dest.writeString(getZipcode());
    }

    /**
     * Android uses this creator to rebuild addresses and arrays of addresses from a parcel.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
