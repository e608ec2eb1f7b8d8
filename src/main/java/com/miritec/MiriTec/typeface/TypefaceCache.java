package com.miritec.MiriTec.typeface;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from assets, kept by asset path so each font file is read only once.
 */
public class TypefaceCache {

    private static final Map<String, Typeface> sCache = new HashMap<String, Typeface>();

    /**
     * Null when no typeface was put for this path yet.
     */
    public static synchronized Typeface get(String name) {
        return sCache.get(name);
    }

    public static synchronized void put(String name, Typeface typeface) {
        sCache.put(name, typeface);
    }
}
