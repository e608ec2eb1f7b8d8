/*
 * Callback receiving a fetched landlord, or null when the request failed.
 */
package com.miritec.MiriTec.explore.injecting;

import com.miritec.MiriTec.model.LandlordResponse;

public interface LandlordListener {
	void onLandlordReceived(LandlordResponse landlord);
}
