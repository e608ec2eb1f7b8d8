/*
 * Tracks one row per gesture. Touch-down records the row if swiping is not paused and the
 * callbacks allow it. A move past the touch slop starts a swipe, which cancels the list's own
 * handling and slides and fades the row. Up or cancel animates the row back, and up beyond half
 * the width reports its position. The listener from makeScrollListener shares the paused flag with
 * onTouch, so it must be set on the same list for pausing to work.
 */
package com.miritec.MiriTec.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways. A row swiped past half the list's width is reported to
 * onDismiss; the row always slides back, so removing it is left to the callbacks. Positions are
 * ListView positions, header rows included.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * Pixels a finger may travel before a move counts as a swipe, scaled for the device.
     */
    private final int mSlop;
    /**
     * Written by the scroll listener and read only on touch-down, so a swipe already under way is
     * not stopped.
     */
    private boolean mPaused;
    private View mDownView;
    private int mDownPosition;
    private float mDownX;
    private boolean mSwiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /** Swiping is paused while the list is being scrolled by touch. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPaused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownView = null;
                int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                if (!mPaused && position != ListView.INVALID_POSITION && mCallbacks.canDismiss(position)) {
                    // Child index counts from the first visible row: position 7 with first visible
                    // 5 is child 2.
                    mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                    mDownPosition = position;
                    mDownX = event.getRawX();
                }
                // Not consumed, so the list still handles the down for pressing, clicking and
                // scrolling.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - mDownX;
                // The slop test runs only until the swipe starts. After that every move slides the
                // row.
                if (!mSwiping && Math.abs(deltaX) > mSlop) {
                    // From here on the list neither scrolls nor clicks the row.
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // A CANCEL copy ends the list's press and click tracking for this gesture. It
                    // is recycled because obtain allocated it.
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Alpha falls linearly with distance: 0.75 at a quarter of the list's width
                    // and 0 at the full width.
                    mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mListView.getWidth()));
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean swiped = mSwiping;
                if (swiped) {
                    // The row slides back whether or not it counts as dismissed.
                    mDownView.animate().translationX(0).alpha(1);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getRawX() - mDownX) > mListView.getWidth() / 2) {
                        mCallbacks.onDismiss(mListView, new int[] {mDownPosition});
                    }
                }
                mDownView = null;
                mSwiping = false;
                // Consuming the up after a swipe stops the list from clicking the row. A plain tap
                // returns false and clicks as usual.
                return swiped;
        }
        return false;
    }
}
