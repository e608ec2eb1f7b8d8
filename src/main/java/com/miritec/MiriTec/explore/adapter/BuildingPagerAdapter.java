/*
 * Pages through the listings inside one building. Each page is inflated from a feed row layout and
 * bound by a new FeedViewHolder using the stored location and sort flag. setListings swaps the
 * data, and because getItemPosition always answers POSITION_NONE, every live page is rebuilt.
 * Holders are kept by position while their page exists and are dropped in destroyItem.
 */
package com.miritec.MiriTec.explore.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.explore.holder.FeedViewHolder;
import com.miritec.MiriTec.model.Listing;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BuildingPagerAdapter extends PagerAdapter {
	
	/**
	 * One holder per live page position; entries are added in instantiateItem and removed in
	 * destroyItem.
	 */
	private SparseArray<FeedViewHolder> holders = new SparseArray<>();
	/**
	 * Held weakly, so get() may yield null once the listener has been collected, and new holders
	 * then receive null.
	 */
	private final WeakReference<FeedAdapter.OnMoreClickListener> mMoreClickListener;
	private final FeedAdapter.OnLikeNotSignUpClickListener mOnLikeNotSignUpClickListener;
	private List<Listing> listings = new ArrayList<>();
	private Context context;
	private LatLng currentLocation;
	private boolean distanceSort;

	public BuildingPagerAdapter(Context context, FeedAdapter.OnMoreClickListener listener,
                                FeedAdapter.OnLikeNotSignUpClickListener onLikeNotSignUpClickListener) {
		mOnLikeNotSignUpClickListener = onLikeNotSignUpClickListener;
        mMoreClickListener = new WeakReference<>(listener);
		this.context = context;
	}

	@Override
	public int getCount() {
		return listings.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Tells the pager that every page is stale, so notifyDataSetChanged recreates all of them.
		return POSITION_NONE;
	}

    @Override
    public View instantiateItem(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.simple_row_feed, viewGroup, false);
		viewGroup.addView(view);
		FeedViewHolder viewHolder = new FeedViewHolder(context, mMoreClickListener.get(), mOnLikeNotSignUpClickListener);
		viewHolder.init(view, true);
		viewHolder.updateFromListing(listings.get(position), currentLocation, distanceSort);
        holders.put(position, viewHolder);
		return view;
	}

	public void setListings(List<Listing> listings, LatLng currentLocation, boolean distanceSort) {
		// Keeps the caller's list itself; instantiateItem reads positions from it directly.
		this.listings = listings;
		this.currentLocation = currentLocation;
		this.distanceSort = distanceSort;
		notifyDataSetChanged();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		holders.remove(position);
	}
}
