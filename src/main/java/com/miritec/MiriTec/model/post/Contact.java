package com.miritec.MiriTec.model.post;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents contact of user
 */
public class Contact {
    /** First name **/
    private String mFirstName;
    /** Last name **/
    private String mLastName;
    /** Phone number **/
    private String mPhone;

    /**
     * Constructor
     */
    public Contact() {
    }

    /**
     * Object comparison
     * @param o Object to compare
     * @return true if equal, else false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain Contact.
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // Null-safe per field: two nulls count as equal, and all three fields must match.
        return (mFirstName != null ? mFirstName.equals(contact.mFirstName) : contact.mFirstName == null)
                && (mLastName != null ? mLastName.equals(contact.mLastName) : contact.mLastName == null)
                && (mPhone != null ? mPhone.equals(contact.mPhone) : contact.mPhone == null);

    }

    /**
     * String representation of contact
     * @return the string representation of object
     */
    @Override
    public String toString() {
        return "Contact{" +
                "mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mPhone='" + mPhone + '\'' +
                '}';
    }

    /**
     * Json Object representation
     * @return the Json Object
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject o = new JSONObject();
        // org.json removes the key when put is given null, so unset fields are absent from the
        // output rather than sent as null.
        o.put("first_name", this.mFirstName);
        o.put("last_name", this.mLastName);
        o.put("phone", this.mPhone);
        return o;
    }

    /**
     * Hash representation
     * @return the hash value for object
     */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals so equal contacts hash alike; a null field adds 0.
        // With only phone set, the result is phone.hashCode(), since 31 * (31 * 0 + 0) + h = h.
        int result = mFirstName != null ? mFirstName.hashCode() : 0;
        result = 31 * result + (mLastName != null ? mLastName.hashCode() : 0);
        result = 31 * result + (mPhone != null ? mPhone.hashCode() : 0);
        return result;
    }

    /**
     * First name Getter
     * @return {@link #mFirstName}
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * First name Setter
     * @param firstName {@link #mFirstName}
     */
    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    /**
     * Last Name Getter
     * @return {@link #mLastName}
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * Last name Setter
     * @param lastName {@link #mLastName}
     */
    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    /**
     * Phone Getter
     * @return {@link #mPhone}
     */
    public String getPhone() {
        return mPhone;
    }

    /**
     * Phone setter
     * @param phone {@link #mPhone}
     */
    public void setPhone(String phone) {
        this.mPhone = phone;
    }
}
