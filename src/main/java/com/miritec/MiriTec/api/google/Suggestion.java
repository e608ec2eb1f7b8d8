package com.miritec.MiriTec.api.google;

/**
 * One autocomplete prediction. The reference is what place details are asked for; it is null for
 * entries made by the app.
 */
public class Suggestion {

    private String description;
    private String reference;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReference() {
        return reference;
    }

    /** What a text field shows once this prediction is picked. */
    @Override
    public String toString() {
        return description;
    }
}
