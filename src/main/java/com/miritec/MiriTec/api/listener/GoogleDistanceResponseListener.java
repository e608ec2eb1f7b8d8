/*
 * Package-private Volley listener for string responses whose success and error handlers both do
 * nothing. Subclasses override only the events they need.
 */
package com.miritec.MiriTec.api.listener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

abstract class GoogleDistanceResponseListener implements Response.ErrorListener, Response.Listener<String> {

    @Override
    public void onResponse(String response) {
        // Intentionally left empty.
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Intentionally left empty.
    }
}
