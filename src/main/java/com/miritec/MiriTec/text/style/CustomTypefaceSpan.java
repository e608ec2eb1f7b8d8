package com.miritec.MiriTec.text.style;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;

import com.miritec.MiriTec.typeface.TypefaceCache;

/**
 *  This class is used to change your text font using a font file from the assets directory.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan
{
    private Typeface mTypeface;
	
	/**
	 * Returns a CustomTypefaceSpan object that sets the font of the TextView/EditText. 
	 * @param name Font file located in assets directory.
	 */
	public CustomTypefaceSpan(Context ctx, String name)
	{
	    // The cache is checked first so each font asset is loaded only once per name.
	    mTypeface = TypefaceCache.get(name);

        if (mTypeface == null)
        {
            try
            {
                mTypeface = Typeface.createFromAsset(ctx.getAssets(), name);
            }
            catch (Exception e)
            {
                // Prevent crash, just use default font
                Log.e(CustomTypefaceSpan.class.getSimpleName(),
                        String.format("Error loading font: %s. Reverting to system default.", name), e);
                // mTypeface stays null and nothing is cached, so the paint keeps its font and the
                // next span built with this name retries the load.
                return;
            }

            TypefaceCache.put(name, mTypeface);
        }
	}

    @Override
    public void updateMeasureState(TextPaint p)
    {
        updateTextPaint(p);
    }
    
    @Override
    public void updateDrawState(TextPaint tp) 
    {
        updateTextPaint(tp);
    }
    
    private void updateTextPaint(TextPaint tp)
    {
        // Null only when loading failed.
        if (mTypeface != null)
        {
            tp.setTypeface(mTypeface);
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG); 
        }
    }
}
