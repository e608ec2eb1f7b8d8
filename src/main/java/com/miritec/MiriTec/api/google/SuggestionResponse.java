/*
 * Extends GoogleResponse with the autocomplete predictions, kept as a list of Suggestion objects
 * behind a getter and setter.
 */
package com.miritec.MiriTec.api.google;

import java.util.List;

public class SuggestionResponse extends GoogleResponse {

    private List<Suggestion> predictions;

    public List<Suggestion> getPredictions() {
        return predictions;
    }

    public void setPredictions(List<Suggestion> predictions) {
        this.predictions = predictions;
    }

}
