package com.miritec.MiriTec.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServiceHelper {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True when Google Play services are available. Otherwise shows Google's error dialog, which
     * offers to install or update them, and returns false.
     */
    public boolean checkGooglePlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        return false;
    }
}
