// Stand-in for Google Play services' MapFragment: shows a MapView and hands out its GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity(), null);
        return mMapView;
    }

    /** Null until the view is made. */
    public GoogleMap getMap() {
        return mMapView == null ? null : mMapView.getMap();
    }
}
