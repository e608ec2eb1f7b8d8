// Stand-in for QuickReturn's list scroll listener: slides the header up (and the footer down) as the list scrolls on, and back as it scrolls back.
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;

public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {
    private final QuickReturnType mType;
    private final View mHeader;
    private final int mHeaderTranslation;
    private final View mFooter;
    private final int mFooterTranslation;
    private int mPrevFirstVisibleItem;
    private int mPrevTop;

    /** headerTranslation is negative (how far up the header goes), footerTranslation positive. */
    public QuickReturnListViewOnScrollListener(QuickReturnType type, View header, int headerTranslation,
                                               View footer, int footerTranslation) {
        mType = type;
        mHeader = header;
        mHeaderTranslation = headerTranslation;
        mFooter = footer;
        mFooterTranslation = footerTranslation;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) {
            return;
        }
        View first = view.getChildAt(0);
        // Rows crossed are counted at the height of the top row.
        int dy = first.getTop() - mPrevTop + (mPrevFirstVisibleItem - firstVisibleItem) * first.getHeight();
        mPrevFirstVisibleItem = firstVisibleItem;
        mPrevTop = first.getTop();
        if (mType != QuickReturnType.FOOTER && mHeader != null) {
            mHeader.setTranslationY(Math.max(mHeaderTranslation, Math.min(0, mHeader.getTranslationY() + dy)));
        }
        if (mType != QuickReturnType.HEADER && mFooter != null) {
            mFooter.setTranslationY(Math.min(mFooterTranslation, Math.max(0, mFooter.getTranslationY() - dy)));
        }
    }
}
