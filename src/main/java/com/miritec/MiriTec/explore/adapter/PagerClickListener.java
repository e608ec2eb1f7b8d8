/*
 * Callback that receives the tapped page view, its adapter, the page position and the listing.
 */
package com.miritec.MiriTec.explore.adapter;

import android.view.View;

import com.miritec.MiriTec.model.Listing;

public interface PagerClickListener {

	public void onPhotoClick(View view, PhotoPagerAdapter adapter, int position, Listing listing);
}
