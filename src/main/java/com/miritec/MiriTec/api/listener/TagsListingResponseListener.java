/*
 * Converts a JSON array into a list of Tag objects by delegating entirely to
 * Utils.getTagListArray. Any JSONException it throws reaches onAPIError.
 */
package com.miritec.MiriTec.api.listener;

import com.miritec.MiriTec.model.Tag;
import com.miritec.MiriTec.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class TagsListingResponseListener extends APIClientArrayResponseListener<List<Tag>> {

    @Override
    public List<Tag> parseResponse(JSONArray response) throws JSONException {
        return Utils.getTagListArray(response);
    }

}
