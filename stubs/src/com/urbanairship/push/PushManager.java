// Stand-in for Urban Airship's PushManager: keeps the notification factory; its push id is a random UUID.
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.UUID;

public class PushManager {
    private final String mGcmId = UUID.randomUUID().toString();
    private NotificationFactory mNotificationFactory;

    public void setUserNotificationsEnabled(boolean enabled) {
    }

    public void setPushEnabled(boolean enabled) {
    }

    public void setNotificationFactory(NotificationFactory factory) {
        mNotificationFactory = factory;
    }

    /** Builds the notifications for incoming pushes. */
    public NotificationFactory getNotificationFactory() {
        return mNotificationFactory;
    }

    public String getGcmId() {
        return mGcmId;
    }
}
