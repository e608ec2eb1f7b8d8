/*
 * Wraps a Google API client for the fused location service. The client is built only once Google
 * Play services reports itself available; until then the platform error dialog is shown instead.
 * Owners call onStart and onStop to connect and disconnect, and getLastLocation yields a fix only
 * while the client is connected. Subclasses supply the activity for the error dialog and implement
 * the connection callback methods.
 */
package com.miritec.MiriTec.gps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public abstract class GooglePlayServicesLocationClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient googleApiClient;
    private final Context mContext;
    // Request code for the Google Play services error dialog.
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    public GooglePlayServicesLocationClient(Context ctx) {
        mContext = ctx;
        setUpLocationClient();
    }

    public abstract Activity getActivityForErrorDialog();

    /**
     * Connects only when a client already exists or can be built now; otherwise the availability
     * error path runs instead.
     */
    public void onStart() {
        if (setUpLocationClient()) {
            googleApiClient.connect();
        }
    }

    public void onStop() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Returns null when Play services are unavailable or when the client has not finished
     * connecting.
     */
    public Location getLastLocation() {
        return setUpLocationClient() && googleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
    }

    /**
     * Returns true once a client exists. While services stay unavailable it returns false, and the
     * availability check and any error dialog run again on each call.
     */
    private boolean setUpLocationClient() {
        if (googleApiClient == null) {
            final int resultCode =
                    GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

            // If Google Play services is available
            if (resultCode == ConnectionResult.SUCCESS) {
                // Create a new location client, using the enclosing class to handle callbacks.
                googleApiClient = new GoogleApiClient.Builder(mContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            } else {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivityForErrorDialog(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
                // Null for an error that has no dialog.
                if (errorDialog != null) {
                    errorDialog.show();
                }
                return false;
            }
        }
        return true;
    }
}
