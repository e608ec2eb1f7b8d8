// Stand-in for Google Play services' SupportStreetViewPanoramaFragment: a plain grey view with a panorama.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama mPanorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFF9E9E9E);
        return view;
    }

    /**
     * The panorama is given even before the view exists, where the real fragment can give null.
     */
    public StreetViewPanorama getStreetViewPanorama() {
        return mPanorama;
    }
}
