/*
 * Discards the array body and yields null, so subclasses learn only whether the request succeeded
 * or failed.
 */
package com.miritec.MiriTec.api.listener;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class EmptyArrayResponseListener extends APIClientArrayResponseListener<Void> {

    @Override
    public Void parseResponse(JSONArray response) throws JSONException {
        return null;
    }
}
