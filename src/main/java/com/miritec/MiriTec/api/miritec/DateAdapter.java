package com.miritec.MiriTec.api.miritec;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.miritec.MiriTec.util.Utils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

/**
 * Reads the server's dates with Utils.parseServerDate, like the hand parsers. As there, a date
 * that fails to parse is logged and left null. JSON null never reaches this adapter.
 */
public class DateAdapter implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return Utils.parseServerDate(json.getAsString());
        } catch (ParseException e) {
            Log.e(DateAdapter.class.getSimpleName(), "Error parsing date " + json, e);
            return null;
        }
    }
}
