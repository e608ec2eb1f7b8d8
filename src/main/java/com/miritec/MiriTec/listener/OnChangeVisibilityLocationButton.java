/*
 * Callback telling a listener whether the location button should be visible.
 */
package com.miritec.MiriTec.listener;

public interface OnChangeVisibilityLocationButton {
    void onChangeVisibilityLocationButton(boolean visible);
}
