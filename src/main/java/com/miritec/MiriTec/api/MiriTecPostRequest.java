package com.miritec.MiriTec.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Sends params as a form-urlencoded body and hands the response on as a string.
 */
public class MiriTecPostRequest extends StringRequest {

    private final Map<String, String> mParams;

    public MiriTecPostRequest(int method, String url, Map<String, String> params,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }
}
