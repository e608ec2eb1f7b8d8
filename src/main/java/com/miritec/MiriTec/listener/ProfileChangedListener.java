/*
 * Callback to receive an unread thread count or to open the default screen.
 */
package com.miritec.MiriTec.listener;

public interface ProfileChangedListener {
    void refreshUnreadThreadCount(int unreadThreadCount);

    void openDefaultScreen();
}
