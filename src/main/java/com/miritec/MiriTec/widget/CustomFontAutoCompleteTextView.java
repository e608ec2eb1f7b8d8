/*
 * An AutoCompleteTextView whose typeface is loaded from the asset named by the first attribute of
 * the CustomFontTextView styleable. When that attribute is empty it falls back to the
 * font_whitney_regular string, and loaded fonts are cached by name in TypefaceCache. When the back
 * key reaches the view before the input method, it also tells its focus listener that focus was
 * lost.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.typeface.TypefaceCache;

public class CustomFontAutoCompleteTextView extends AutoCompleteTextView {

    public CustomFontAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public CustomFontAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomFontAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the font is not loaded, and the default typeface stays.
        if (!isInEditMode()) {
            setTypeface(attrs);
        }
    }

    void setTypeface(AttributeSet attrs) {
        final Context ctx = getContext();
        final TypedArray vals = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String fontName = vals.getString(0);
        vals.recycle();

        if (TextUtils.isEmpty(fontName)) {
            fontName = ctx.getString(R.string.font_whitney_regular);
        }

        // The cache is checked first, so a font asset is only read when no typeface is cached
        // under its name. If loading fails, the error is logged, nothing is cached and the current
        // typeface stays.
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

    /** To detect if the keyboard is down */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Back reports a focus loss before the event is passed on. Precondition: a focus listener
        // must already be set, because its result is used without a check.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            getOnFocusChangeListener().onFocusChange(this, false);
        }
        return super.dispatchKeyEvent(event);
    }
}
