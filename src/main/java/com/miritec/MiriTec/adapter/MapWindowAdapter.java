package com.miritec.MiriTec.adapter;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/** The map draws its own overlay for a chosen marker, so the info window is an empty view. */
public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Context mContext;

    public MapWindowAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return new View(mContext);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
