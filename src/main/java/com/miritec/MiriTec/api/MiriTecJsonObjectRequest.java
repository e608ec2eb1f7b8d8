package com.miritec.MiriTec.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON object request of APIClient. The token travels in the URL or the body, so the context is
 * not needed here.
 */
public class MiriTecJsonObjectRequest extends JsonObjectRequest {

    public MiriTecJsonObjectRequest(Context context, int method, String url, JSONObject body,
                                    Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
