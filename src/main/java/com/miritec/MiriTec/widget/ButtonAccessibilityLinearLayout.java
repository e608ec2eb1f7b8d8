/*
 * Overrides only the accessibility class name. Layout, touch and drawing behave as in
 * LinearLayout.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/** A LinearLayout that accessibility services announce as a button. */
public class ButtonAccessibilityLinearLayout extends LinearLayout {

    /**
     * Only the inflation constructor exists, so the view is meant to be declared in XML.
     */
    public ButtonAccessibilityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }
}
