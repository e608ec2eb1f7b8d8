/*
 * Sees every touch on the wrapped map before the map does. A down sets the touched flag and tells
 * the listener, each move tells it again, and an up or cancel clears the flag. Each event is then
 * passed on unchanged, so the map still pans and zooms.
 */
package com.miritec.MiriTec.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Wraps the map view and reports touches on it to an OnMapTouchListener. */
public class TouchableWrapper extends FrameLayout {

    private OnMapTouchListener mListener;
    private boolean mMapTouched;

    public TouchableWrapper(Context context) {
        super(context);
    }

    /** True from the finger going down until it is lifted. */
    public boolean isMapTouched() {
        return mMapTouched;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Masked actions put extra fingers in ACTION_POINTER_DOWN and ACTION_POINTER_UP, which
        // match no case and leave the flag alone.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMapTouched = true;
                if (mListener != null) {
                    mListener.onMapTouched();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mListener != null) {
                    mListener.onMapMoved();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the flag as well, so a gesture taken over by a parent does not
                // leave it stuck true.
                mMapTouched = false;
                break;
        }
        // The wrapper only watches events and never consumes them.
        return super.dispatchTouchEvent(event);
    }
}
