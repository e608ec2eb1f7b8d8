/*
 * Fills a LinearLayout with toggle buttons, one per entry of a string-array attribute, each tagged
 * with its index. A click restyles the clicked button and its neighbours, because a checked
 * button's background depends on whether the buttons beside it are checked. It then fires the
 * set's own click listener through performClick. getValues reads the checked states in label
 * order, and setValues writes them and restyles as it goes.
 */
package com.miritec.MiriTec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.miritec.MiriTec.R;
import com.miritec.MiriTec.util.Utils;

public class ButtonSet extends LinearLayout {
    private final Context mContext;
    private String[] labelSet;
    private CustomToggleButton[] buttonList;
    private int mTextSize;
    /**
     * ToggleButton flips its checked state before calling this listener, so styling sees the new
     * state. performClick then reports the change to any listener set on the whole ButtonSet.
     */
    private final OnClickListener listener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            onButtonClick((Integer)v.getTag());
            performClick();
        }
    };

    public ButtonSet(Context context) {
        super(context);
        this.mContext = context;
        // Without attributes there are no labels, so init creates no buttons.
        this.labelSet = new String[0];
        init();
    }


    public ButtonSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAttributes(context, attrs);
        init();
    }

    public ButtonSet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initAttributes(context, attrs);

        init();
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.ButtonSet);

        // Indexes 0 and 1 are the styleable's label array and text size. A missing array resource
        // gives zero buttons.
        int arrayRes = attrs.getResourceId(0, 0);
        if ( arrayRes != 0 ){
            this.labelSet = this.mContext.getResources().getStringArray(arrayRes);
        } else {
            this.labelSet = new String[0];
        }

        int defTextSize = this.mContext.getResources().getInteger(R.integer.def_text_size);
        this.mTextSize = attrs.getInt(1, defTextSize);
        attrs.recycle();
    }

    /**
     * Rebuilds every button from labelSet, which drops all checked states and styling.
     */
    public void reset() {
        this.removeAllViews();
        init();

    }

    private void init(){
        buttonList = new CustomToggleButton[labelSet.length];
        Drawable dr = getResources().getDrawable(R.drawable.vertical_divider);
        int color = getResources().getColor(R.color.gray_9);
        CustomToggleButton b;

        int i = 0;
        for (String label : labelSet) {
            // Only buttons after the first get the divider drawable.
            if (i != 0) {
                b = createButton(label, color, dr);
            } else {
                b = createButton(label, color, null);
            }
            b.setTag(i);

            buttonList[i] = b;
            this.addView(b);
            i++;
        }
    }

    private CustomToggleButton createButton(String btnLabel, int color, Drawable dr) {
        // The button is inflated without attaching so init can add it itself. The layout's root
        // must be a CustomToggleButton or the cast fails.
        CustomToggleButton b = (CustomToggleButton) LayoutInflater.from(this.mContext).inflate(R.layout.filter_toggle_button, this, false);
        b.setOnClickListener(listener);
        b.setAllCaps(false);
        b.setChecked(false);
        // Using the same label for both states keeps the text unchanged when the button is
        // toggled.
        b.setTextOn(btnLabel);
        b.setTextOff(btnLabel);
        b.setText(btnLabel);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.mTextSize);
        b.setIsShowIcon(false);
        b.setTextColor(color);
        b.setPadding(0,0,0,0);
        if ( dr != null ) {
            Utils.setCompoundDrawablesCompatibility(b, dr, null, null, null);
        }
        return b;
    }

    /**
     * Out-of-range neighbours, such as index -1 for the first button, are skipped by isAvailable
     * in styleButton.
     */
    private void onButtonClick(int i) {
        styleButton(i);
        styleButton(i + 1);
        styleButton(i - 1);
    }

    private void styleButton(int i) {
        if (isAvailable(i)) {
            int resource = getResourceForButton(i);
            ToggleButton button = buttonList[i];
            int color;
            // An unchecked button gets -1 as a colour, which as ARGB is 0xFFFFFFFF, opaque white.
            if (resource == -1){
                button.setBackgroundColor(resource);
                color = getResources().getColor(R.color.gray_9);
            } else {
                button.setBackgroundResource(resource);
                color = getResources().getColor(R.color.gray_10);
            }
            if (resource == R.drawable.btn_36_selector_tapped || resource == R.drawable.btn_36_selector_tapped_left || resource == -1)
            {
                button.setPadding(0, 0, 0, 0);
            }
            button.setTextColor(color);
        }
    }

    /**
     * Picks the background for a button. An unchecked button gets -1; a checked one gets a
     * background shaped by whether the buttons on either side are checked too.
     *
     * @param i index of the button
     */
    private int getResourceForButton(int i) {

        int min1 = i - 1;
        int plus1 = i + 1;

        boolean isChecked = buttonList[i].isChecked();
        boolean adjLeftTapped = isAvailable(min1) && buttonList[min1].isChecked();
        boolean adjRightTapped = isAvailable(plus1) && buttonList[plus1].isChecked();

        int resource;
        if (isChecked) {
            // With buttons 0, 1 and 2 all checked, button 1 gets the middle background, 0 the left
            // one and 2 the right one.
            if (adjLeftTapped && adjRightTapped) {
                resource = R.drawable.toggle_middle_background;
            } else if (adjLeftTapped) {
                resource = R.drawable.toggle_right_background;
            } else if (adjRightTapped) {
                resource = R.drawable.toggle_left_background;
            } else {
                resource = R.drawable.toggle_background;
            }
        } else {
            resource = -1;
        }

        return resource;
    }

    private boolean isAvailable(int i) {
        return i >= 0 && i < buttonList.length;
    }

    public boolean[] getValues() {
        boolean[] result = new boolean[buttonList.length];
        for (int i = 0; i < buttonList.length; i++) {
            result[i] = buttonList[i].isChecked();
        }
        return result;
    }

    public void setValues(boolean[] values) {
        // An array longer than the button list is ignored entirely; a shorter one sets only the
        // first values.length buttons.
        if ( values.length <= buttonList.length) {
            for (int i = 0; i < values.length; i++) {
                buttonList[i].setChecked(values[i]);
                // setChecked does not fire the click listener, so the restyle is done here. Each
                // later index also restyles its left neighbour using that neighbour's final state.
                onButtonClick(i);
            }
        }
    }
}
