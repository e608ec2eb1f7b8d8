/*
 * Holds one chat message with fixed content, author details and timestamps, plus a Sender that can
 * be attached after construction. The copy constructor copies every field except that Sender
 * reference, so a copy starts with no Sender attached. The sender id is the one mutable value:
 * getSenderID falls back to the attached Sender when the stored id is 0 and keeps the result.
 */
package com.miritec.MiriTec.model.messages;

import com.miritec.MiriTec.api.miritec.Sender;

import java.util.Date;

public class Message {

    private final String profileImage;
    private final String profilePhotoDisplay;
    private final String lastName;
    private final String firstName;
    /**
     * Not final because getSenderID may replace a 0 here with the id read from the attached
     * Sender.
     */
    private int senderID;
    private final String phone;
    private final int id;
    private final String locationState;
    private final String body;
    private final Date readAt;
    private final Date createdAt;
    private final int messageThreadId;
    private final String locationCity;
    /**
     * Filled only through setSender; neither constructor assigns it, so it is null until that
     * call.
     */
    private Sender sender;

    public Message(String profileImage, String profilePhotoDisplay, String lastName, String firstName, int senderID, String phone, int id, String locationState, String body, Date readAt, Date createdAt, int messageThreadId, String locationCity) {
        this.profileImage = profileImage;
        this.profilePhotoDisplay = profilePhotoDisplay;
        this.lastName = lastName;
        this.firstName = firstName;
        this.senderID = senderID;
        this.phone = phone;
        this.id = id;
        this.locationState = locationState;
        this.body = body;
        this.readAt = readAt;
        this.createdAt = createdAt;
        this.messageThreadId = messageThreadId;
        this.locationCity = locationCity;
    }

    /**
     * Copies field by field, leaving sender null in the new object; the two Date fields are
     * references, so both objects share the same Date instances.
     */
    public Message(Message message) {
        this.profileImage = message.profileImage;
        this.profilePhotoDisplay = message.profilePhotoDisplay;
        this.lastName = message.lastName;
        this.firstName = message.firstName;
        this.senderID = message.senderID;
        this.phone = message.phone;
        this.id = message.id;
        this.locationState = message.locationState;
        this.body = message.body;
        this.readAt = message.readAt;
        this.createdAt = message.createdAt;
        this.messageThreadId = message.messageThreadId;
        this.locationCity = message.locationCity;

    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getProfilePhotoDisplay() {
        return profilePhotoDisplay;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getSenderID() {
        // A stored 0 is treated as unknown; setSender must have been called by then, because
        // getSender() would otherwise return null and the call would throw. For example, senderID
        // 0 with a Sender whose id is 42 stores 42, and later calls return 42 without the lookup.
        if (senderID == 0) senderID = (int) this.getSender().getId();
        return senderID;
    }

    public String getPhone() {
        return phone;
    }

    public int getId() {
        return id;
    }

    public String getLocationState() {
        return locationState;
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getReadAt() {
        return readAt;
    }

    public int getMessageThreadId() {
        return messageThreadId;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }
}
