package com.miritec.MiriTec.api.miritec;

/**
 * The "sender" object of a message, as Gson fills it (id, display_profile_image_url).
 */
public class Sender {

    private long id;
    private String displayProfileImageUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayProfileImageUrl() {
        return displayProfileImageUrl;
    }
}
