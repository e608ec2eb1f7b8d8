/*
 * Callback telling a listener whether the filter button should be visible.
 */
package com.miritec.MiriTec.listener;

public interface OnChangeVisibilityFilterButton {
    public void onChangeVisibilityFilterButton(boolean visible);
}
