/*
 * Extends the quick-return list scroll listener. When a callback is set, each scroll event toggles
 * swipe-to-refresh, shows or hides the registered floating buttons by scroll direction, and asks
 * the callback to load more items near the end of the list. The last first-visible position is
 * kept between events to tell the scroll direction. Without a callback, only the quick-return
 * header and footer behaviour runs.
 */
package com.miritec.MiriTec.listener;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.miritec.MiriTec.explore.fragment.EndlessScrollCallback;
import com.miritec.MiriTec.explore.fragment.PhotosFragment;

import java.util.ArrayList;

public class EndlessScrollListener extends QuickReturnListViewOnScrollListener {

    private static final int VISIBLE_ITEM_THRESHOLD = 5;
    private static final int BUTTON_HIDE_ANIM_DURATION = 300;

    private int mLastFirstVisibleItem = 0;
    private final ArrayList<View> mHideableButtonViews = new ArrayList<View>();

    private EndlessScrollCallback endlessScrollCallback;

    public EndlessScrollListener(QuickReturnType type, View header, int totalHeaderTranslation, View footer, int totalFooterTranslation) {
        super(type, header, totalHeaderTranslation, footer, totalFooterTranslation);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (endlessScrollCallback != null) {
            int topOfFirstItem = 0;
            if (totalItemCount > 0 && view.getChildCount() > 0) {
                topOfFirstItem = view.getChildAt(0).getTop();
            }
            // Swipe refresh is enabled only when the first visible child's top is not above the
            // list's top edge, or when the list has no items or no children.
            endlessScrollCallback.toggleSwipeRefreshLayoutEnabled(topOfFirstItem >= 0);
            if (mLastFirstVisibleItem != firstVisibleItem) {
                // only change visibility at the start of a new item
                // buttons show when scrolling up and hide when scrolling down
                boolean willBeVisible = firstVisibleItem < mLastFirstVisibleItem;
                // For example, moving from position 7 to 6 shows the buttons, and moving from 6 to
                // 7 hides them.
                changeButtonsVisibility(willBeVisible);
            }

            mLastFirstVisibleItem = firstVisibleItem;

            // This counts the items left below the visible window. With 40 items, 10 visible and
            // the first at 25, 40-10-25=5 triggers a load; with the first at 24, 6 are left and no
            // load starts. The isLoading check keeps a running load from being requested again.
            if (!endlessScrollCallback.isLoading() && totalItemCount - visibleItemCount - firstVisibleItem <= VISIBLE_ITEM_THRESHOLD) {
                endlessScrollCallback.performLoad(PhotosFragment.PerformLoadListFrom.ENDLESS_SCROLL);
            }
        }
    }

    public void setEndlessScrollCallback(EndlessScrollCallback mEndlessScrollCallback) {
        endlessScrollCallback = mEndlessScrollCallback;
    }

    /**
     * Duplicates are ignored, so each view is animated only once per direction change.
     */
    public void registerHideableButtonView(View v) {
        if (!mHideableButtonViews.contains(v)) {
            mHideableButtonViews.add(v);
        }
    }

    public void deregisterHideableButtonView(View v) {
        if (mHideableButtonViews.contains(v)) {
            mHideableButtonViews.remove(v);
        }
    }

    private void changeButtonsVisibility(boolean visible) {
        for (final View v : mHideableButtonViews) {
            // The hidden position shifts the view down by its bottom coordinate plus its bottom
            // margin. Shows start from this offset and hides end at it.
            int translationY = ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin;
            if (visible) {
                // Views already visible are not reset, so repeated upward scrolls do not restart
                // the animation from hidden; a hide still running is turned back instead, so its
                // end action does not set the view gone.
                if (v.getVisibility() != View.VISIBLE) {
                    v.setAlpha(0f);
                    v.setTranslationY(v.getBottom() + translationY);
                    v.setVisibility(View.VISIBLE);
                    v.animate()
                            .translationY(0)
                            .alpha(1f)
                            .setDuration(BUTTON_HIDE_ANIM_DURATION)
                            .setInterpolator(new DecelerateInterpolator());
                } else {
                    v.animate().translationY(0).alpha(1f);
                }
            } else {
                v.animate()
                        .translationY(v.getBottom() + translationY)
                        .alpha(0f)
                        .setDuration(BUTTON_HIDE_ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // After the hide finishes, the view is taken out of layout, and
                                // its alpha and translation are reset so its properties are back
                                // at rest while it is gone.
                                v.setVisibility(View.GONE);
                                v.setAlpha(1f);
                                v.setTranslationY(0);
                            }
                        });
            }
        }
    }
}
