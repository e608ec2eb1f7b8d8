/*
 * Receives listing results, or null on failure, tagged with their request type.
 */
package com.miritec.MiriTec.explore.injecting;

import com.miritec.MiriTec.model.ListingsResponse;

public interface ListingSearchListener {
    void onListingResponseReceived(ListingsResponse values, int type);
}
