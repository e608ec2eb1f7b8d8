package com.miritec.MiriTec.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

/** Defines a map fragment that can send touch events */
public class TouchableMapFragment extends MapFragment {

    //--------------------------------------------------------------------------8
    // PROPERTIES/VARIABLES

    private TouchableWrapper mTouchView;

    //--------------------------------------------------------------------------8
    // LIFE CYCLE

    @Override
    public View onCreateView(LayoutInflater  _inflater          ,
                             ViewGroup       _container         ,
                             Bundle          _savedInstanceState){

        // Wrap the map view so that touches on it can be tracked
        FrameLayout v = (FrameLayout) super.onCreateView(_inflater, _container, _savedInstanceState);

        // The wrapper becomes the fragment's root, with the map as its child, so touches pass
        // through the wrapper before reaching the map. The superclass view is assumed to be a
        // FrameLayout.
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(v);

        return mTouchView;
    }

    //--------------------------------------------------------------------------8
    // ACCESSORS

    /** Returns true if the user has touched the map, otherwise false */
    public boolean isMapTouched() {
        // mTouchView exists only after onCreateView, so calling this earlier throws.
        return mTouchView.isMapTouched();
    }

    //--------------------------------------------------------------------------8
    // LISTENERS

    public void setOnMapTouchListener(OnMapTouchListener _onTouchListener) {
        // The listener is held by the current wrapper. Each onCreateView builds a new wrapper, so
        // the listener must be set again after the view is recreated.
        mTouchView.setOnMapTouchListener(_onTouchListener);
    }

    //--------------------------------------------------------------------------8
}
