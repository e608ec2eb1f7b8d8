/*
 * Carries login details, either an email or a Facebook id and access token, and turns them into a
 * JSON request body. No field is required, and toJson writes only the ones that are set. equals
 * and hashCode compare all three values.
 */
package com.miritec.MiriTec.model.post;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin {

    private String email;
    private String facebookAccessToken;
    private String facebookId;

    /**
     * Does not check which combination was set: an object with only an email yields {"email":...},
     * and one with nothing set yields {}. Null fields are left out instead of being sent as JSON
     * null.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject o = new JSONObject();
        if (this.email != null) {
            o.put("email", this.email);
        }
        if (this.facebookAccessToken != null) {
            o.put("facebook_access_token", this.facebookAccessToken);
        }
        if (this.facebookId != null) {
            o.put("facebook_id", this.facebookId);
        }
        return o;
    }

    @Override
    public String toString() {
        // Prints all three fields, including the access token as plain text.
        return "UserLogin{" +
                "email='" + email + '\'' +
                ", facebookAccessToken='" + facebookAccessToken + '\'' +
                ", facebookId='" + facebookId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserLogin userLogin = (UserLogin) o;

        // Treats null as equal only to null, one field at a time, so objects with the same email
        // and both Facebook fields null are equal.
        return (email != null ? email.equals(userLogin.email) : userLogin.email == null)
                && (facebookAccessToken != null ? facebookAccessToken.equals(userLogin.facebookAccessToken) : userLogin.facebookAccessToken == null)
                && (facebookId != null ? facebookId.equals(userLogin.facebookId) : userLogin.facebookId == null);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, using 0 for null and multiplying by 31 at each
        // step, so equal objects give equal hashes.
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + (facebookAccessToken != null ? facebookAccessToken.hashCode() : 0);
        result = 31 * result + (facebookId != null ? facebookId.hashCode() : 0);
        return result;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
