package com.miritec.MiriTec.api;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.MiriTec.api.google.Suggestion;

import java.util.List;

public interface SuggestionListener {

    /**
     * Called only for status "OK"; the list is passed as received and may be null.
     */
    void onSuggestionListReceived(List<Suggestion> suggestionList);
    void onGeoDetailsReceived(LatLng latLng);

}
