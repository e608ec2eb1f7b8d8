/*
 * Adapts a Volley JSON array request into typed callbacks. A subclass turns the array into T in
 * parseResponse, and the result goes to onAPIResponse. Parse failures (JSONException) and Volley
 * network errors both end in onAPIError, so a caller handles every failure in one place.
 */
package com.miritec.MiriTec.api.listener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class APIClientArrayResponseListener<T> implements Response.Listener<JSONArray>, Response.ErrorListener {

    public void onResponse(JSONArray responseArray) {
        // A null array skips parsing and is reported as a null result, not as an error.
        if (responseArray == null) {
            onAPIResponse(null);
        } else {
            try {
                T modelObject = parseResponse(responseArray);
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

    protected abstract T parseResponse(JSONArray responseArray) throws JSONException;

    public abstract void onAPIError(Exception error);

    public abstract void onAPIResponse(T response);

}
