package com.miritec.MiriTec.api;

import com.miritec.MiriTec.api.google.Route;

public interface RouteReceivedListener {

    /**
     * Called only for the first route of a driving request, never for other travel modes.
     */
    void onRouteReceived(Route route);

}
