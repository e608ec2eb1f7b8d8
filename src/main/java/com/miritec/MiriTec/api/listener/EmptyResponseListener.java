/*
 * Discards the JSON object body and yields null, so subclasses see only success through
 * onAPIResponse or failure through onAPIError.
 */
package com.miritec.MiriTec.api.listener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EmptyResponseListener extends APIClientResponseListener<Void> {

    @Override
    public Void parseResponse(JSONObject response) throws JSONException {
        return null;
    }
}
