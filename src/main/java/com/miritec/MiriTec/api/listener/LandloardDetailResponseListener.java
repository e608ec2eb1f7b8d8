/*
 * Builds a LandlordResponse by passing the whole JSON object to LandloardParser.parseLandlord. If
 * that call throws JSONException, the base class routes it to onAPIError.
 */
package com.miritec.MiriTec.api.listener;

import com.miritec.MiriTec.model.LandlordResponse;
import com.miritec.MiriTec.parsers.LandloardParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LandloardDetailResponseListener extends APIClientResponseListener<LandlordResponse> {
	
	@Override
	public LandlordResponse parseResponse(JSONObject response) throws JSONException {
		return LandloardParser.parseLandlord(response);
	}

}
