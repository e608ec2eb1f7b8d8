/*
 * Builds the status-bar notification Urban Airship shows for each incoming push, with the fixed
 * app name as its title and the push bundle's message as its text.
 */
package com.miritec.MiriTec.gcm;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.miritec.MiriTec.R;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;

/**
 * This class is used to tell Urban Airship the information to include in the
 * notifications received from the server.
 */
public class CustomNotificationFactory extends NotificationFactory {

    public static final String RAD_PAD = "MiriTec";
    public static final String MESSAGE = "message";

    public CustomNotificationFactory(Context context) {
        super(context);
    }

    /**
     * Every push is given the same id 0 rather than a fresh id per message.
     */
    @Override
    public int getNextId(PushMessage pushMessage) {
        return 0;
    }

    @Override
    public Notification createNotification(PushMessage pushMessage, int notificationId) {

        // The text is read from the bundle key "message", and auto-cancel dismisses the
        // notification once the user taps it.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getContext())
                        .setContentTitle(RAD_PAD)
                        .setContentText(pushMessage.getPushBundle().getString(MESSAGE))
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_notify);

        return notificationBuilder.build();
    }
}
