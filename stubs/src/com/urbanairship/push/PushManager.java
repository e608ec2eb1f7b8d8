// Stand-in for Urban Airship's PushManager: delivers no pushes; its push id is a random UUID.
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.UUID;

public class PushManager {
    private final String mGcmId = UUID.randomUUID().toString();

    public void setUserNotificationsEnabled(boolean enabled) {
    }

    public void setPushEnabled(boolean enabled) {
    }

    public void setNotificationFactory(NotificationFactory factory) {
    }

    public String getGcmId() {
        return mGcmId;
    }
}
