/*
 * A Button that keeps text in the case it was given and, on Lollipop and later, has no elevation
 * or state-list animator. Its typeface comes from the same styleable attribute, fallback name and
 * TypefaceCache lookup as CustomFontAutoCompleteTextView. In the layout editor the typeface step
 * is skipped.
 */
package com.miritec.MiriTec.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.typeface.TypefaceCache;

public class CustomFontButton extends Button {

    public CustomFontButton(Context context) {
        this(context, null);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    @SuppressLint("NewApi")
	public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Turns off all-caps, so the label is drawn exactly as set.
        setAllCaps(false);
        if (!isInEditMode()) {
            setTypeface(attrs);
        }
        // Elevation and state-list animators exist only from Lollipop, hence the version check and
        // the suppressed NewApi lint. Clearing both removes the default raised shadow and its
        // press animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(0);
            setStateListAnimator(null);
        }
    }

    void setTypeface(AttributeSet attrs) {
        final Context ctx = getContext();
        // Index 0 is the first attribute of CustomFontTextView. When it is empty, the regular font
        // name from the string resources is used.
        final TypedArray vals = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String fontName = vals.getString(0);
        vals.recycle();

        if (TextUtils.isEmpty(fontName)) {
            fontName = ctx.getString(R.string.font_whitney_regular);
        }

        // A name already in TypefaceCache is reused without reading the asset. A failed load is
        // logged, nothing is cached and the button keeps its current typeface.
        Typeface font = TypefaceCache.get(fontName);
        if (font == null) {
            try {
                font = Typeface.createFromAsset(ctx.getAssets(), fontName);
            } catch (Exception e) {
                Log.e(CustomFontTextView.class.getSimpleName(), String.format(
                        "Error loading font: %s. Reverting to system default.", fontName), e);
                return;
            }
            TypefaceCache.put(fontName, font);
        }

        setTypeface(font);
    }
}
