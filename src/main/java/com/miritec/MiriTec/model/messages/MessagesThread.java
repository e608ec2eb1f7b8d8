/*
 * Summarises one conversation thread, with participant details, the linked landlord and listing,
 * read and archive flags and the latest message, so it can be passed between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order
 * and with the same types, because a Parcel is read back strictly in sequence. The Sender and the
 * message list are attached later through setters and are never written to the Parcel, so a thread
 * rebuilt from a Parcel has both null. lastSent is stored as epoch milliseconds, with -1 standing
 * for no date.
 */
package com.miritec.MiriTec.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.MiriTec.api.miritec.Sender;
import com.miritec.MiriTec.model.Landlord;
import com.miritec.MiriTec.model.Listing;

import java.util.Date;
import java.util.List;

public class MessagesThread implements Parcelable {
    /**
     * Android uses this Creator to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<MessagesThread> CREATOR = new Creator<MessagesThread>() {
        @Override
        public MessagesThread createFromParcel(Parcel source) {
            return new MessagesThread(source);
        }

        @Override
        public MessagesThread[] newArray(int size) {
            return new MessagesThread[size];
        }
    };

    private final int id;
    private final boolean archived;
    private final boolean isLandlord;
    private final String senderProfileImageURL;
    private final String senderPhotoDisplayURL;
    private final String senderLastName;
    private final String senderFirstName;
    private final int senderID;
    private final String senderPhone;
    /**
     * Not final because the Parcel constructor assigns it only when a real timestamp was written,
     * leaving it null otherwise.
     */
    private Date lastSent;
    private final Landlord landlord;
    private final Listing listing;
    private final boolean read;
    private final String lastMessage;
    private final int lastSentID;
    private Sender sender;
    /**
     * Kept in memory only; writeToParcel skips it, as it does sender.
     */
    private List<Message> messages;

    public MessagesThread(int id, boolean archived, boolean isLandlord, String senderProfileImageURL, String senderPhotoDisplayURL, String senderLastName, String senderFirstName, int senderID, String senderPhone, Landlord landlord, Listing listing, boolean read, String lastMessage, int lastSentID, Date lastSent) {
        this.id = id;
        this.archived = archived;
        this.isLandlord = isLandlord;
        this.senderProfileImageURL = senderProfileImageURL;
        this.senderPhotoDisplayURL = senderPhotoDisplayURL;
        this.senderLastName = senderLastName;
        this.senderFirstName = senderFirstName;
        this.senderID = senderID;
        this.senderPhone = senderPhone;
        this.landlord = landlord;
        this.listing = listing;
        this.read = read;
        this.lastMessage = lastMessage;
        this.lastSentID = lastSentID;
        this.lastSent = lastSent;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, the two flag bytes, four strings,
     * senderID, phone, landlord, listing, read byte, lastMessage, lastSentID and the time. Adding
     * or moving a field on one side without the other shifts every later read.
     */
    public MessagesThread(Parcel in) {
        this.id = in.readInt();
        // Booleans travel as one byte each, and only the value 1 is read as true.
        this.archived = in.readByte() == 1;
        this.isLandlord = in.readByte() == 1;
        this.senderProfileImageURL = in.readString();
        this.senderPhotoDisplayURL = in.readString();
        this.senderLastName = in.readString();
        this.senderFirstName = in.readString();
        this.senderID = in.readInt();
        this.senderPhone = in.readString();
        // Landlord and Listing are nested Parcelables, so each is read with its own class loader
        // to match writeParcelable on the write side.
        this.landlord = in.readParcelable(Landlord.class.getClassLoader());
        this.listing = in.readParcelable(Listing.class.getClassLoader());
        this.read = in.readByte() == 1;
        this.lastMessage = in.readString();
        this.lastSentID = in.readInt();
        final long time = in.readLong();
        // -1 is the marker writeToParcel uses for a null lastSent, so in that case the field stays
        // null.
        if (time != -1) {
            this.lastSent = new Date(time);
        }
    }

    public int getId() {
        return id;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isLandlord() {
        return isLandlord;
    }

    public String getSenderProfileImageURL() {
        return senderProfileImageURL;
    }

    public String getSenderPhotoDisplayURL() {
        return senderPhotoDisplayURL;
    }

    public String getSenderLastName() {
        return senderLastName;
    }

    public String getSenderFirstName() {
        return senderFirstName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public int getSenderID() {
        return senderID;
    }

    public Date getLastSent() {
        return lastSent;
    }

    public Landlord getLandlord() {
        return landlord;
    }

    public Listing getListing() {
        return listing;
    }

    public boolean isRead() {
        return read;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getLastSentID() {
        return lastSentID;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are placed in the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeByte((byte) (this.archived ? 1 : 0));
        dest.writeByte((byte) (this.isLandlord ? 1 : 0));
        dest.writeString(this.senderProfileImageURL);
        dest.writeString(this.senderPhotoDisplayURL);
        dest.writeString(this.senderLastName);
        dest.writeString(this.senderFirstName);
        dest.writeInt(this.senderID);
        dest.writeString(this.senderPhone);
        // The caller's flags are passed on to the nested Landlord and Listing writes.
        dest.writeParcelable(this.landlord, flags);
        dest.writeParcelable(this.listing, flags);
        dest.writeByte((byte) (this.read ? 1 : 0));
        dest.writeString(this.lastMessage);
        dest.writeInt(this.lastSentID);
        // A null date becomes -1L; any other date becomes its millisecond value, which the Parcel
        // constructor turns back into a Date.
        dest.writeLong(lastSent != null ? lastSent.getTime() : -1L);
    }
}
