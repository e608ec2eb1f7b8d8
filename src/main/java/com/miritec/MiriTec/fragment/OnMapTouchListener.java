package com.miritec.MiriTec.fragment;

/** Defines callbacks for touch and move events on the map */
public interface OnMapTouchListener {

    /** Called whenever the map is touched. Similar to {@link android.view.View.OnTouchListener} */
    void onMapTouched();

    /** Called whenever the map is moved */
    void onMapMoved();

}
