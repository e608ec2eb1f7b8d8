/*
 * Parses one listing object with ListingParser.parseListing. Any JSONException that call throws is
 * routed to onAPIError by the base class.
 */
package com.miritec.MiriTec.api.listener;

import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.parsers.ListingParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PadListingDetailResponseListener extends APIClientResponseListener<Listing> {
	
	@Override
	public Listing parseResponse(JSONObject response) throws JSONException {
		return ListingParser.parseListing(response);
	}

}
