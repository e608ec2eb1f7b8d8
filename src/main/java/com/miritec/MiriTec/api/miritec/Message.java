/*
 * Plain data holder for a message: listing id, body, and location city and state. If it is
 * serialized with the app's Gson setup, its keys are listing_id, body, location_city and
 * location_state, since the underscored fields already match the policy.
 */
package com.miritec.MiriTec.api.miritec;

public class Message {
    private long listingId;
    private String location_city;
    private String location_state;
    private String body;

    public long getListingId() {
        return listingId;
    }

    public void setListingId(long listingId) {
        this.listingId = listingId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLocationCity() {
        return location_city;
    }

    public void setLocationCity(String locationCity) {
        this.location_city = locationCity;
    }

    public String getLocationState() {
        return location_state;
    }

    public void setLocationState(String locationState) {
        this.location_state = locationState;
    }
}
