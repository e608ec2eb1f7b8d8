/*
 * Holds a tag's id, label, text id and rating, compares and hashes all four, and builds a JSON
 * object of them with toJson. getTextId and getRating have package access, so only code in this
 * package can read those two values directly.
 */
package com.miritec.MiriTec.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag  {

    private int mId;
    private String mLabel;
    private String mTextId;
    private int mRating;

    String getTextId() {
        return mTextId;
    }

    public void setTextId(String textId) {
        this.mTextId = textId;
    }

    int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        this.mRating = rating;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Tag tag = (Tag) o;

        // A String field matches when both values are null or both are equal.
        return (mId == tag.mId)
                && (mLabel != null ? mLabel.equals(tag.mLabel) : tag.mLabel == null)
                && (mRating == tag.mRating)
                && (mTextId != null ? mTextId.equals(tag.mTextId) : tag.mTextId == null);
    }

    @Override
    public String toString() {
        return "Tag{" +
                "mId=" + mId +
                ", mLabel='" + mLabel + '\'' +
                ", mTextId='" + mTextId + '\'' +
                ", mRating=" + mRating +
                '}';
    }

    @Override
    public int hashCode() {
        int result = mId;
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        result = 31 * result + (mTextId != null ? mTextId.hashCode() : 0);
        result = 31 * result + (mRating);
        return result;
    }
    public JSONObject toJson () {
        JSONObject object = new JSONObject();
        // With org.json, putting a null value removes the key, so a null label or text id leaves
        // "label" or "textid" out of the output.
        try {
            object.put("id", getId());
            object.put("label", getLabel());
            object.put("rating", getRating());
            object.put("textid", getTextId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
