/*
 * Backs a list of feed rows of two kinds. Listings typed "building" show a name, a pad count and a
 * nested BuildingPagerAdapter pager; all others show a FeedViewHolder row with a photo pager. When
 * a row view is recycled, the page its pager showed is saved in photoPosition under the old
 * listing's id. That page is restored when the listing is bound again, defaulting to page 0.
 * setListings refreshes the location and sort flag shared by every row, then redraws.
 */
package com.miritec.MiriTec.explore.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.explore.holder.FeedViewHolder;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class FeedAdapter extends BaseAdapter implements ListAdapter {
	
	private List<Listing> mListings;
	/**
	 * Maps a listing id to its last shown pager page; it survives row recycling, and no entry is
	 * ever removed here.
	 */
	private final LongSparseArray<Integer> photoPosition = new LongSparseArray<>();
	private final WeakReference<OnMoreClickListener> mMoreClickListener;
	private final OnLikeNotSignUpClickListener mOnLikeNotSignUpClickListener;
	private final Context mCtx;
	private LatLng currentLocation;
	private boolean distanceSort;
    private PagerClickListener photoClickListener;

    @Override
	public int getCount() {
		// With no list yet, the adapter reports zero rows.
		return mListings == null ? 0 : mListings.size();
	}
	public FeedAdapter(Context activityContext, OnMoreClickListener onMoreClickListener,
                       OnLikeNotSignUpClickListener onLikeNotSignUpClickListener) {
		mOnLikeNotSignUpClickListener = onLikeNotSignUpClickListener;
		mMoreClickListener = new WeakReference<>(onMoreClickListener);
		mCtx = activityContext;
	}

	@Override
	public Listing getItem(int position) {
		return mListings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 for "building" and 0 otherwise; the list only hands getView a convertView of the
		// same type.
		return "building".equals(mListings.get(position).getType()) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position) == 0 ?
				getListingView(getItem(position), convertView, parent) :
				getBuildingView(getItem(position), convertView, parent);
	}

	private View getBuildingView(Listing listing, View view, ViewGroup parent) {
		BuildingViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mCtx).inflate(R.layout.row_building_feed, parent, false);
			holder = new BuildingViewHolder();
			holder.buildingName = (TextView) view.findViewById(R.id.building_name);
			holder.count = (TextView) view.findViewById(R.id.listing_count);
			holder.pager = (ViewPager) view.findViewById(R.id.building_pager);
			BuildingPagerAdapter pagerAdapter = new BuildingPagerAdapter(mCtx, mMoreClickListener.get(),
                    mOnLikeNotSignUpClickListener);
			holder.pagerAdapter = pagerAdapter;
			holder.pager.setAdapter(pagerAdapter);
			view.setTag(holder);
		} else {
			holder = (BuildingViewHolder) view.getTag();
			// The holder still points to the listing it showed before, so its page is saved under
			// that id before rebinding.
			photoPosition.put(holder.listing.getId(), holder.pager.getCurrentItem());
		}
		bindBuilding(listing, holder);
		return view;
	}

	private void bindBuilding(Listing listing, BuildingViewHolder holder) {
		holder.listing = listing;
		holder.buildingName.setText(listing.getBuildingName());
		int size = listing.getListings().size();
		// size picks the plural form and is also its format argument, and the result is wrapped in
		// parentheses.
		holder.count.setText("(" + mCtx.getResources().getQuantityString(R.plurals.pads, size, size) + ")");
		holder.pagerAdapter.setListings(listing.getListings(), currentLocation, distanceSort);
		// Restores the saved page for this building, or 0 if none was saved.
		holder.pager.setCurrentItem(photoPosition.get(listing.getId(), 0));
	}

	private View getListingView(Listing listing, View view, ViewGroup parent) {
		FeedViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(mCtx).inflate(R.layout.row_feed, parent, false);
			vh = new FeedViewHolder(mCtx, mMoreClickListener.get(), mOnLikeNotSignUpClickListener);
			vh.init(view, false);
            PhotoPagerAdapter adapter = vh.getPagerAdapter();
            // The picture click listener is attached only when a row is created, so a listener set
            // later reaches only rows created afterwards.
            if (adapter != null) {
                adapter.setOnClickListener(photoClickListener);
            }
			view.setTag(vh);
		} else {
			vh = (FeedViewHolder) view.getTag();
			// Saves the page under the previously shown listing before updateFromListing rebinds
			// the holder to the new one.
			photoPosition.put(vh.getListingId(), vh.getPhotoPager().getCurrentItem());
		}
		vh.updateFromListing(listing, currentLocation, distanceSort);
		vh.getPhotoPager().setCurrentItem(photoPosition.get(listing.getId(), 0));
		return view;
	}
	
	/**
	 * Replaces the list without notifyDataSetChanged, so rows keep showing the old data until the
	 * next refresh.
	 */
	public void setListingsWithoutRefresh(List<Listing> listings) {
		this.mListings = listings;
	}

	public void setListings(List<Listing> listings, boolean distanceSort) {
		this.mListings = listings;
		// The location is read on each call and used by every row bound afterwards.
		currentLocation = Utils.getLocation(mCtx);
		this.distanceSort = distanceSort;
		this.notifyDataSetChanged();
	}
	
	public List<Listing> getListings() {
		return mListings;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the listing ids returned by getItemId.
		return true;
	}

	@Override
	public boolean isEmpty() {
		// A null list answers false here; otherwise the base check against getCount applies.
		return mListings != null ? super.isEmpty() : false;
	}
	
	/** Class to hold views in our list row items */
	private class BuildingViewHolder {
		Listing listing;
		TextView buildingName;
		TextView count;
		ViewPager pager;
		BuildingPagerAdapter pagerAdapter;
	}
	public interface OnLikeNotSignUpClickListener {
		public void onLikeClick();
	}
	
	public interface OnMoreClickListener {
		public void onMoreClick(View v, Listing listing, ViewPager pager, boolean isBuilding);
	}

    public void setOnPictureClickListener(PagerClickListener pagerClickListener) {
        photoClickListener = pagerClickListener;
    }
}
