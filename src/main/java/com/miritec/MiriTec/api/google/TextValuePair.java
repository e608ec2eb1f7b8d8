package com.miritec.MiriTec.api.google;

/**
 * A Google distance or duration: "value" in metres or seconds, "text" for display.
 */
public class TextValuePair {

    private String text;
    private long value;

    public long getValue() {
        return value;
    }
}
