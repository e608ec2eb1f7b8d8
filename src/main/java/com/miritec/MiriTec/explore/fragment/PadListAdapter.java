/*
 * Feeds a list view from a list of listings. setListings swaps the backing list and notifies the
 * view, which then asks getCount and getView again. getView reuses a recycled row or inflates a
 * new one and fills it from the listing at that position.
 */
package com.miritec.MiriTec.explore.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.model.Listing;
import com.miritec.MiriTec.widget.PricePanel;

import java.util.ArrayList;
import java.util.List;

/** The pads of a building in the map overlay, one price panel a row. */
public class PadListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty, so getCount returns 0 before setListings is called.
     */
    private List<Listing> mListings = new ArrayList<Listing>();

    public PadListAdapter(Context context) {
        mContext = context;
    }

    public void setListings(List<Listing> listings) {
        // The caller's list is kept, not copied; a null list would make getCount throw.
        mListings = listings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListings.size();
    }

    @Override
    public Object getItem(int position) {
        return mListings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both casts assume row_pad's root is a PricePanel and that recycled views come from this
        // adapter.
        PricePanel row = convertView != null ? (PricePanel) convertView
                : (PricePanel) LayoutInflater.from(mContext).inflate(R.layout.row_pad, parent, false);
        row.setApartmentData(mListings.get(position));
        return row;
    }
}
