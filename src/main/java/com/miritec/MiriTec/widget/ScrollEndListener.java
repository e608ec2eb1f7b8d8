/*
 * Callback interface for when scrolling reaches the start.
 */
package com.miritec.MiriTec.widget;

public interface ScrollEndListener {
  public void onScrollStartReached();
}
