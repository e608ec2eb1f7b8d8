/*
 * Parses the messaging inbox: each entry of a response's threads array becomes a MessagesThread.
 * parseThread handles one thread and is public and static, so ThreadMessagesResponseListener
 * reuses it for a single-thread response. Thread and sender fields are read strictly, so one
 * missing key aborts the whole list through onAPIError. The landlord and listing are filled by
 * private helpers that read almost every field leniently. Only the first entry of a thread's
 * messages array feeds the last-message summary.
 */
package com.miritec.MiriTec.api.listener;

import android.text.TextUtils;
import android.util.Log;

import com.miritec.MiriTec.model.Address;
import com.miritec.MiriTec.model.Landlord;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.model.Photo;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ThreadListResponseListener extends APIClientResponseListener<List<MessagesThread>> {

   private static final Logger logger = LoggerFactory
         .getLogger(ThreadListResponseListener.class);

   @Override
   public List<MessagesThread> parseResponse(JSONObject response) throws JSONException {
      logger.debug("messagesThreads response: " + response.toString());
      List<MessagesThread> threads = new ArrayList<MessagesThread>();

      // A missing threads key throws and ends in onAPIError. An empty threads array gives an empty
      // list.
      JSONArray threadsArray = response.getJSONArray("threads");

      for(int threadIndex = 0; threadIndex < threadsArray.length(); threadIndex++) {
         JSONObject threadOb = threadsArray.getJSONObject(threadIndex);

         threads.add(parseThread(threadOb));
      }

      return threads;
   }

   /**
    * Builds one MessagesThread. is_landlord, id, archived, read, the landlord, listing and
    * messages entries, and the sender with its six fields are read with get methods. Any absent
    * one throws JSONException out to the caller, which is parseResponse here or
    * ThreadMessagesResponseListener.
    */
   public static MessagesThread parseThread(JSONObject threadOb) throws JSONException {
      logger.debug("messagesThreads response: " + threadOb.toString());
      boolean isLandlord = threadOb.getBoolean("is_landlord");
      JSONObject senderOb = threadOb.getJSONObject("sender");
      String senderProfileImageURL = senderOb.getString("display_profile_image_url");
      String senderDisplayImageURL = senderOb.getString("profile_photo_display");
      String senderLastName = senderOb.getString("last_name");
      String senderFirstName = senderOb.getString("first_name");
      int senderID = senderOb.getInt("id");
      String senderPhone = senderOb.getString("phone");

      JSONObject landlordOb = threadOb.getJSONObject("landlord");
      // getJSONObject has already rejected a missing landlord, so parseLandLord gets a non-null
      // object here and always returns a Landlord.
      Landlord landlordData = parseLandLord(landlordOb);
      int threadID = threadOb.getInt("id");
      boolean isArchived = threadOb.getBoolean("archived");
      JSONObject listingOb = threadOb.getJSONObject("listing");
      // parseListing can still throw for this object if its photos array is missing, which aborts
      // this thread and so the whole list.
      Listing listing = parseListing(listingOb);
      logger.debug("listing " + listing);
      if(listing != null)
      logger.debug("price " + listing.getPrice());
      boolean read = threadOb.getBoolean("read");
      JSONArray messageArray = threadOb.getJSONArray("messages");
      int lastSenderID;
      String lastMessage;
      Date lastSent;
      // A thread with no messages gets fixed values: last sender id -1, empty text and a null
      // date. MessagesThread receives these as they are.
      if(messageArray.length() == 0) {
         lastSenderID = -1;
         lastMessage = "";
         lastSent = null;
      } else {
         // Only index 0 is read: its body, date and sender fill the last-message fields, so the
         // order of the server's array decides which message is summarized.
         JSONObject messageOb = messageArray.getJSONObject(0);

         // The sender is optional here, unlike in ThreadMessagesResponseListener. When it is
         // absent, the last sender id falls back to -1, the same as for an empty thread.
         JSONObject messageSenderOb = messageOb.optJSONObject("sender");

         lastMessage = messageOb.getString("body");
         lastSent = null;
         // An unparsable created_at string only leaves the date null and keeps the body and
         // sender. An absent created_at key still throws JSONException, which is not caught here.
         try {
            lastSent = Utils.parseServerDate(messageOb.getString("created_at"));
         } catch (ParseException e) {
            // an unparsable date leaves lastSent null
         }

         if(messageSenderOb == null) {
            lastSenderID = -1;
         } else {
            lastSenderID = messageSenderOb.getInt("id");
         }
      }

      return new MessagesThread(threadID, isArchived, isLandlord, senderProfileImageURL,
         senderDisplayImageURL, senderLastName, senderFirstName, senderID, senderPhone,
         landlordData, listing, read, lastMessage, lastSenderID, lastSent);
   }

   /**
    * Builds a Listing from the listing object nested in a thread. Nearly every field uses opt
    * methods, so an absent key becomes 0, false or null. Photos is the one required key and must
    * be a JSON array.
    */
   private static Listing parseListing(JSONObject o) throws JSONException {
      Listing l = new Listing();

      l.setApartmentNumber(o.optString("apartment_no", null));

      String availability = o.optString("availability", null);

      // optString with a null fallback can hand null to Utils.parseServerDate. Only ParseException
      // is caught; it is logged and availability stays unset.
      try {
         l.setAvailability(Utils.parseServerDate(availability));
      } catch (ParseException ex) {
         Log.e(PadListingResponseListener.class.getSimpleName(), "Error parsing availability " + availability, ex);
      }

      l.setBathrooms(o.optInt("bathrooms"));
      l.setBedrooms(o.optInt("bedrooms"));
      l.setBuildingId(o.optLong("building_id"));
      l.setCategory(o.optInt("category"));
      l.setCats(o.optBoolean("cats"));
      l.setClustered(o.optBoolean("clustered"));
      l.setContactEmail(o.optString("contact_email", null));
      l.setContactFirstName(o.optString("contact_first_name", null));
      l.setContactLastName(o.optString("contact_last_name", null));
      l.setContactPhone(o.optString("contact_phone", null));
      l.setDogs(o.optBoolean("dogs"));
      l.setFavorited(o.optBoolean("favorited"));
      l.setFavoritesCount(o.optInt("favorites_count"));
      l.setFullUrl(o.optString("full_url", null));
      l.setId(o.optLong("id"));
      l.setApproximateAddress(o.optBoolean("is_approximate_address"));

      // has() is also true for a JSON null value, which optJSONObject turns into no landlord.
      if (o.has("landlord")) {
          l.setLandlord(parseLandLord(o.optJSONObject("landlord")));
      }

      l.setLatitude(o.optDouble("latitude"));
      l.setLongitude(o.optDouble("longitude"));
      l.setLongDescription(o.optString("long_description", null));
      l.setOwnedByCurrentUser(o.optBoolean("owned_by_current_user"));

      // photos is read with getJSONArray, so a listing without it throws out of parseListing and
      // parseThread.
      l.setPhotos(parsePhotos(o.getJSONArray("photos")));
               l.setPrice(o.optInt("price"));

               String relistedAt = o.optString("relisted_at", null);

               // Handled like availability: a ParseException is logged and relistedAt is left
               // unset.
               try {
                  l.setRelistedAt(Utils.parseServerDate(relistedAt));
               } catch (ParseException ex) {
                  Log.e(PadListingResponseListener.class.getSimpleName(), "Error parsing relistedAt " + relistedAt, ex);
               }

               l.setShortDescription(o.optString("short_description", null));
               l.setShortUrl(o.optString("short_url", null));
               l.setSource(o.optString("source", null));
               l.setSourceUrl(o.optString("source_url", null));
               l.setType(o.optString("type", null));
               l.setVideoUrl(o.optString("video_url", null));
               l.setViewed(o.optBoolean("viewed"));

               String updatedAt = o.optString("updated_at", null);

               try {
                  // Same pattern again: a ParseException for updated_at is logged and parsing
                  // continues without that date.
                  l.setUpdatedAt(Utils.parseServerDate(updatedAt));
               } catch (ParseException ex) {
                  Log.e(PadListingResponseListener.class.getSimpleName(), "Error parsing updatedAt " + updatedAt, ex);
               }

                  String city = o.optString("city", null);
                  String state = o.optString("state", null);
                  String streetAddress = o.optString("street_address", null);
                  String zipcode = o.optString("zipcode", null);

                  // An Address is attached only when at least one of its four parts is non-empty.
                  // For example, only a city value gives an Address whose street, state and
                  // zipcode are null. Four missing keys leave the listing with no address.
                  if (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(state) || !TextUtils.isEmpty(streetAddress) || !TextUtils.isEmpty(zipcode)) {
                     Address a = new Address();
                     a.setStreet(streetAddress);
                     a.setCity(city);
                     a.setState(state);
                     a.setZipcode(zipcode);

                     l.setAddress(a);
                  }

      return l;
   }

   /**
    * Maps each photo object to a Photo holding its id and the two image URLs, which default to 0
    * and null when absent. An empty array gives an empty list.
    */
   private static List<Photo> parsePhotos(JSONArray a) throws JSONException {
      List<Photo> photos = new ArrayList<Photo>();

   if (a != null) {
      for (int i = 0; i < a.length(); i++) {
         JSONObject o = a.getJSONObject(i);

         Photo p = new Photo();
         p.setId(o.optLong("id"));
         p.setLargeImageUrl(o.optString("large_image_url", null));
         p.setThumbnailImageUrl(o.optString("thumbnail_image_url", null));

                  photos.add(p);
               }
            }

            return photos;
   }

   /**
    * Returns null for a null object, which parseListing receives from optJSONObject when landlord
    * is not an object. Otherwise every field is read with opt methods, so this helper never
    * throws.
    */
   private static Landlord parseLandLord(JSONObject o) {
          Landlord l = null;

          if (o != null) {
             l = new Landlord();
             l.setBusinessName(o.optString("business_name", null));
             l.setCanContact(o.optBoolean("can_contact"));
             // can_contact and can_contact? are separate keys, and each fills its own flag.
             l.setCanContactQuestion(o.optBoolean("can_contact?"));
             l.setDisplayProfileImageUrl(o.optString("display_profile_image_url", null));
             l.setFirstName(o.optString("first_name", null));
             l.setFullUrl(o.optString("full_url", null));
             l.setId(o.optLong("id"));
             l.setLastName(o.optString("last_name", null));
             l.setListingsCount(o.optInt("listings_count"));
             l.setOrganic(o.optBoolean("organic"));
             l.setPhone(o.optString("phone", null));
             // This optString has no null fallback, so a missing profile_photo_display becomes an
             // empty string, while the other text fields become null.
             l.setProfilePhotoDisplay(o.optString("profile_photo_display"));
             l.setRpVerified(o.optBoolean("rp_verified"));
             l.setVerified(o.optBoolean("verified"));
          }

          return l;
      }
}
