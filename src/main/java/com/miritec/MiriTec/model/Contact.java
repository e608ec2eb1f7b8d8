/*
 * Holds one contact's id and name plus ordered lists of email addresses and phone numbers, each
 * entry stored as a ContactItem pairing a value with a type label. The add methods append to the
 * current lists, and the getters hand out those same lists, so changes made through a returned
 * list alter the contact. ContactItem is an inner class, so every item is tied to an enclosing
 * Contact instance, though its equals ignores which contact that is. Contact equality compares the
 * lists element by element in order.
 */
package com.miritec.MiriTec.model;

import java.util.ArrayList;

class Contact {
    private String mId;
    private String mName;
    private ArrayList<ContactItem> mEmailAddresses;
    private ArrayList<ContactItem> mPhoneNumbers;

    /**
     * Both lists start empty rather than null, so addEmail and addNumber work right after
     * construction.
     */
    public Contact(String id, String name) {
        this.mId = id;
        this.mName = name;
        this.mEmailAddresses = new ArrayList<ContactItem>();
        this.mPhoneNumbers = new ArrayList<ContactItem>();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ContactItem> getEmailAddresses() {
        return mEmailAddresses;
    }

    /**
     * The list is used as passed; after setting null, addEmail throws NullPointerException.
     */
    public void setEmailAddresses(ArrayList<ContactItem> emailAddresses) {
        this.mEmailAddresses = emailAddresses;
    }

    public ArrayList<ContactItem> getPhoneNumbers() {
        return mPhoneNumbers;
    }

    /**
     * Replaces the phone list; as with emails, a null list makes addNumber throw.
     */
    public void setmPhoneNumbers(ArrayList<ContactItem> phoneNumbers) {
        this.mPhoneNumbers = phoneNumbers;
    }

    /**
     * Appends to the end with no duplicate check, so the same email and type can appear twice.
     */
    public void addEmail(String email, String type) {
        mEmailAddresses.add(new ContactItem(email, type));
    }

    public void addNumber(String number, String type) {
        mPhoneNumbers.add(new ContactItem(number, type));
    }

    /**
     * Being non-static, it can only be created through a Contact instance, as addEmail and
     * addNumber do.
     */
    public class ContactItem {
        private String mAddressOrNumber;
        private String mType;

        public ContactItem(String addressOrNumber, String type) {
            this.mAddressOrNumber = addressOrNumber;
            this.mType = type;
        }

        public String getAddressOrNumber() {
            return mAddressOrNumber;
        }

        public void setAddressOrNumber(String addressOrNumber) {
            this.mAddressOrNumber = addressOrNumber;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ContactItem that = (ContactItem)o;

            // Compares value and type null-safely; the enclosing Contact plays no part.
            return !(mAddressOrNumber != null ? !mAddressOrNumber.equals(that.mAddressOrNumber) : that.mAddressOrNumber != null) &&
                    !(mType != null ? !mType.equals(that.mType) : that.mType != null);

        }

        @Override
        public int hashCode() {
            int result = mAddressOrNumber != null ? mAddressOrNumber.hashCode() : 0;
            result = 31 * result + (mType != null ? mType.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "ContactItem{" +
                    "mAddressOrNumber='" + mAddressOrNumber + '\'' +
                    ", mType='" + mType + '\'' +
                    '}';
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact)o;

        // List equality is order-sensitive, so the same emails added in a different order make two
        // contacts unequal.
        return !(mEmailAddresses != null ? !mEmailAddresses.equals(contact.mEmailAddresses) : contact.mEmailAddresses != null) &&
                !(mId != null ? !mId.equals(contact.mId) : contact.mId != null) &&
                !(mName != null ? !mName.equals(contact.mName) : contact.mName != null) &&
                !(mPhoneNumbers != null ? !mPhoneNumbers.equals(contact.mPhoneNumbers) : contact.mPhoneNumbers != null);

    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mEmailAddresses != null ? mEmailAddresses.hashCode() : 0);
        result = 31 * result + (mPhoneNumbers != null ? mPhoneNumbers.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mEmailAddresses=" + mEmailAddresses +
                ", mPhoneNumbers=" + mPhoneNumbers +
                '}';
    }
}
