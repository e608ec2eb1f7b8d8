/*
 * Gson type adapter, registered for Bitmap in MiriTecConfigurationImpl, that writes a bitmap into
 * JSON as the string returned by Utils.getJpegBase64RepresentationDataUri.
 */
package com.miritec.MiriTec.api.miritec;

import android.graphics.Bitmap;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.miritec.MiriTec.util.Utils;

import java.io.IOException;

public class BitmapAdapter extends TypeAdapter<Bitmap> {

    @Override
    public void write(JsonWriter out, Bitmap value) throws IOException {
        // A null bitmap goes out as JSON null without calling Utils.
        if(value == null ){
            out.nullValue();
        }
        else{
            out.value(Utils.getJpegBase64RepresentationDataUri(value));
        }
    }

    @Override
    public Bitmap read(JsonReader in) throws IOException {
        return null;
    }

}
