/*
 * TabHost that reports each setVisibility call to one optional listener before applying it.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * A TabHost that handles setVisibility() call with an OnVisibilityChanged listener.
 */
public class TabHostWithListener extends TabHost {

    private OnVisibilityChanged visibilityChangedListener;

    public TabHostWithListener(Context context) {
        super(context);
    }

    public TabHostWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabHostWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabHostWithListener(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {

        // Fires on every call, even when the visibility is unchanged. It runs before the
        // superclass applies the value, so the listener sees the requested value ahead of the
        // change.
        if (visibilityChangedListener != null) {
            visibilityChangedListener.onVisibilityChanged(visibility);
        }

        super.setVisibility(visibility);
    }

    /**
     * Sets the listener of the setVisibility() calls of this TabHost to the given one.
     */
    public void setOnVisibilityChangedListener(OnVisibilityChanged l) {
        // Replaces any earlier listener; passing null stops the callbacks.
        visibilityChangedListener = l;
    }

    public static interface OnVisibilityChanged {
        public void onVisibilityChanged(int visibility);
    }
}
