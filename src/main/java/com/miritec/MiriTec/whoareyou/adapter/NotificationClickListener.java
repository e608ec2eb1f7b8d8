/*
 * Callback for a tapped notification toggle, given its parameter string and its bound selected
 * state.
 */
package com.miritec.MiriTec.whoareyou.adapter;

public interface NotificationClickListener {

    public void onNotificationClick(String param, boolean isSelected);
}
