/*
 * Keeps the sound preference in memory, loading it from shared preferences through Utils at
 * construction and writing it back on every set.
 */
package com.miritec.MiriTec.config;

import android.content.Context;

import com.miritec.MiriTec.util.Utils;

public class PreferencesManager {

    private final Context context;
    private String soundPref;

    public PreferencesManager(Context context) {
        this.context = context;
        soundPref = Utils.getSoundPrefFromSharedPreferences(context);
    }

    /**
     * Returns the cached value; storage is not read again.
     */
    public String getSoundPref() {
        return soundPref;
    }

    public void setSoundPref(String soundPref) {
        this.soundPref = soundPref;
        Utils.setSoundPref(soundPref, context);
    }
}
