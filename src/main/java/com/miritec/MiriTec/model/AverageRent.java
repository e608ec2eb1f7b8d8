/*
 * Holds an average price and a percent difference as floats, filled from JSON through the Gson
 * field names or passed between Android components as a Parcelable. Both fields default to 0 with
 * the no-argument constructor.
 */
package com.miritec.MiriTec.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AverageRent implements Serializable, Parcelable {

    private static final long serialVersionUID = 5337799832906043474L;

    @SerializedName("average_price")
    private float mAveragePrice;

    @SerializedName("percent_diff")
    private float mPercentDiff;

    /**
     * Reads the price first, then the percent difference, in the order writeToParcel writes them.
     */
    public AverageRent(Parcel in) {
        this.setAveragePrice(in.readFloat());
        this.setPercentDiff(in.readFloat());
    }

    public AverageRent(float averagePrice, float percentDiff) {
        this.mAveragePrice = averagePrice;
        this.mPercentDiff = percentDiff;
    }

    public AverageRent() {
        this.mAveragePrice = 0f;
        this.mPercentDiff = 0f;
    }

    public float getAveragePrice() {
        return mAveragePrice;
    }

    public void setAveragePrice(float averagePrice) {
        this.mAveragePrice = averagePrice;
    }

    public float getPercentDiff() {
        return mPercentDiff;
    }

    public void setPercentDiff(float percentDiff) {
        this.mPercentDiff = percentDiff;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AverageRent that = (AverageRent)o;

        // Uses exact float comparison, so two objects holding NaN are unequal unless they are the
        // same instance.
        return !(mAveragePrice != that.mAveragePrice || mPercentDiff != that.mPercentDiff);

    }

    @Override
    public int hashCode() {
        // Truncates each float to int before mixing; for example 1250.7 and 5.9 give 1250 * 31 + 5
        // = 38755, and values differing only in their fractions share a hash, which stays
        // consistent with equals.
        int result = (int)mAveragePrice;
        result = 31 * result + (int)mPercentDiff;
        return result;
    }

    @Override
    public String toString() {
        return "AverageRent{" +
                "mAveragePrice=" + mAveragePrice +
                ", mPercentDiff=" + mPercentDiff +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(getAveragePrice());
        dest.writeFloat(getPercentDiff());
    }

    public static final Creator<AverageRent> CREATOR = new Creator<AverageRent>() {
        public AverageRent createFromParcel(Parcel in) {
            return new AverageRent(in);
        }

        public AverageRent[] newArray(int size) {
            return new AverageRent[size];
        }
    };
}
