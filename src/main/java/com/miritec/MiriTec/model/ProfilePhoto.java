/*
 * A plain holder for a profile photo's large and thumbnail URLs plus two Size values, with
 * value-based equals, hashCode and toString. All three methods use the same four fields, so equal
 * objects hash alike. The two Size fields are compared and hashed through Size's own equals and
 * hashCode. Unlike Photo, the getters here return null as stored.
 */
package com.miritec.MiriTec.model;

public class ProfilePhoto {
    private String largeUrl;
    private String thumbnailUrl;
    private Size mLargeImageSize;
    private Size mOriginalImageSize;

    public String getLargeUrl() {
        return largeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Size getLargeImageSize  ( ) {
        return mLargeImageSize;
    }

    public void  setLargeImageSize ( Size largeImageSize ) {
        mLargeImageSize = largeImageSize ;
    }

    public Size getOriginalImageSize  ( ) {
        return mOriginalImageSize;
    }

    public void  setOriginalImageSize( Size originalImageSize ) {
        mOriginalImageSize = originalImageSize ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ProfilePhoto that = (ProfilePhoto) o;

        // Each clause is true when both sides are null or equal; the Size fields are checked
        // first, then the URLs.
        return !(mLargeImageSize != null ? !mLargeImageSize.equals(that.mLargeImageSize) : that.mLargeImageSize != null)
                && !(largeUrl != null ? !largeUrl.equals(that.largeUrl) : that.largeUrl != null)
                && !(mOriginalImageSize != null ? !mOriginalImageSize.equals(that.mOriginalImageSize) : that.mOriginalImageSize != null)
                && !(thumbnailUrl != null ? !thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl != null);
    }

    @Override
    public int hashCode() {
        // Starts from largeUrl's hash and folds in the others with multiplier 31. A null field
        // adds 0, so four null fields give 0.
        int result = largeUrl != null ? largeUrl.hashCode() : 0;
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        result = 31 * result + (mLargeImageSize != null ? mLargeImageSize.hashCode() : 0);
        result = 31 * result + (mOriginalImageSize != null ? mOriginalImageSize.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels the Size fields with their m-prefixed field names, not the getter names.
        return "ProfilePhoto{" +
                "largeUrl='" + largeUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", mLargeImageSize=" + mLargeImageSize +
                ", mOriginalImageSize=" + mOriginalImageSize +
                '}';
    }
}
