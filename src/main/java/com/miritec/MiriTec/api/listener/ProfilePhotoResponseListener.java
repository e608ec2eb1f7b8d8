/*
 * Builds a ProfilePhoto from a flat JSON object holding two image URLs and the large and original
 * pixel dimensions. Every key is optional: optString without a fallback turns a missing URL into
 * an empty string, and a missing width or height becomes 0. So an empty object still yields a
 * photo with 0x0 sizes rather than an error.
 */
package com.miritec.MiriTec.api.listener;

import com.miritec.MiriTec.model.ProfilePhoto;
import com.miritec.MiriTec.model.Size;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfilePhotoResponseListener extends APIClientResponseListener<ProfilePhoto> {

    @Override
    public ProfilePhoto parseResponse(JSONObject response) throws JSONException {
        ProfilePhoto profilePhoto = new ProfilePhoto();

        profilePhoto.setLargeUrl(response.optString("large_url"));
        profilePhoto.setThumbnailUrl(response.optString("thumbnail_url"));

        Size largeSize = new Size(response.optInt("large_width"), response.optInt("large_height"));
        profilePhoto.setLargeImageSize(largeSize);

        Size originalSize = new Size(response.optInt("original_width"), response.optInt("original_height"));
        profilePhoto.setOriginalImageSize(originalSize);

        return profilePhoto;
    }
}
