/*
 * Lets the user choose an origin in an autocomplete search and shows travel times from it to the
 * destination passed in the intent. Suggestions come through a PlaceAutoCompleteAdapter using the
 * GeoService from the app configuration; picking one resolves it to coordinates, stores it as the
 * selected location and asks the service for durations, which go to the DurationBoard as its
 * listener. The activity and the board are set as GeoService listeners only between onResume and
 * onPause, and cleared again on pause.
 */
package com.miritec.MiriTec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.MiriTecApplication;
import com.miritec.MiriTec.R;
import com.miritec.MiriTec.api.GeoService;
import com.miritec.MiriTec.api.SuggestionListener;
import com.miritec.MiriTec.api.google.Suggestion;
import com.miritec.MiriTec.app.BaseActivity;
import com.miritec.MiriTec.util.Utils;
import com.miritec.MiriTec.widget.DurationBoard;

import java.util.List;

/**
 * Travel times from an origin to the destination. A picked origin is stored as the selected
 * location, and back then returns the times under "TIME_VALUES" in DurationBoard order.
 */
public class RouteActivity extends BaseActivity implements SuggestionListener, AdapterView.OnItemClickListener {

    private GeoService mGeoService;
    private LatLng mDestination;
    private PlaceAutoCompleteAdapter mAdapter;
    private DurationBoard mDurationBoard;
    /**
     * Description of the clicked suggestion, kept until its coordinates arrive in
     * onGeoDetailsReceived so both are stored together.
     */
    private String mOriginName;
    /**
     * Set only when an origin resolves during this visit; an origin already stored on entry does
     * not count, so back then sets no result.
     */
    private boolean mOriginPicked;

    /**
     * For callers outside an activity; NEW_TASK lets a non-activity context start it, and no
     * result comes back.
     */
    public static void startActivity(Context context, LatLng destination) {
        context.startActivity(new Intent(context, RouteActivity.class)
                .putExtra("intent_extra_destination", destination)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * searchFocused puts the focus in the search box at once; the times come back to
     * onActivityResult under requestCode.
     */
    public static void startActivity(Activity activity, LatLng destination, int requestCode, boolean searchFocused) {
        activity.startActivityForResult(new Intent(activity, RouteActivity.class)
                .putExtra("intent_extra_destination", destination)
                .putExtra("intent_extra_search_focused", searchFocused), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        mGeoService = MiriTecApplication.getConfiguration().getGeoService();
        mDestination = getIntent().getParcelableExtra("intent_extra_destination");
        mDurationBoard = (DurationBoard) findViewById(R.id.route_duration_board);
        mAdapter = new PlaceAutoCompleteAdapter(this, R.layout.filter_search_item, mGeoService);
        AutoCompleteTextView search = (AutoCompleteTextView) findViewById(R.id.route_search);
        search.setAdapter(mAdapter);
        search.setOnItemClickListener(this);
        if (getIntent().getBooleanExtra("intent_extra_search_focused", false)) {
            search.requestFocus();
        }
        LatLng origin = Utils.getSelectedLatLng(this);
        if (origin != null) {
            // A stored origin fills the box without filtering, so no suggestion list opens, and
            // its times are fetched straight away.
            search.setText(Utils.getSelectedLocationName(this), false);
            mGeoService.getDurations(origin, mDestination);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGeoService.setSuggestionListener(this);
        mGeoService.setDurationListener(mDurationBoard);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGeoService.setSuggestionListener(null);
        mGeoService.setDurationListener(null);
    }

    @Override
    public void onBackPressed() {
        if (mOriginPicked) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("TIME_VALUES", mDurationBoard.getValues()));
        }
        super.onBackPressed();
    }

    /**
     * The row without a reference is "my location", taken from the last known location.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Suggestion suggestion = mAdapter.getItem(position);
        mOriginName = suggestion.getDescription();
        if (suggestion.getReference() != null) {
            // The details lookup answers in onGeoDetailsReceived; with no stored last location the
            // click only keeps the name.
            mGeoService.getPlaceDetails(suggestion.getReference());
        } else {
            LatLng location = Utils.getLastKnownLocation(this);
            if (location != null) {
                onGeoDetailsReceived(location);
            }
        }
    }

    @Override
    public void onGeoDetailsReceived(LatLng latLng) {
        mOriginPicked = true;
        Utils.storeSelectedLocation(this, latLng, mOriginName);
        mGeoService.getDurations(latLng, mDestination);
    }

    @Override
    public void onSuggestionListReceived(List<Suggestion> suggestionList) {
    }
}
