package com.miritec.MiriTec.api.listener;

/**
 * For calls with a string response: both handlers do nothing until overridden.
 */
public abstract class EmptyStringResponseListener extends GoogleDistanceResponseListener {
}
