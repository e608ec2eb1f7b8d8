/*
 * A ToggleButton that restyles itself from its checked state. When checked it shows a check icon,
 * the selected text colour and the regular font; when unchecked it drops the icon and uses the
 * other colour and the light font. Each constructor reads the colours, applies the look for the
 * initial state with CheckTick, then turns off caps and default shadows, and setChecked reapplies
 * the look on later changes.
 */
package com.miritec.MiriTec.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ToggleButton;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.typeface.TypefaceCache;
import com.miritec.MiriTec.util.Utils;

public class CustomToggleButton extends ToggleButton {

    /**
     * Read in applyAttributes from indexes 0 and 1 of the styleable, each defaulting to the text
     * colour the view has after the super constructor.
     */
    private int mSelectedTextColor;
    private int mNonSelectedTextColor;
    /**
     * Read only when the look is next applied, so changing it has no effect until the checked
     * state changes. While it is false, unchecking does not clear an icon that is already set.
     */
    private boolean isShowIcon = true;
    /** False while the super constructor runs, so its setChecked keeps the default text colour. */
    private boolean isCreated = true;

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle);
        CheckTick();
        setAllCaps(false);
        removeDefShadows();
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
        CheckTick();
        setAllCaps(false);
        removeDefShadows();
    }

    public CustomToggleButton(Context context) {
        super(context);
        applyAttributes(context, null, 0);
        CheckTick();
        setAllCaps(false);
        removeDefShadows();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Applies the look again on every change of checked state; the constructors apply the
        // first one, once the colours are read.
        if (isCreated) {
            toggleTick(checked);
        }
    }

    public void setIsShowIcon(boolean isShow) {
        isShowIcon = isShow;
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed as the default style attribute, so the caller's style can supply both
        // colours.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomToggleButton, defStyle, 0);

        mSelectedTextColor = a.getColor(0,
                getTextColors().getDefaultColor());
        mNonSelectedTextColor = a.getColor(1,
                getTextColors().getDefaultColor());

        a.recycle();
    }

    private void TickOn() {
        if (isShowIcon) {
            // The icon is passed as the third of the four compound-drawable arguments to
            // Utils.setCompoundDrawablesCompatibility.
            Drawable checkIcon = getResources().getDrawable(R.drawable.icn_selector_check);
            Utils.setCompoundDrawablesCompatibility(this, null, null, checkIcon, null);
        }
        setTextColor(mSelectedTextColor);
        // Font names come from string resources and are loaded through getFont; if loading fails,
        // null is passed to setTypeface.
        setTypeface(getFont(getResources().getString(R.string.font_whitney_regular)));
    }

    private void TickOff() {
        if (isShowIcon) {
            Utils.setCompoundDrawablesCompatibility(this, null, null, null, null);
        }
        setTextColor(mNonSelectedTextColor);
        setTypeface(getFont(getResources().getString(R.string.font_whitney_light)));
    }

    private void toggleTick(Boolean checked) {
        if (checked) {
            TickOn();
        } else {
            TickOff();
        }
    }

    /**
     * Applies the look for the state the super constructor left, because setChecked skipped it
     * then while isCreated was still false.
     */
    private void CheckTick() {
        if (isChecked()) {
            TickOn();
        } else {
            TickOff();
        }
    }

    /**
     * Returns the cached or asset-loaded typeface for a name. Returns null when the name is null
     * or the asset fails to load; a failure is logged and not cached.
     */
    private Typeface getFont(String fontName) {
        if (fontName == null) {
            return null;
        }

        final Context ctx = getContext();

        Typeface font = TypefaceCache.get(fontName);
        if (font == null) {
            try {
                font = Typeface.createFromAsset(ctx.getAssets(), fontName);
            } catch (Exception e) {
                Log.e(CustomFontTextView.class.getSimpleName(), String.format(
                        "Error loading font: %s. Reverting to system default.", fontName), e);
                return null;
            }
            TypefaceCache.put(fontName, font);
        }
        return font;
    }

    @SuppressLint("NewApi")
	private void removeDefShadows() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(0);
            setStateListAnimator(null);
        }
    }
}
