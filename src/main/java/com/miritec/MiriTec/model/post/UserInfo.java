/*
 * Collects account and profile fields set by the caller and turns them into a JSON request body
 * through toJson. Only the fields that were set become keys, so a partial update sends just those
 * values. The phone number is cleaned up and the photo is encoded as a JPEG data URI at the moment
 * of conversion, not when the setter is called. equals, hashCode and toString cover every field
 * except company.
 */
package com.miritec.MiriTec.model.post;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.miritec.MiriTec.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private String passwordConfirmation;
    private String currentPassword;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String phone;
    /**
     * Kept as a raw Bitmap; toJson turns it into a Base64 JPEG data URI on each call.
     */
    private Bitmap profilePhoto;
    /**
     * The key ends in a question mark, and toJson writes that same key by hand.
     */
    @SerializedName("connected_to_facebook?")
    private Boolean connectedToFacebook;
    private String facebookId;
    private String fbProfileImage;
    private String facebookAccessToken;
    private String company;

    /**
     * A Boolean wrapper, so null means "not set" and toJson leaves the key out; false is still
     * sent.
     */
    public Boolean getIsConnectedToFacebook() {
        return connectedToFacebook;
    }

    public void setIsConnectedToFacebook(Boolean isConnectedToFacebook) {
        this.connectedToFacebook = isConnectedToFacebook;
    }

    /**
     * Adds a key only for a non-null field, so unset values are left out and never sent as JSON
     * null. An object with only firstName "Ann" and phone set yields just first_name and phone,
     * and an empty object yields {}.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject o = new JSONObject();
        if (this.passwordConfirmation != null) {
            o.put("password_confirmation", this.passwordConfirmation);
        }
        if (this.currentPassword != null) {
            o.put("current_password", this.currentPassword);
        }
        if (this.firstName != null) {
            o.put("first_name", this.firstName);
        }
        if (this.lastName != null) {
            o.put("last_name", this.lastName);
        }
        if (this.email != null) {
            o.put("email", this.email);
        }
        if (this.password != null) {
            o.put("password", this.password);
        }
        if (this.phone != null) {
            // The stored phone stays as entered; Utils.sanitizePhoneNumber is applied only here,
            // so getPhone still returns the raw text.
            o.put("phone", Utils.sanitizePhoneNumber(this.phone));
        }
        if (this.profilePhoto != null) {
            // Encoding runs on every call, so each call to toJson processes the bitmap again.
            o.put("profile_photo", Utils.getJpegBase64RepresentationDataUri(this.profilePhoto));
        }
        if (this.facebookId != null) {
            o.put("facebook_id", this.facebookId);
        }
        if (this.fbProfileImage != null) {
            o.put("fb_profile_image", this.fbProfileImage);
        }
        if (this.facebookAccessToken != null) {
            o.put("facebook_access_token", this.facebookAccessToken);
        }
        if (this.connectedToFacebook != null) {
            o.put("connected_to_facebook?", this.connectedToFacebook);
        }
        if (this.company != null) {
            // The field is named company, but it is sent under the key business_name.
            o.put("business_name", this.company);
        }
        return o;
    }

    @Override
    public String toString() {
        // Lists every field except company, including the password fields and the Facebook token
        // as plain text.
        return "UserInfo{" +
                "passwordConfirmation='" + passwordConfirmation + '\'' +
                ", currentPassword='" + currentPassword + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", phone='" + phone + '\'' +
                ", profilePhoto=" + profilePhoto +
                ", connectedToFacebook=" + connectedToFacebook +
                ", facebookId='" + facebookId + '\'' +
                ", fbProfileImage='" + fbProfileImage + '\'' +
                ", facebookAccessToken='" + facebookAccessToken + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        // Compares every field except company, so two objects that differ only in company are
        // equal; this matches hashCode, which also skips company.
        return (passwordConfirmation != null ? passwordConfirmation.equals(userInfo.passwordConfirmation) : userInfo.passwordConfirmation == null)
                && (currentPassword != null ? currentPassword.equals(userInfo.currentPassword) : userInfo.currentPassword == null)
                && (email != null ? email.equals(userInfo.email) : userInfo.email == null)
                && (facebookId != null ? facebookId.equals(userInfo.facebookId) : userInfo.facebookId == null)
                && (fbProfileImage != null ? fbProfileImage.equals(userInfo.fbProfileImage) : userInfo.fbProfileImage == null)
                && (facebookAccessToken != null ? facebookAccessToken.equals(userInfo.facebookAccessToken) : userInfo.facebookAccessToken == null)
                && (firstName != null ? firstName.equals(userInfo.firstName) : userInfo.firstName == null)
                && (connectedToFacebook != null ? connectedToFacebook.equals(userInfo.connectedToFacebook) : userInfo.connectedToFacebook == null)
                && (lastName != null ? lastName.equals(userInfo.lastName) : userInfo.lastName == null)
                && (password != null ? password.equals(userInfo.password) : userInfo.password == null)
                && (phone != null ? phone.equals(userInfo.phone) : userInfo.phone == null)
                && (profilePhoto != null ? profilePhoto.equals(userInfo.profilePhoto) : userInfo.profilePhoto == null);

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals in a fixed order, multiplying by 31 at each step and
        // using 0 for null, so equal objects give equal hashes.
        int result = passwordConfirmation != null ? passwordConfirmation.hashCode() : 0;
        result = 31 * result + (currentPassword != null ? currentPassword.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (profilePhoto != null ? profilePhoto.hashCode() : 0);
        result = 31 * result + (connectedToFacebook != null ? connectedToFacebook.hashCode() : 0);
        result = 31 * result + (facebookId != null ? facebookId.hashCode() : 0);
        result = 31 * result + (fbProfileImage != null ? fbProfileImage.hashCode() : 0);
        result = 31 * result + (facebookAccessToken != null ? facebookAccessToken.hashCode() : 0);
        return result;
    }

    /**
     * The accessor name differs from the field: ConfirmPassword reads and writes
     * passwordConfirmation, the value sent as password_confirmation.
     */
    public String getConfirmPassword() {
        return passwordConfirmation;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.passwordConfirmation = confirmPassword;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Bitmap getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(Bitmap b) {
        this.profilePhoto = b;
    }

    /**
     * The Fb accessors map to facebookId, fbProfileImage and facebookAccessToken, sent as
     * facebook_id, fb_profile_image and facebook_access_token.
     */
    public String getFbId() {
        return facebookId;
    }

    public void setFbId(String fbId) {
        this.facebookId = fbId;
    }

    public String getFbProfilePhotoUrl() {
        return fbProfileImage;
    }

    public void setFbProfilePhotoUrl(String fbProfilePhotoUrl) {
        this.fbProfileImage = fbProfilePhotoUrl;
    }

    public String getFbToken() {
        return facebookAccessToken;
    }

    public void setFbToken(String fbToken) {
        this.facebookAccessToken = fbToken;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        // A null argument is ignored, so once company has been set it cannot be cleared back to
        // null through this setter.
        if (company != null) this.company = company;
    }
}
