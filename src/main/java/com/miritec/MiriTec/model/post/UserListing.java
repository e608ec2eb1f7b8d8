/*
 * Pairs a listing id with a reason code for a request body. Both values are nullable wrappers, and
 * toJson writes only the ones that are set. equals and hashCode both use the two values.
 */
package com.miritec.MiriTec.model.post;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListing {

    private Long listingId;

    /**
     * An Integer rather than an int, so "no reason" is null and is left out of the JSON; the
     * meaning of each code is not defined in this class.
     */
    private Integer reason;

    public Long getListingId() {
        return listingId;
    }

    public void setListingId(Long listingId) {
        this.listingId = listingId;
    }

    public Integer getReason() {
        return reason;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "UserListing{" +
                "listingId=" + listingId +
                ", reason=" + reason +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserListing that = (UserListing) o;

        return (listingId != null ? listingId.equals(that.listingId) : that.listingId == null)
                && (reason != null ? reason.equals(that.reason) : that.reason == null);
    }

    @Override
    public int hashCode() {
        int result = listingId != null ? listingId.hashCode() : 0;
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        return result;
    }

    /**
     * For example, listingId 5 with no reason yields {"listing_id":5}, and an object with neither
     * value set yields {}.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject o = new JSONObject();
        if (this.listingId != null) {
            o.put("listing_id", this.listingId);
        }
        if (this.reason != null) {
            o.put("reason", this.reason);
        }
        return o;
    }


}
