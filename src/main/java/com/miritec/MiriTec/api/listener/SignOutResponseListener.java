/*
 * Reads the boolean success field; without it getBoolean throws, and onAPIError runs instead of
 * onAPIResponse.
 */
package com.miritec.MiriTec.api.listener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignOutResponseListener extends APIClientResponseListener<Boolean> {

    @Override
    public Boolean parseResponse(JSONObject response) throws JSONException {
        return response.getBoolean("success");
    }

}
