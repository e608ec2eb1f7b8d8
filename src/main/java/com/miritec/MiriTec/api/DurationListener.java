/*
 * Callback that receives a duration together with the tag of its request.
 */
package com.miritec.MiriTec.api;

public interface DurationListener {

    void onDurationReceived(String tag, long duration);

}
