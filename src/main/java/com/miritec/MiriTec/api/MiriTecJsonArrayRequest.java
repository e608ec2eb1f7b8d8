package com.miritec.MiriTec.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * JSON array request of APIClient. Every array call is a GET, so the body is not sent.
 */
public class MiriTecJsonArrayRequest extends JsonArrayRequest {

    public MiriTecJsonArrayRequest(Context context, String url, JSONArray body,
                                   Response.Listener<JSONArray> listener,
                                   Response.ErrorListener errorListener) {
        super(Method.GET, url, body, listener, errorListener);
    }
}
