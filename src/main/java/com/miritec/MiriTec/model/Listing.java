/*
 * Holds one listing, or a building with child listings, and moves it between screens as a
 * Parcelable. writeToParcel and the private parcel constructor form a pair that must stay in step.
 * Both handle scalars first, then eight flags packed in one boolean array, then strings, dates,
 * nested parcelables, and last the photo and child-listing lists. Child listings go through this
 * class's own CREATOR, so a whole building tree is rebuilt. Equality rests on id and type, so
 * records parsed at different times match in collections.
 */
package com.miritec.MiriTec.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A listing, or a building ("type" building) holding child listings. Filled by Gson (underscore
 * naming) and by the hand parsers from the same keys. The address is kept only in the four flat
 * fields; getAddress and setAddress convert.
 */
public class Listing implements Parcelable {

    /**
     * The platform calls this to rebuild a listing from a parcel, and the parcel constructor uses
     * it again through createTypedArrayList for the child listings.
     */
    public static final Creator<Listing> CREATOR = new Creator<Listing>() {
        public Listing createFromParcel(Parcel in) {
            return new Listing(in);
        }

        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };

    /**
     * Server id. Together with type it decides equals, and alone it decides hashCode.
     */
    private long id;
    /**
     * Compared with TextUtils.equals, so two null types count as equal.
     */
    private String type;
    /**
     * Kept as two doubles and handed out only as a LatLng built by getCoordinates.
     */
    private double latitude;
    private double longitude;
    private int price;
    private int bedrooms;
    private int bathrooms;
    private int category;
    private boolean cats;
    private boolean dogs;
    private boolean favorited;
    private int favoritesCount;
    private String streetAddress;
    private String city;
    private String state;
    private String zipcode;
    /**
     * Under the naming policy these fields would map to apartment_number and approximate_address,
     * so the server's keys apartment_no and is_approximate_address are named explicitly.
     */
    @SerializedName("apartment_no")
    private String apartmentNumber;
    @SerializedName("is_approximate_address")
    private boolean approximateAddress;
    private Date availability;
    private Date relistedAt;
    private Date updatedAt;
    private String fullUrl;
    private String shortUrl;
    private String source;
    private String sourceUrl;
    private String videoUrl;
    private String shortDescription;
    private String longDescription;
    private String contactFirstName;
    private String contactLastName;
    private String contactEmail;
    private String contactPhone;
    private boolean ownedByCurrentUser;
    private boolean viewed;
    private boolean clustered;
    private boolean rpVerified;
    private long buildingId;
    private String buildingName;
    /**
     * AverageRent, Landlord and Photo are written as Parcelables, so any field added to them must
     * also be handled in their own parcel code.
     */
    private AverageRent averageRent;
    private List<Photo> photos;
    private Landlord landlord;
    /**
     * Children of a building. Each child is itself a Listing, so it is parcelled recursively and
     * compared by the same id and type rule.
     */
    private List<Listing> listings;

