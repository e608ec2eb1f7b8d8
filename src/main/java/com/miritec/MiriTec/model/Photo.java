/*
 * A photo record with an id and two image URLs that Android can pass between components as a
 * Parcelable. writeToParcel writes the id, large URL and thumbnail URL in that order, and the
 * Parcel constructor used by CREATOR reads them back in the same order, so the two must change
 * together.
 */
package com.miritec.MiriTec.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {

    public static final Parcelable.Creator<Photo> CREATOR
            = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    private long id;
    private String largeImageUrl;
    private String thumbnailImageUrl;

    public Photo(Parcel in) {
        setId(in.readLong());
        setLargeImageUrl(in.readString());
        setThumbnailImageUrl(in.readString());
    }

    public Photo() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLargeImageUrl() {
        // A null URL is replaced by "" and stored. After a getter or writeToParcel runs, equals,
        // hashCode and toString, which read the fields directly, see "" instead of null.
        if (largeImageUrl == null) largeImageUrl = "";
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public String getThumbnailImageUrl() {
        if (thumbnailImageUrl == null) thumbnailImageUrl = "";
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Photo photo = (Photo) o;

        return id == photo.id
                && !(largeImageUrl != null ? !largeImageUrl.equals(photo.largeImageUrl) : photo.largeImageUrl != null)
                && !(thumbnailImageUrl != null ? !thumbnailImageUrl.equals(photo.thumbnailImageUrl) : photo.thumbnailImageUrl != null);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves: id 1 gives 1, and id
        // 2^32 also gives 1.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (largeImageUrl != null ? largeImageUrl.hashCode() : 0);
        result = 31 * result + (thumbnailImageUrl != null ? thumbnailImageUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Photo{" +
                "id=" + id +
                ", largeImageUrl='" + largeImageUrl + '\'' +
                ", thumbnailImageUrl='" + thumbnailImageUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // A value of 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Uses the getters, so null URLs are sent as "" and the Photo rebuilt from the parcel
        // holds "" in their place.
        dest.writeLong(getId());
        dest.writeString(getLargeImageUrl());
        dest.writeString(getThumbnailImageUrl());

    }

}
