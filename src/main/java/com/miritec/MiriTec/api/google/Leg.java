/*
 * Holds the duration of one leg as a TextValuePair, with a getter and setter.
 */
package com.miritec.MiriTec.api.google;

public class Leg {
    private TextValuePair duration;

    public TextValuePair getDuration() {
        return duration;
    }

    public void setDuration(TextValuePair duration) {
        this.duration = duration;
    }

}
