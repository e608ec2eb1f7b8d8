/*
 * Holds the listing search filters and turns them into request parameters for a server API.
 * Setters fill the fields one at a time. getFilterParams and getFilterParamsMap then read every
 * field and build the parameters in one of two forms: a list of name/value pairs, where a key such
 * as bathrooms[] may repeat, or a map in which each repeating key holds a list. Both builders look
 * up the sort name in a string-array resource through the given Context, and both read tags
 * through getTagList. getDefaultFilterParams ignores the fields and returns a fixed set. equals
 * and hashCode cover the same fields, so two filters with the same choices compare equal and hash
 * alike.
 */
package com.miritec.MiriTec.model;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Filters {
    /**
     * One flag per bathroom choice; index i is sent as i + 1, so index 0 goes out as 1.
     */
    private boolean[] bathValues;
    /**
     * One flag per bedroom choice; unlike bathValues, index i is sent unshifted, so index 0 goes
     * out as 0.
     */
    private boolean[] bedroomValues;

    /**
     * Defaults to 2 and is sent as the period parameter unchanged.
     */
    private int mPeriod = 2;

    /**
     * Boxed fields stay null until set. The param builders unbox the Boolean flags and call
     * toString on both prices, so these must be set before building.
     */
    private Integer mMaxPrice;
    private Integer mMinPrice;
    private Boolean mCats;
    private Boolean mDogs;
    private Boolean mApartment;
    private Boolean mCondo;
    private Boolean mHouse;
    private Boolean mRoomMate;
    private Boolean mShowListings;
    /**
     * JSON array text that getTagList parses; null or empty means no tags.
     */
    private String mTags;
    private String mSearchTerm;
    /**
     * Index into the sort_array_search resource; position 2 also switches the direction to desc.
     */
    private int mSortPosition = 0;
    private Double mLatitude;
    private Double mLongitude;
    private Float mRadius;
    private int mZoomLevel;

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int mPeriod) {
        this.mPeriod = mPeriod;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public void setZoomLevel(int mZoomLevel) {
        this.mZoomLevel = mZoomLevel;
    }

    public Float getRadius() {
        return mRadius;
    }

    public void setRadius(Float mRadius) {
        this.mRadius = mRadius;
    }

    public int getSortPosition() {
        return mSortPosition;
    }

    public void setSortPosition(int sortPosition) {
        this.mSortPosition = sortPosition;
    }

    public Integer getMinPrice() {
        return mMinPrice;
    }

    public void setMinPrice(Integer minPrice) {
        this.mMinPrice = minPrice;
    }

    public Integer getMaxPrice() {
        return mMaxPrice;
    }

    public void setMaxPrice(Integer maxPrice) {
        this.mMaxPrice = maxPrice;
    }

    public Boolean getCats() {
        return mCats;
    }

    public void setCats(Boolean cats) {
        this.mCats = cats;
    }

    public Boolean getDogs() {
        return mDogs;
    }

    public void setDogs(Boolean dogs) {
        this.mDogs = dogs;
    }

    public Boolean getApartment() {
        return mApartment;
    }

    public void setApartment(Boolean apartment) {
        this.mApartment = apartment;
    }

    public Boolean getCondo() {
        return mCondo;
    }

    public void setCondo(Boolean condo) {
        this.mCondo = condo;
    }

    public Boolean getHouse() {
        return mHouse;
    }

    public void setHouse(Boolean house) {
        this.mHouse = house;
    }

    public Boolean getRoomMate() {
        return mRoomMate;
    }

    public void setRoomMate(Boolean roomMate) {
        this.mRoomMate = roomMate;
    }

    public Boolean getShowListings() {
        return mShowListings;
    }

    public void setShowListings(Boolean showListings) {
        this.mShowListings = showListings;
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String tags) {
        this.mTags = tags;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }

    public String getSearchTerm() {
        return mSearchTerm;
    }

    public void setSearchTerm(String term) {
        this.mSearchTerm = term;
    }

    @Override
    public String toString() {
        return "Filters{" +
                "mMinPrice=" + mMinPrice +
                ", mMaxPrice=" + mMaxPrice +
                ", bathValues=" + Arrays.toString(bathValues) +
                ", bedroomValues=" + Arrays.toString(bedroomValues) +
                ", mCats=" + mCats +
                ", mDogs=" + mDogs +
                ", mHouse=" + mHouse +
                ", mApartment=" + mApartment +
                ", mCondo=" + mCondo +
                ", mRoomMate=" + mRoomMate +
                ", mTags='" + mTags + '\'' +
                ", mSearchTerm='" + mSearchTerm + '\'' +
                ", mSortPosition=" + mSortPosition +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mRadius=" + mRadius +
                ", mZoomLevel=" + mZoomLevel +
                ", mPeriod=" + mPeriod +
                ", mShowListings=" + mShowListings +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so a subclass instance can compare equal.
        if (!(o instanceof Filters)) return false;

        Filters filters = (Filters) o;

        // Compares every field: arrays by content through Arrays.equals, and boxed values with a
        // null-safe equals in which two nulls match.
        return mPeriod == filters.mPeriod
                && mSortPosition == filters.mSortPosition
                && mZoomLevel == filters.mZoomLevel
                && Arrays.equals(bathValues, filters.bathValues)
                && Arrays.equals(bedroomValues, filters.bedroomValues)
                && (mApartment != null ? mApartment.equals(filters.mApartment) : filters.mApartment == null)
                && (mCats != null ? mCats.equals(filters.mCats) : filters.mCats == null)
                && (mCondo != null ? mCondo.equals(filters.mCondo) : filters.mCondo == null)
                && (mDogs != null ? mDogs.equals(filters.mDogs) : filters.mDogs == null)
                && (mHouse != null ? mHouse.equals(filters.mHouse) : filters.mHouse == null)
                && (mLatitude != null ? mLatitude.equals(filters.mLatitude) : filters.mLatitude == null)
                && (mLongitude != null ? mLongitude.equals(filters.mLongitude) : filters.mLongitude == null)
                && (mMaxPrice != null ? mMaxPrice.equals(filters.mMaxPrice) : filters.mMaxPrice == null)
                && (mMinPrice != null ? mMinPrice.equals(filters.mMinPrice) : filters.mMinPrice == null)
                && (mRadius != null ? mRadius.equals(filters.mRadius) : filters.mRadius == null)
                && (mRoomMate != null ? mRoomMate.equals(filters.mRoomMate) : filters.mRoomMate == null)
                && (mSearchTerm != null ? mSearchTerm.equals(filters.mSearchTerm) : filters.mSearchTerm == null)
                && (mShowListings != null ? mShowListings.equals(filters.mShowListings) : filters.mShowListings == null)
                && (mTags != null ? mTags.equals(filters.mTags) : filters.mTags == null);
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, multiplying by 31 at each step and counting
        // a null as 0, so equal filters always get equal hashes.
        int result = mMinPrice != null ? mMinPrice.hashCode() : 0;
        result = 31 * result + (mMaxPrice != null ? mMaxPrice.hashCode() : 0);
        result = 31 * result + (mDogs != null ? mDogs.hashCode() : 0);
        result = 31 * result + (mCats != null ? mCats.hashCode() : 0);
        result = 31 * result + (mApartment != null ? mApartment.hashCode() : 0);
        result = 31 * result + (mCondo != null ? mCondo.hashCode() : 0);
        result = 31 * result + (mHouse != null ? mHouse.hashCode() : 0);
        result = 31 * result + (mRoomMate != null ? mRoomMate.hashCode() : 0);
        result = 31 * result + (mShowListings != null ? mShowListings.hashCode() : 0);
        result = 31 * result + (mTags != null ? mTags.hashCode() : 0);
        result = 31 * result + (mLatitude != null ? mLatitude.hashCode() : 0);
        result = 31 * result + (mLongitude != null ? mLongitude.hashCode() : 0);
        result = 31 * result + (mSearchTerm != null ? mSearchTerm.hashCode() : 0);
        result = 31 * result + mSortPosition;
        result = 31 * result + (mRadius != null ? mRadius.hashCode() : 0);
        result = 31 * result + mZoomLevel;
        result = 31 * result + mPeriod;
        result = 31 * result + (bathValues != null ? Arrays.hashCode(bathValues) : 0);
        result = 31 * result + (bedroomValues != null ? Arrays.hashCode(bedroomValues) : 0);
        return result;
    }

    /**
     * Returns sort=newer, user_relisted=1 and hidden=0 whatever the fields hold. It adds
     * result_count_only=1 only when asked; otherwise the key is left out rather than sent as 0.
     * resultCountOnly is unboxed, so it must not be null.
     */
    public List<Param> getDefaultFilterParams(Boolean resultCountOnly) {
        List<Param> apiParams = new ArrayList<Param>();
        apiParams.add(new Param("sort", "newer"));
        apiParams.add(new Param("user_relisted", "1"));
        apiParams.add(new Param("hidden", "0"));
        if (resultCountOnly) {
            apiParams.add(new Param("result_count_only", "1"));
        }

        return apiParams;
    }

    public List<Param> getFilterParams(Boolean resultCountOnly, Context context) {
        List<Param> apiParams = new ArrayList<Param>();

        apiParams.add(new Param("user_relisted", "1"));
        apiParams.add(new Param("user_relisted", "1"));
        // mShowListings, and every Boolean flag below, is unboxed here and throws
        // NullPointerException if unset; true sends hidden=1 and false sends hidden=0.
        if (mShowListings) {
            apiParams.add(new Param("hidden", "1"));
        }
        else {
            apiParams.add(new Param("hidden", "0"));
        }


        // Each checked bath index adds its own bathrooms[] pair; for example, {false, true, true}
        // adds bathrooms[]=2 and then bathrooms[]=3. bathValues must be set, or .length throws.
        for (int i = 0; i < bathValues.length; i++) {
            if (bathValues[i]) {
                apiParams.add(new Param("bathrooms[]", String.valueOf(i + 1)));
            }
        }

        // For example, {true, false, true} adds bedrooms[]=0 and bedrooms[]=2.
        for (int i = 0; i < bedroomValues.length; i++) {
            if (bedroomValues[i]) {
                apiParams.add(new Param("bedrooms[]", String.valueOf(i)));
            }
        }

        if (mDogs) {
            apiParams.add(new Param("dogs", "1"));
        }
        if (mCats) {
            apiParams.add(new Param("cats", "1"));
        }

        // Each checked property type adds one category[] code: condo 2, house 0, apartment 1,
        // roommate 3. The codes go out in that order, not sorted.
        if (mCondo) {
            apiParams.add(new Param("category[]", "2"));
        }

        if (mHouse) {
            apiParams.add(new Param("category[]", "0"));
        }

        if (mApartment) {
            apiParams.add(new Param("category[]", "1"));
        }

        if (mRoomMate) {
            apiParams.add(new Param("category[]", "3"));
        }

        // A null list from malformed tag JSON adds no tags, the same as an empty one. Each label
        // is URL-encoded before it is added.
        List<Tag> tagList = getTagList();

        if (tagList != null) {
            for (Tag tag : tagList) {
                apiParams.add(new Param("tags[]", URLEncoder.encode(tag.getLabel())));
            }
        }


        // The sort name is the resource entry at mSortPosition, so the position must lie inside
        // that array. Position 2 gives desc and any other position gives asc.
        String[] sortArray = context.getResources().getStringArray(R.array.sort_array_search);
        String sort = sortArray[mSortPosition];
        String direction = "asc";
        if (mSortPosition == 2) {
            direction = "desc";
        }

        apiParams.add(new Param("sort", sort));
        apiParams.add(new Param("direction", direction));

        // Both prices are required; calling toString on an unset price throws.
        apiParams.add(new Param("min_price", mMinPrice.toString()));
        apiParams.add(new Param("max_price", mMaxPrice.toString()));

        apiParams.add(new Param("period", String.valueOf(mPeriod)));
        // String.valueOf on an unset radius yields the text "null".
        apiParams.add(new Param("radius", String.valueOf(mRadius)));

        // Unlike getDefaultFilterParams, result_count_only is always sent here, as 1 or 0.
        if (resultCountOnly) {
            apiParams.add(new Param("result_count_only", "1"));
        } else {
            apiParams.add(new Param("result_count_only", "0"));
        }

        return apiParams;
    }

    public Map<String, Object> getFilterParamsMap(Boolean resultCountOnly, Context context) {
        Map<String, Object> apiParams = new HashMap<String, Object>();

        // Follows getFilterParams, but map keys are unique, so each repeating key (bathrooms[],
        // bedrooms[], category[], tags[]) holds one list. Those lists are put even when empty.
        // Values are either Strings or Lists.
        apiParams.put("user_relisted", "1");

        if (mShowListings) {
            apiParams.put("hidden", "1");
        }
        else {
            apiParams.put("hidden", "0");
        }

        // Collected as Integers rather than Strings, with the same i + 1 shift as getFilterParams.
        List<Integer> bathrooms = new ArrayList<Integer>();
        for (int i = 0; i < bathValues.length; i++) {
            if (bathValues[i]) {
                bathrooms.add(i+1);
            }
        }

        apiParams.put("bathrooms[]", bathrooms);

        List<Integer> bedrooms = new ArrayList<Integer>();
        for (int i = 0; i < bedroomValues.length; i++) {
            if (bedroomValues[i]) {
                bedrooms.add(i);
            }
        }

        apiParams.put("bedrooms[]", bedrooms);

        if (mDogs) {
            apiParams.put("dogs", "1");
        }
        if (mCats) {
            apiParams.put("cats", "1");
        }

        // Same codes and the same append order as the category[] pairs in getFilterParams.
        List<Integer> category = new ArrayList<Integer>();
        if (mCondo) {
            category.add(2);
        }

        if (mHouse) {
            category.add(0);
        }

        if (mApartment) {
            category.add(1);
        }

        if (mRoomMate) {
            category.add(3);
        }

        apiParams.put("category[]", category);

        List<Tag> tagList = getTagList();

        List<String> tagsStrings = new ArrayList<String>();

        if (tagList != null) {
            for (Tag tag : tagList) {
                tagsStrings.add(URLEncoder.encode(tag.getLabel()));
            }
        }

        apiParams.put("tags[]", tagsStrings);


        String[] sortArray = context.getResources().getStringArray(R.array.sort_array_search);
        String sort = sortArray[mSortPosition];
        String direction = "asc";
        if (mSortPosition == 2) {
            direction = "desc";
        }

        apiParams.put("sort", sort);
        apiParams.put("direction", direction);

        apiParams.put("min_price", mMinPrice.toString());
        apiParams.put("max_price", mMaxPrice.toString());

        apiParams.put("period", String.valueOf(mPeriod));
        apiParams.put("radius", String.valueOf(mRadius));

        if (resultCountOnly) {
            apiParams.put("result_count_only", "1");
        } else {
            apiParams.put("result_count_only", "0");
        }

        return apiParams;
    }

    List<Tag> getTagList() {
        List<Tag> tagList;
        // Null or empty tag text gives an empty list, so callers can iterate without a check.
        if (TextUtils.isEmpty(mTags)) {
            tagList = new ArrayList<Tag>(0);
        }
        else {
            // Stays null if parsing throws, so malformed JSON makes this method return null (after
            // printing the stack trace) instead of an empty list.
            tagList = null;
            try {
                JSONArray jsonArray = new JSONArray(mTags);
                tagList = Utils.getTagListArray(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tagList;
    }


    /**
     * Stores the caller's array itself, so later changes to it show up in this filter's params,
     * equals and hashCode.
     */
    public void setBathValues(boolean[] bathValues) {
        this.bathValues = bathValues;
    }

    public boolean[] getBathValues() {
        return bathValues;
    }

    public void setBedroomValues(boolean[] bedroomValues) {
        this.bedroomValues = bedroomValues;
    }

    public boolean[] getBedroomValues() {
        return bedroomValues;
    }


}
