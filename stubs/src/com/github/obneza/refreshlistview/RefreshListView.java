// Stand-in for RefreshListView: a ListView whose first header row is pulled down and released to refresh.
package com.github.obneza.refreshlistview;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.obneza.refreslistview.R;

public class RefreshListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh(RefreshListView listView);
    }

    private final View mHeader;
    private final View mArrow;
    private final View mProgress;
    private final TextView mComment;
    private final TextView mDate;
    private final int mHeaderHeight;
    private OnRefreshListener mRefreshListener;
    private boolean mUpdating;
    private boolean mReleaseToRefresh;
    private float mStartY = -1;
    private boolean mPulling;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = LayoutInflater.from(context).inflate(R.layout.layout_refreshlistview_header, this, false);
        mArrow = mHeader.findViewById(R.id.arrow);
        mProgress = mHeader.findViewById(R.id.progress);
        mComment = (TextView) mHeader.findViewById(R.id.comment);
        mDate = (TextView) mHeader.findViewById(R.id.date);
        mHeader.measure(0, 0);
        mHeaderHeight = mHeader.getMeasuredHeight();
        setHeaderTop(-mHeaderHeight);
        addHeaderView(mHeader, null, false);
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    /** Shows the header in its updating state and calls the refresh listener. */
    public void startRefreshing() {
        mUpdating = true;
        setHeaderTop(0);
        mArrow.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mComment.setText(R.string.refreshlistview_updating);
        setSelection(0);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        mUpdating = false;
        mDate.setText(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        mProgress.setVisibility(View.GONE);
        mArrow.setVisibility(View.VISIBLE);
        setPulled(0);
    }

    private void setHeaderTop(int top) {
        mHeader.setPadding(0, top, 0, 0);
    }

    /** Follows the finger: pull is how far the header shows, past its height it flips to release. */
    private void setPulled(int pull) {
        mReleaseToRefresh = pull > mHeaderHeight;
        setHeaderTop(Math.max(pull, 0) - mHeaderHeight);
        mArrow.setRotation(mReleaseToRefresh ? 180 : 0);
        mComment.setText(mReleaseToRefresh ? R.string.refreshlistview_release : R.string.refreshlistview_pulldown);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mUpdating) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = isAtTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStartY < 0 && isAtTop()) {
                        mStartY = ev.getY();
                    }
                    if (mStartY >= 0 && isAtTop()) {
                        // Half the finger's travel, as if the header were heavy.
                        int pull = (int) (ev.getY() - mStartY) / 2;
                        setPulled(pull);
                        mPulling = pull > 0;
                        if (mPulling) {
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        setPulled(0);
                    }
                    if (mPulling) {
                        // The list saw no move, so it must not take this as a tap.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    mStartY = -1;
                    mPulling = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
