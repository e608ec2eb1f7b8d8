/*
 * Reads the boolean maintenance field; if that key is missing or not a boolean, getBoolean throws
 * and the base class calls onAPIError.
 */
package com.miritec.MiriTec.api.listener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class APIStatusResponseListener extends APIClientResponseListener<Boolean> {

    @Override
    public Boolean parseResponse(JSONObject response) throws JSONException {
        return response.getBoolean("maintenance");
    }

}
