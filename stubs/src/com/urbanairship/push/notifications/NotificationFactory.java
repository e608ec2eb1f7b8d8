// Stand-in for Urban Airship's NotificationFactory: turns a push into a notification and its id.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public abstract class NotificationFactory {
    private final Context mContext;

    public NotificationFactory(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract int getNextId(PushMessage pushMessage);

    public abstract Notification createNotification(PushMessage pushMessage, int notificationId);
}
