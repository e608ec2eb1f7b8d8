/*
 * Text view whose typeface comes from an asset font named by a styled attribute, with a default
 * font name when the attribute is unset. Loaded typefaces are stored in TypefaceCache by name, so
 * each font file is read once its first load succeeds. The static helpers are shared with
 * CustomFontEditText.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.typeface.TypefaceCache;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, where the app's assets and cache are not used.
        if (!isInEditMode()) {
            setTypeface(getFontName(context, attrs));
        }
    }

    /** Attribute 0 of CustomFontTextView, or Whitney regular. */
    static String getFontName(Context ctx, AttributeSet attrs) {
        // A null AttributeSet, as from the one-argument constructor, gives an unset attribute and
        // so the default font.
        final TypedArray vals = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String fontName = vals.getString(0);
        // The TypedArray is recycled right after the single read and before returning.
        vals.recycle();
        return TextUtils.isEmpty(fontName) ? ctx.getString(R.string.font_whitney_regular) : fontName;
    }

    /** Loads the font from assets, cached by name. If loading fails, the current typeface stays. */
    static void setFont(TextView view, String fontName) {
        Typeface font = TypefaceCache.get(fontName);
        if (font == null) {
            try {
                // A name with no matching asset makes createFromAsset throw. The error is logged
                // and nothing is cached, so the next view with that name tries the load again.
                font = Typeface.createFromAsset(view.getContext().getAssets(), fontName);
            } catch (Exception e) {
                Log.e(CustomFontTextView.class.getSimpleName(), String.format(
                        "Error loading font: %s. Reverting to system default.", fontName), e);
                return;
            }
            TypefaceCache.put(fontName, font);
        }
        view.setTypeface(font);
    }

    public void setTypeface(String fontName) {
        setFont(this, fontName);
    }

    /** Shows the text letter-spaced, as the spaced-out upper-case labels are. */
    public void setSpacingText(CharSequence text) {
        // Letter spacing is in ems: 0.1 adds a tenth of the text size between letters, for example
        // 1.6 px at 16 px text. It stays on for later plain setText calls.
        setLetterSpacing(0.1f);
        setText(text);
    }

    public void setSpacingText(int resId) {
        setSpacingText(getContext().getText(resId));
    }
}