    /**
     * Gson and the hand parsers start from this; fields keep the Java defaults 0, false and null
     * until they are set.
     */
    public Listing() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private Listing(Parcel in) {
        // A parcel carries no field names, so one missed or swapped read shifts every later value
        // into the wrong field.
        id = in.readLong();
        type = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        price = in.readInt();
        bedrooms = in.readInt();
        bathrooms = in.readInt();
        category = in.readInt();
        favoritesCount = in.readInt();
        buildingId = in.readLong();
        // Index i here must match position i in writeToParcel's array; for example, index 3 is
        // approximateAddress in both.
        boolean[] flags = in.createBooleanArray();
        cats = flags[0];
        dogs = flags[1];
        favorited = flags[2];
        approximateAddress = flags[3];
        ownedByCurrentUser = flags[4];
        viewed = flags[5];
        clustered = flags[6];
        rpVerified = flags[7];
        streetAddress = in.readString();
        city = in.readString();
        state = in.readString();
        zipcode = in.readString();
        apartmentNumber = in.readString();
        fullUrl = in.readString();
        shortUrl = in.readString();
        source = in.readString();
        sourceUrl = in.readString();
        videoUrl = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        contactFirstName = in.readString();
        contactLastName = in.readString();
        contactEmail = in.readString();
        contactPhone = in.readString();
        buildingName = in.readString();
        // A null date survives the round trip, because readSerializable returns null for a null
        // that writeSerializable wrote.
        availability = (Date) in.readSerializable();
        relistedAt = (Date) in.readSerializable();
        updatedAt = (Date) in.readSerializable();
        // The class loader lets readParcelable resolve these app classes. A null written for the
        // landlord or average rent comes back as null.
        averageRent = in.readParcelable(AverageRent.class.getClassLoader());
        landlord = in.readParcelable(Landlord.class.getClassLoader());
        // writeTypedList marks a null list with a length of -1, and createTypedArrayList turns
        // that back into null, so absent lists stay null rather than becoming empty.
        photos = in.createTypedArrayList(Photo.CREATOR);
        // Recurses through this class's CREATOR for each child, so nested children are rebuilt
        // too.
        listings = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(type);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(price);
        dest.writeInt(bedrooms);
        dest.writeInt(bathrooms);
        dest.writeInt(category);
        dest.writeInt(favoritesCount);
        dest.writeLong(buildingId);
        // A new flag must be added here and read at the same index in the parcel constructor;
        // moving a flag swaps values on read.
        dest.writeBooleanArray(new boolean[]{cats, dogs, favorited, approximateAddress,
                ownedByCurrentUser, viewed, clustered, rpVerified});
        dest.writeString(streetAddress);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipcode);
        dest.writeString(apartmentNumber);
        dest.writeString(fullUrl);
        dest.writeString(shortUrl);
        dest.writeString(source);
        dest.writeString(sourceUrl);
        dest.writeString(videoUrl);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(contactFirstName);
        dest.writeString(contactLastName);
        dest.writeString(contactEmail);
        dest.writeString(contactPhone);
        dest.writeString(buildingName);
        // Dates are written with Java serialization rather than as millis, and null is allowed.
        dest.writeSerializable(availability);
        dest.writeSerializable(relistedAt);
        dest.writeSerializable(updatedAt);
        dest.writeParcelable(averageRent, flags);
        // The landlord's own listings are parcelled too, so they must not hold this listing.
        dest.writeParcelable(landlord, flags);
        dest.writeTypedList(photos);
        // Each child writes its own full tree through writeToParcel, so the children must not lead
        // back to this listing.
        dest.writeTypedList(listings);
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Equal when id and type match, so a refreshed copy of a listing equals the one on the map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so an instance of a subclass never
        // equals a plain Listing.
        if (o == null || getClass() != o.getClass()) return false;
        Listing listing = (Listing) o;
        // All other fields are ignored: a copy with a new price or favorite flag still equals the
        // old one. For example, id 5 with type "building" equals another id 5 with type
        // "building", but not id 5 with a null type.
        return id == listing.id && TextUtils.equals(type, listing.type);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does; for example, id 5 gives 5.
        // Leaving type out is consistent with equals, because equal listings always share an id.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The server id of the listing, the same as getId.
     */
    public long getListingId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LatLng getCoordinates() {
        // Builds a new LatLng on each call; with no coordinates set it is (0, 0). LatLng clamps
        // the latitude to -90..90 and wraps the longitude into -180..180.
        return new LatLng(latitude, longitude);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBedrooms() {
        return bedrooms;
    }

    public void setBedrooms(int bedrooms) {
        this.bedrooms = bedrooms;
    }

    public int getBathrooms() {
        return bathrooms;
    }

    public void setBathrooms(int bathrooms) {
        this.bathrooms = bathrooms;
    }

    /**
     * 0 house, 1 apartment, 2 condo, 3 roommate.
     */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isCats() {
        return cats;
    }

    public void setCats(boolean cats) {
        this.cats = cats;
    }

    public boolean isDogs() {
        return dogs;
    }

    public void setDogs(boolean dogs) {
        this.dogs = dogs;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    /**
     * Built from the flat address fields; null when all four are empty.
     */
    public Address getAddress() {
        // isEmpty treats null and "" alike, so one non-empty field is enough to build an Address;
        // for example, a zipcode alone yields an Address whose other parts are null or empty.
        if (TextUtils.isEmpty(streetAddress) && TextUtils.isEmpty(city)
                && TextUtils.isEmpty(state) && TextUtils.isEmpty(zipcode)) {
            return null;
        }
        // A new Address on each call, so changes made to it reach the listing only through
        // setAddress.
        Address a = new Address();
        a.setStreet(streetAddress);
        a.setCity(city);
        a.setState(state);
        a.setZipcode(zipcode);
        return a;
    }

    public void setAddress(Address address) {
        // Overwrites all four flat fields, including with nulls the given Address lacks. A null
        // address throws NullPointerException here.
        streetAddress = address.getStreet();
        city = address.getCity();
        state = address.getState();
        zipcode = address.getZipcode();
    }

    public void setApartmentNumber(String apartmentNumber) {
        this.apartmentNumber = apartmentNumber;
    }

    public boolean isApproximateAddress() {
        return approximateAddress;
    }

    public void setApproximateAddress(boolean approximateAddress) {
        this.approximateAddress = approximateAddress;
    }

    public Date getAvailability() {
        return availability;
    }

    public void setAvailability(Date availability) {
        this.availability = availability;
    }

    public Date getRelistedAt() {
        return relistedAt;
    }

    public void setRelistedAt(Date relistedAt) {
        this.relistedAt = relistedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setOwnedByCurrentUser(boolean ownedByCurrentUser) {
        this.ownedByCurrentUser = ownedByCurrentUser;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setClustered(boolean clustered) {
        this.clustered = clustered;
    }

    public boolean isRpVerified() {
        return rpVerified;
    }

    public void setRpVerified(boolean rpVerified) {
        this.rpVerified = rpVerified;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public AverageRent getAverageRent() {
        return averageRent;
    }

    public void setAverageRent(AverageRent averageRent) {
        this.averageRent = averageRent;
    }

    public List<Photo> getPhotos() {
        // Returns the list itself, so changes a caller makes to it change this listing.
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public Landlord getLandlord() {
        return landlord;
    }

    public void setLandlord(Landlord landlord) {
        this.landlord = landlord;
    }

    /**
     * The child listings of a building; null for a single listing from the server.
     */
    public List<Listing> getListings() {
        return listings;
    }
}
