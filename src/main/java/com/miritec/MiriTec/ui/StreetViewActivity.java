/*
 * Shows a Street View panorama at a destination passed in the launching intent, with street names,
 * navigation, zoom and panning turned on. The static launcher writes the destination under the
 * same extra key that onCreate reads, and starts the screen either plainly or for a result under
 * STREET_VIEW_CODE. If moving the panorama to the destination throws, the screen returns RESULT_OK
 * with the destination and a false allow flag, then finishes.
 */
package com.miritec.MiriTec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.R;

public class StreetViewActivity extends FragmentActivity {

    public static final int STREET_VIEW_CODE = 3;

    private LatLng mDestination;
    private StreetViewPanorama mSvp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        // Null when the launching intent carries no destination under this key.
        mDestination = getIntent().getParcelableExtra("intent_extra_destination");

        setUpStreetViewPanoramaIfNeeded(savedInstanceState);
    }

    private void setUpStreetViewPanoramaIfNeeded(Bundle savedInstanceState) {
        if (mSvp == null) {
            // A null panorama skips both the settings and the initial positioning below.
            mSvp =
                    ((SupportStreetViewPanoramaFragment)
                    getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama))
                    .getStreetViewPanorama();
            if (mSvp != null) {
                mSvp.setStreetNamesEnabled(true);
                mSvp.setUserNavigationEnabled(true);
                mSvp.setZoomGesturesEnabled(true);
                mSvp.setPanningGesturesEnabled(true);
            }
            // Check if we were successful in obtaining the panorama.
            if (mSvp != null && savedInstanceState == null) {
                // Runs only on a fresh start, not when the screen is recreated with saved state.
                openLocation();
            }
        }
    }

    private void openLocation() {
        try {
            // Any exception here ends the screen with the allow flag set to false.
            mSvp.setPosition(mDestination);
        }
        catch(Exception e) {
            closeActivity(false);
        }
    }

    /**
     * Warns with a short toast while no panorama has been obtained.
     */
    public boolean checkReady() {
        if (mSvp == null) {
            Toast.makeText(this, R.string.panorama_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void closeActivity(boolean isStreetViewAllow) {
        // The result reuses the launching intent, adding the destination and the flag.
        Intent intent = getIntent();
        intent.putExtra("intent_extra_destination", mDestination);
        intent.putExtra("intent_extra_street_view_allow", isStreetViewAllow);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static void startActivity(Activity from, LatLng destination, boolean isForResult) {
        Intent intent = new Intent(from, StreetViewActivity.class);
        intent.putExtra("intent_extra_destination", destination);
        if (isForResult) {
            from.startActivityForResult(intent, STREET_VIEW_CODE);
        } else {
            from.startActivity(intent);
        }
    }
}
