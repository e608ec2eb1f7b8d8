/*
 * Single-method callback that hands a Listing to its receiver.
 */
package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.model.Listing;

public interface ListingListener {
    public void onListingReceived(Listing listing);
}
