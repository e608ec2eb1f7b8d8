// Stand-in for Urban Airship's UAirship: takeOff makes the shared instance with its push manager.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sShared;

    private final PushManager mPushManager = new PushManager();

    public static void takeOff(Application application, AirshipConfigOptions options) {
        sShared = new UAirship();
    }

    public static UAirship shared() {
        return sShared;
    }

    /** Calls back at once; takeOff has run by then. */
    public static void shared(OnReadyCallback callback) {
        callback.onAirshipReady(sShared);
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
