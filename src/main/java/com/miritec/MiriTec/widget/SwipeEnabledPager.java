/*
 * ViewPager whose touch paging can be switched off at runtime. Swiping is on by default.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeEnabledPager extends ViewPager {

    private boolean mSwipeEnabled = true;

    public SwipeEnabledPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeEnabledPager(Context context) {
        this(context, null);
    }

    public void setSwipeEnabled(boolean isEnabled) {
        mSwipeEnabled = isEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, && stops the superclass from seeing the event, so the pager neither
        // intercepts nor handles touches.
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onTouchEvent(event);
    }
}
