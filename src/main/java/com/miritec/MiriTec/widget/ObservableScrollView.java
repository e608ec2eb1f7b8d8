/*
 * ScrollView that reports its vertical scroll offset to one OnScrollChangedListener and can be
 * locked. While scrolling is disabled, the touch and intercept handlers return false so drags
 * neither scroll it nor are taken from its children, and scroll callbacks are suppressed.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	
	private OnScrollChangedListener onScrollChangedListener;
	private boolean isScrollable = true;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldL, int oldT) {
		super.onScrollChanged(l, t, oldL, oldT);
		if (onScrollChangedListener != null && isScrollable) {
			// Passes only the new vertical offset.
			onScrollChangedListener.onScroll(t);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Skips the ScrollView handling entirely while locked.
		if(!isScrollable) return false;
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isScrollable) return false;
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}
	
	public void setScrollingEnabled(boolean isScrollable) {
		this.isScrollable = isScrollable;
		// Also mirrors the flag into the view's enabled state.
		this.setEnabled(isScrollable);
	}
	
	public boolean isScrollable() {
		return isScrollable;
	}
}
