package com.miritec.MiriTec.api.google;

/**
 * Common part of Google's web API responses: "status" is "OK" on success.
 */
public class GoogleResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
