/*
 * Callback for a click on the location button, taking no arguments.
 */
package com.miritec.MiriTec.listener;

public interface OnLocationButtonClick {
    public void onLocationButtonClick();
}
