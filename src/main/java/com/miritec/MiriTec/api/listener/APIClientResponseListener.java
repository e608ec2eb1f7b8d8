/*
 * Adapts a Volley JSON object request into typed callbacks. A subclass turns the object into T in
 * parseResponse, and the result goes to onAPIResponse. JSONException from parsing and VolleyError
 * from the network both arrive at onAPIError, so callers get one error path.
 */
package com.miritec.MiriTec.api.listener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class APIClientResponseListener<T> implements Response.Listener<JSONObject>, Response.ErrorListener {

    public void onResponse(JSONObject responseObject) {
        // A null object bypasses parseResponse and reaches onAPIResponse as null, not as an error.
        if (responseObject == null) {
            onAPIResponse(null);
        } else {
            try {
                T modelObject = parseResponse(responseObject);
                onAPIResponse(modelObject);
            } catch (JSONException e) {
                onAPIError(e);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onAPIError(error);
    }

    public abstract T parseResponse(JSONObject responseObject) throws JSONException;

    public abstract void onAPIError(Exception error);

    public abstract void onAPIResponse(T response);
}
