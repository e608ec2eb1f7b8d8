package com.miritec.MiriTec.api.miritec;

/**
 * Body for registerDevice: sent as device_token.
 */
public class RegisterDeviceBody {

    private String deviceToken;

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
