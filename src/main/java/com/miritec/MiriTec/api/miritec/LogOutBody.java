package com.miritec.MiriTec.api.miritec;

/**
 * Body for signOut: sent as device_token.
 */
public class LogOutBody {

    private String deviceToken;

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
