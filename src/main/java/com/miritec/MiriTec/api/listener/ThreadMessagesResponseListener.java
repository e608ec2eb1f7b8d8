/*
 * Parses one conversation into a MessagesThreadWithMessages. The thread summary comes from
 * ThreadListResponseListener.parseThread on the same response object, and each entry of its
 * messages array becomes a Message. Every message field is read with get methods, so any missing
 * key throws JSONException to the base class, which reports onAPIError.
 */
package com.miritec.MiriTec.api.listener;

import com.miritec.MiriTec.model.messages.Message;
import com.miritec.MiriTec.model.messages.MessagesThread;
import com.miritec.MiriTec.model.messages.MessagesThreadWithMessages;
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

public abstract class ThreadMessagesResponseListener extends APIClientResponseListener<MessagesThreadWithMessages> {

   private static final Logger logger = LoggerFactory
         .getLogger(ThreadMessagesResponseListener.class);

   @Override
   public MessagesThreadWithMessages parseResponse(JSONObject response) throws JSONException {
      logger.debug("response " + response.toString());
      // Stays null when a date fails to parse, and then onAPIResponse receives null instead of an
      // error callback.
      MessagesThreadWithMessages messages = null;

      try {
         MessagesThread thread = ThreadListResponseListener.parseThread(response);

         List<Message> messageList = new ArrayList<Message>();
         JSONArray messagesArray = response.getJSONArray("messages");
         for(int messageIndex = 0; messageIndex < messagesArray.length(); messageIndex++) {
            JSONObject messageOb = messagesArray.getJSONObject(messageIndex);
            // Unlike parseThread's last-message summary, every message here must carry a sender
            // object.
            JSONObject senderOb = messageOb.getJSONObject("sender");

            String profileImage = senderOb.getString("display_profile_image_url");
            String profilePhotoDisplay = senderOb.getString("profile_photo_display");
            String lastName = senderOb.getString("last_name");
            int senderID = senderOb.getInt("id");
            String firstName = senderOb.getString("first_name");
            String phone = senderOb.getString("phone");
            int id = messageOb.getInt("id");
            String locationState = messageOb.getString("location_state");
            String body = messageOb.getString("body");
            // read_at and created_at are both required and parsed. A ParseException on any single
            // message discards the whole list, not just that message.
            Date readDate = Utils.parseServerDate(messageOb.getString("read_at"));
            Date createdDate = Utils.parseServerDate(messageOb.getString("created_at"));
            int threadID = messageOb.getInt("message_thread_id");
            String cityLocation = messageOb.getString("location_city");

            messageList.add(new Message(profileImage, profilePhotoDisplay, lastName, firstName, senderID, phone, id,
               locationState, body, readDate, createdDate, threadID, cityLocation));
         }

         messages = new MessagesThreadWithMessages(thread, messageList);

      } catch (ParseException e) {
         logger.error("ERROR:", e);
      }

      return messages;
   }
}
