/*
 * Applies the font named by the CustomFontTextView attribute through that class's helpers, with
 * the same default and cache, except in the layout editor.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            CustomFontTextView.setFont(this, CustomFontTextView.getFontName(context, attrs));
        }
    }
}
