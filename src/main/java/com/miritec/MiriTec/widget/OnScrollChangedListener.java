/*
 * Callback receiving the new vertical scroll offset from ObservableScrollView.
 */
package com.miritec.MiriTec.widget;

public interface OnScrollChangedListener {
	void onScroll(int scrollY);
}
